package renveLio.symbols.table;

import java.util.HashMap;
import java.util.Map;

/**
 * The packages that the renamer knows, by name.
 */
public final class SymbolTable {

	private static final SymbolTable INSTANCE = new SymbolTable();

	private final Map<String, PackageEntry> packages = new HashMap<String, PackageEntry>();

	private SymbolTable() { }

	public static SymbolTable getInstance() {
		
		return INSTANCE;
	}

	/** The package of that name, or null where it is unknown */
	public PackageEntry getPackage(String name) {
		
		return this.packages.get(name);
	}

	/** Adds the package, in place of one of the same name */
	public void addPackage(PackageEntry entry) {
		
		this.packages.put(entry.getName(), entry);
	}
}
