package renveLio.tags;

import renveLio.io.InputStream2;

/**
 * Code 41, the version info: UI32 product, UI32 edition, UI8 major, UI8 minor, the rest kept.
 */
public class SymbolTag extends Tag {

	private int majorVersion;
	private int minorVersion;

	public SymbolTag(int length) {
		
		super(41, length);
	}

	@Override
	protected void read(InputStream2 in) {
		
		in.readUI32();
		in.readUI32();
		this.majorVersion = in.readUI8();
		this.minorVersion = in.readUI8();
	}

	public int getMajorVersion() {
		
		decode(null);
		return this.majorVersion;
	}

	public int getMinorVersion() {
		
		decode(null);
		return this.minorVersion;
	}
}
