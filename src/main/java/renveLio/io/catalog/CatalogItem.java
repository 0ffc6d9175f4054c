package renveLio.io.catalog;

/**
 * A dep element of a script: an id that the script depends on, and the kind of the dependency.
 */
public final class CatalogItem {

	private String id;
	private final String type;

	public CatalogItem(String id, String type) {
		
		this.id = id;
		this.type = type;
	}

	public String getId() {
		
		return this.id;
	}

	public void setId(String id) {
		
		this.id = id;
	}

	public String getType() {
		
		return this.type;
	}
}
