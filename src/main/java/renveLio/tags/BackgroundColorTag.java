package renveLio.tags;

import renveLio.io.InputStream2;

/**
 * Code 9, the background colour: UI8 red, green and blue.
 */
public class BackgroundColorTag extends Tag {

	private int color;

	public BackgroundColorTag(int length) {
		
		super(9, length);
	}

	@Override
	protected void read(InputStream2 in) {
		
		this.color = in.readUI8() << 16 | in.readUI8() << 8 | in.readUI8();
	}

	/**
	 * 0xRRGGBB
	 */
	public int getColor() {
		
		decode(null);
		return this.color;
	}
}
