package renveLio.io.catalog;

/**
 * A def element of a script: an id that the script defines, such as "a.b:C".
 */
public final class CatalogDependency {

	private String id;

	public CatalogDependency(String id) {
		
		this.id = id;
	}

	public String getId() {
		
		return this.id;
	}

	public void setId(String id) {
		
		this.id = id;
	}
}
