package renveLio.tags;

import renveLio.io.InputStream2;

/**
 * Code 76, the class names of symbols: UI16 count, then UI16 id and STRING name each.
 */
public class SymbolClassTag extends Tag {

	private int[] ids;
	private String[] names;

	public SymbolClassTag(int length) {
		
		this(76, length);
	}

	protected SymbolClassTag(int code, int length) {
		
		super(code, length);
	}

	@Override
	protected void read(InputStream2 in) {
		
		int count = in.readUI16();
		
		this.ids = new int[count];
		this.names = new String[count];
		
		for (int i = 0; i < count; i++) {
			
			this.ids[i] = in.readUI16();
			this.names[i] = in.readString();
		}
	}

	public int[] getIds() {
		
		decode(null);
		return this.ids;
	}

	public String[] getNames() {
		
		decode(null);
		return this.names;
	}
}
