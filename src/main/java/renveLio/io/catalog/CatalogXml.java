package renveLio.io.catalog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * The catalog.xml of a SWC archive, parsed as a DOM document whose first library is the root.
 */
public final class CatalogXml {

	private final Document document;
	private final CatalogRoot root;

	public CatalogXml(byte[] data) throws SAXException, ParserConfigurationException, IOException {
		
		this.document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(data));
		
		NodeList libraries = this.document.getElementsByTagName("library");
		
		this.root = libraries.getLength() == 0 ? null : new CatalogRoot((Element) libraries.item(0));
	}

	/** The first library element, or null where there is none */
	public CatalogRoot getRoot() {
		
		return this.root;
	}

	/**
	 * Writes the document with the root's scripts and digests as their objects now hold them. The
	 * stream is left open.
	 */
	public void writeTo(OutputStream out) throws TransformerException {
		
		if (this.root != null)
			this.root.update();
		
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(this.document), new StreamResult(out));
	}
}
