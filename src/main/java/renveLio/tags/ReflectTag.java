/*
 * Decodes the UI32 flags lazily, on the first getFlags; write is not overridden, so the body is
 * written back as read.
 */
package renveLio.tags;

import renveLio.io.InputStream2;

/**
 * Code 69, the movie's attribute flags: UI32.
 */
public class ReflectTag extends Tag {

	private long flags;

	public ReflectTag(int length) {
		
		super(69, length);
	}

	@Override
	protected void read(InputStream2 in) {
		
		this.flags = in.readUI32();
	}

	public long getFlags() {
		
		decode(null);
		return this.flags;
	}
}
