package renveLio.io.catalog;

import org.w3c.dom.Element;

/**
 * A digest element of a library. Its type and value are read from and set on the element itself.
 */
public final class CatalogDigest {

	private final Element element;

	CatalogDigest(Element element) {
		
		this.element = element;
	}

	/** The digest algorithm, empty where the element names none */
	public String getType() {
		
		return this.element.getAttribute("type");
	}

	public void setType(String type) {
		
		this.element.setAttribute("type", type);
	}

	public void setValue(String value) {
		
		this.element.setAttribute("value", value);
	}
}
