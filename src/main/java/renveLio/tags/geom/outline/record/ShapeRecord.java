package renveLio.tags.geom.outline.record;

import java.awt.Point;

import renveLio.engine.errors.SwfFormatException;
import renveLio.io.InputStream2;
import renveLio.io.bits.OutputBitStream;

/**
 * A record of an outline. In a shape each record follows a UI8 kind: 1 CurvedRecord,
 * 2 TriangleRecord, 3 SpriteRecord; toBytes() writes that kind first.
 */
public abstract class ShapeRecord {

	/**
	 * Reads the kind, then the record of that kind.
	 */
	public static ShapeRecord read(final InputStream2 in) {
		final int kind = in.readUI8();

		switch (kind) {
		case 1: return new CurvedRecord(in);
		case 2: return new TriangleRecord(in);
		case 3: return new SpriteRecord(in);
		default: throw sneakyThrow(new SwfFormatException("Unknown shape record kind " + kind));
		}
	}

	/**
	 * The kind byte, then the record.
	 */
	public abstract byte[] toBytes();

	/**
	 * Sets nBits to the fewest bits that hold every coordinate, plus one for the sign.
	 */
	public abstract void updateBits();

	/**
	 * The bits of the largest magnitude plus one, as Matrix counts them: 7 gives 4, 8 gives 5.
	 */
	protected static int countBits(final long... values) {
		long max = 0;

		for (final long value : values)
			max = Math.max(max, Math.abs(value));

		return Long.SIZE - Long.numberOfLeadingZeros(max) + 1;
	}

	protected static Point readPoint(final InputStream2 in, final int nBits) {
		final int x = (int) in.readSBits(nBits);

		return new Point(x, (int) in.readSBits(nBits));
	}

	protected static void writePoint(final OutputBitStream out, final Point point, final int nBits) {
		out.writeBits(point.x, (byte) nBits);
		out.writeBits(point.y, (byte) nBits);
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		throw (T) thrown;
	}
}
