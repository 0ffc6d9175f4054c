/*
 * Wraps one library element of a parsed catalog. The constructor copies each script element's
 * name, mod and checksum, along with its def and dep children, into CatalogLibrary objects. Each
 * digest element is wrapped in a CatalogDigest that edits the element directly. Scripts are edited
 * through those objects, and update writes them back by removing the old script elements and
 * building one element per listed library. CatalogXml.writeTo calls update before the document is
 * written.
 */
package renveLio.io.catalog;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A library element of the catalog: the path of its SWF entry, its scripts and its digests.
 */
public final class CatalogRoot {

	private final Element element;
	/**
	 * The list is handed out unchanged by getLibraries, so additions, removals and renames there
	 * decide what update writes.
	 */
	private final List<CatalogLibrary> libraries = new ArrayList<CatalogLibrary>();
	/**
	 * The array's size is fixed at construction, so digest elements added to the DOM later are not
	 * seen.
	 */
	private final CatalogDigest[] digests;

	CatalogRoot(Element element) {
		
		this.element = element;
		
		// getElementsByTagName searches every descendant in document order, so nested script
		// elements are picked up as well.
		for (Element script : elements(element, "script")) {
			
			CatalogLibrary library = new CatalogLibrary(script.getAttribute("name"), script.getAttribute("mod"),
					script.getAttribute("signatureChecksum"));
			
			for (Element def : elements(script, "def"))
				library.getDependencies().add(new CatalogDependency(def.getAttribute("id")));
			
			for (Element dep : elements(script, "dep"))
				library.getItems().add(new CatalogItem(dep.getAttribute("id"), dep.getAttribute("type")));
			
			this.libraries.add(library);
		}
		
		// This also finds digest elements nested inside a digests element.
		List<Element> list = elements(element, "digest");
		
		this.digests = new CatalogDigest[list.size()];
		
		for (int i = 0; i < this.digests.length; i++)
			this.digests[i] = new CatalogDigest(list.get(i));
	}

	public String getPath() {
		
		return this.element.getAttribute("path");
	}

	/** The scripts, in the order that the catalog is written */
	public List<CatalogLibrary> getLibraries() {
		
		return this.libraries;
	}

	public CatalogDigest[] getDigests() {
		
		return this.digests;
	}

	/**
	 * Replaces the script elements with elements built from the scripts now listed, placed before
	 * the digests element (or last where there is none).
	 */
	void update() {
		
		Document document = this.element.getOwnerDocument();
		List<Element> anchors = elements(this.element, "digests");
		// insertBefore with a null anchor appends, so scripts go last when there is no digests
		// element.
		Node anchor = anchors.isEmpty() ? null : anchors.get(0);
		
		for (Element script : elements(this.element, "script"))
			script.getParentNode().removeChild(script);
		
		for (CatalogLibrary library : this.libraries) {
			
			Element script = document.createElement("script");
			
			script.setAttribute("name", library.getSymbolPath());
			script.setAttribute("mod", library.mod);
			script.setAttribute("signatureChecksum", library.signatureChecksum);
			
			for (CatalogDependency dependency : library.getDependencies())
				((Element) script.appendChild(document.createElement("def"))).setAttribute("id", dependency.getId());
			
			for (CatalogItem item : library.getItems()) {
				
				Element dep = (Element) script.appendChild(document.createElement("dep"));
				
				dep.setAttribute("id", item.getId());
				dep.setAttribute("type", item.getType());
			}
			
			// Every script is inserted before the same anchor, so the new elements keep the order
			// of the libraries list.
			this.element.insertBefore(script, anchor);
		}
	}

	/**
	 * Copies the live NodeList into a list, so removing nodes while looping cannot shift the
	 * indices still to be visited.
	 */
	private static List<Element> elements(Element parent, String name) {
		
		NodeList nodes = parent.getElementsByTagName(name);
		List<Element> list = new ArrayList<Element>();
		
		for (int i = 0; i < nodes.getLength(); i++)
			list.add((Element) nodes.item(i));
		
		return list;
	}
}
