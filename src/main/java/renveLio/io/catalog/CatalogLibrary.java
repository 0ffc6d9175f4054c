package renveLio.io.catalog;

import java.util.ArrayList;
import java.util.List;

/**
 * A script element of the catalog: its name, the ids it defines and the ids it depends on.
 */
public final class CatalogLibrary {

	private String symbolPath;
	final String mod;
	final String signatureChecksum;
	private final List<CatalogDependency> dependencies = new ArrayList<CatalogDependency>();
	private final List<CatalogItem> items = new ArrayList<CatalogItem>();

	public CatalogLibrary(String name, String mod, String signatureChecksum) {
		
		this.symbolPath = name;
		this.mod = mod;
		this.signatureChecksum = signatureChecksum;
	}

	/** The script name, such as "a/b/C" */
	public String getSymbolPath() {
		
		return this.symbolPath;
	}

	public void setSymbolPath(String symbolPath) {
		
		this.symbolPath = symbolPath;
	}

	/** The def elements */
	public List<CatalogDependency> getDependencies() {
		
		return this.dependencies;
	}

	/** The dep elements */
	public List<CatalogItem> getItems() {
		
		return this.items;
	}
}
