package renveLio.symbols.table;

/**
 * A symbol of a package: its original name, and whether it is renamed.
 */
public final class SymbolEntry {

	private final String name;
	private final boolean renamed;

	public SymbolEntry(String name, boolean renamed) {
		
		this.name = name;
		this.renamed = renamed;
	}

	public String getName() {
		
		return this.name;
	}

	public boolean isRenamed() {
		
		return this.renamed;
	}
}
