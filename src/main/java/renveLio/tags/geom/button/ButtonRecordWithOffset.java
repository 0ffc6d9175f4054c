/*
 * Reads a stroke whose flags have bit 2 set: ButtonRecord's fields come first, then a UI16 offset.
 * toBytes appends the offset after the base encoding, matching that read order.
 */
package renveLio.tags.geom.button;

import java.io.ByteArrayOutputStream;

import renveLio.io.InputStream2;
import renveLio.util.ByteCodec;

/**
 * A stroke with flag 2: ButtonRecord's fields, then a UI16 offset.
 */
public final class ButtonRecordWithOffset extends ButtonRecord {

	private int offset;

	ButtonRecordWithOffset(final int flags, final InputStream2 in) {
		super(flags, in);
		this.offset = in.readUI16();
	}

	public final int getOffset() {
		return this.offset;
	}

	public final void setOffset(final int offset) {
		this.offset = offset;
	}

	@Override
	public final byte[] toBytes() {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(super.toBytes());
		// The cast keeps the low 16 bits of the offset.
		out.writeBytes(ByteCodec.encodeShort((short) this.offset));

		return out.toByteArray();
	}
}
