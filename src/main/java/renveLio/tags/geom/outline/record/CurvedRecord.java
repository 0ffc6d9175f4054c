package renveLio.tags.geom.outline.record;

import java.awt.Point;

import renveLio.io.InputStream2;
import renveLio.io.bits.OutputBitStream;

/**
 * A curve: UB[5] nBits, then SB[nBits] control x, y, anchor x, y, padded to a byte. The encoding
 * is cached until updateBits().
 */
public final class CurvedRecord extends ShapeRecord {

	private int nBits;

	private final Point controlPoint, anchorPoint;

	/** Accumulated data */
	private byte[] data;

	CurvedRecord(final InputStream2 in) {
		in.resetBits();
		this.nBits = (int) in.readUBits(5);
		this.controlPoint = readPoint(in, this.nBits);
		this.anchorPoint = readPoint(in, this.nBits);
	}

	public final Point getControlPoint() {
		return this.controlPoint;
	}

	public final Point getAnchorPoint() {
		return this.anchorPoint;
	}

	@Override
	public final void updateBits() {
		this.nBits = countBits(this.controlPoint.x, this.controlPoint.y, this.anchorPoint.x, this.anchorPoint.y);
		this.data = null;
	}

	@Override
	public final byte[] toBytes() {
		if (this.data == null) {
			final OutputBitStream out = new OutputBitStream();
			out.writeBits(1, (byte) 8);
			out.writeBits(this.nBits, (byte) 5);
			writePoint(out, this.controlPoint, this.nBits);
			writePoint(out, this.anchorPoint, this.nBits);

			this.data = out.toByteArray();
		}

		return this.data;
	}
}
