package renveLio.tags.geom.button;

import java.io.ByteArrayOutputStream;

import renveLio.io.InputStream2;
import renveLio.tags.geom.shape.ShapeStyleRecord;
import renveLio.util.ByteCodec;

/**
 * A stroke: UI8 flags (1 style, 2 offset), UI16 width, a style record if 1, a UI16 offset if 2 (a
 * ButtonRecordWithOffset).
 */
public class ButtonRecord {

	/** Which fields follow the width */
	private int flags;

	private int width;

	/** Null when absent */
	private ShapeStyleRecord style;

	ButtonRecord(final int flags, final InputStream2 in) {
		this.flags = flags;
		this.width = in.readUI16();

		if ((flags & 1) != 0)
			this.style = ShapeStyleRecord.read(in);
	}

	/**
	 * Reads the flags, then the record of the class they name.
	 */
	public static ButtonRecord read(final InputStream2 in) {
		final int flags = in.readUI8();

		return (flags & 2) != 0 ? new ButtonRecordWithOffset(flags, in) : new ButtonRecord(flags, in);
	}

	public final int getWidth() {
		return this.width;
	}

	public final void setWidth(final int width) {
		this.width = width;
	}

	public final ShapeStyleRecord getStyle() {
		return this.style;
	}

	/**
	 * Drops the style record and its flag; the width stays.
	 */
	public final void dropStyle() {
		this.style = null;
		this.flags &= ~1;
	}

	/**
	 * Nothing is cached here: toBytes() builds the record from its fields and style each time.
	 */
	public final void invalidate() {
	}

	public byte[] toBytes() {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(this.flags);
		out.writeBytes(ByteCodec.encodeShort((short) this.width));

		if (this.style != null)
			out.writeBytes(this.style.toBytes());

		return out.toByteArray();
	}
}
