package renveLio.symbols.table;

import java.util.HashMap;
import java.util.Map;

/**
 * A package of the symbol table: its name (empty for the top level), whether it is renamed, and
 * its symbols by name.
 */
public final class PackageEntry {

	private final String name;
	private final boolean packageRenamed;
	private final Map<String, SymbolEntry> symbols = new HashMap<String, SymbolEntry>();

	public PackageEntry(String name, boolean packageRenamed, SymbolEntry... symbols) {
		
		this.name = name;
		this.packageRenamed = packageRenamed;
		
		for (SymbolEntry symbol : symbols)
			this.symbols.put(symbol.getName(), symbol);
	}

	public String getName() {
		
		return this.name;
	}

	public boolean isPackageRenamed() {
		
		return this.packageRenamed;
	}

	/** The symbol of that name, or null where the package has none */
	public SymbolEntry getSymbol(String name) {
		
		return this.symbols.get(name);
	}
}
