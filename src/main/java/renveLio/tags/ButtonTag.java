/*
 * Reads the font body through FontTag, then one RECT of bounds. It writes both back in the same
 * order, and getBounds decodes the body on first use.
 */
package renveLio.tags;

import java.io.ByteArrayOutputStream;

import renveLio.geom.Rect;
import renveLio.io.InputStream2;
import renveLio.swf.data.ConstantPool;

/**
 * Code 102: FontTag's body, then the button's bounds (RECT).
 */
public class ButtonTag extends FontTag {

	private Rect bounds;

	public ButtonTag(int length) {
		
		super(102, length);
	}

	@Override
	protected void read(InputStream2 in) {
		
		super.read(in);
		// Runs after FontTag's read, so the RECT comes from the bytes after the glyph bounds.
		this.bounds = in.readRect();
	}

	@Override
	protected byte[] write(ConstantPool pool) {
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		out.writeBytes(super.write(pool));
		out.writeBytes(this.bounds.toBytes());
		
		return out.toByteArray();
	}

	public Rect getBounds() {
		
		decode(null);
		return this.bounds;
	}
}
