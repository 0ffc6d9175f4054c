/*
 * Holds a triangle's three points, read at one shared bit width, and encodes them again as kind
 * byte 2, then the width, then the points. The outline's scale changes the points through the
 * getters and then calls updateBits. updateBits recomputes the width and drops the cached bytes,
 * so the next toBytes rebuilds them.
 */
package renveLio.tags.geom.outline.record;

import java.awt.Point;

import renveLio.io.InputStream2;
import renveLio.io.bits.OutputBitStream;

/**
 * A triangle: UB[5] nBits, then SB[nBits] x, y of points 1 to 3, padded to a byte. The encoding is
 * cached until updateBits().
 */
public final class TriangleRecord extends ShapeRecord {

	private int nBits;

	private final Point point1, point2, point3;

	/** Accumulated data */
	private byte[] data;

	TriangleRecord(final InputStream2 in) {
		in.resetBits();
		this.nBits = (int) in.readUBits(5);
		this.point1 = readPoint(in, this.nBits);
		this.point2 = readPoint(in, this.nBits);
		this.point3 = readPoint(in, this.nBits);
	}

	public final Point getPoint1() {
		return this.point1;
	}

	public final Point getPoint2() {
		return this.point2;
	}

	public final Point getPoint3() {
		return this.point3;
	}

	@Override
	public final void updateBits() {
		// Example: if the largest magnitude is 7, countBits gives 4, which is 3 bits of value plus
		// a sign bit.
		this.nBits = countBits(this.point1.x, this.point1.y, this.point2.x, this.point2.y,
				this.point3.x, this.point3.y);
		this.data = null;
	}

	@Override
	public final byte[] toBytes() {
		if (this.data == null) {
			final OutputBitStream out = new OutputBitStream();
			out.writeBits(2, (byte) 8);
			out.writeBits(this.nBits, (byte) 5);
			writePoint(out, this.point1, this.nBits);
			writePoint(out, this.point2, this.nBits);
			writePoint(out, this.point3, this.nBits);

			this.data = out.toByteArray();
		}

		return this.data;
	}
}
