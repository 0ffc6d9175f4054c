package renveLio.tags.geom.shape;

import java.io.ByteArrayOutputStream;

import renveLio.geom.Matrix;
import renveLio.io.InputStream2;

/**
 * Style record of a shape: UI8 flags (1 fill, 2 line, 4 second fill, 8 second line), then those
 * matrices in that order. A record with flag 4 or 8 is a CurvedEdgeRecord. The encoding is cached
 * until invalidate().
 */
public class ShapeStyleRecord {

	/** Which matrices follow */
	private final int flags;

	/** Fill, line, second fill and second line matrix, null when absent */
	protected final Matrix[] matrices = new Matrix[4];

	/** Accumulated data */
	private byte[] data;

	ShapeStyleRecord(final int flags, final InputStream2 in) {
		this.flags = flags;

		for (int i = 0; i < this.matrices.length; i++)
			if ((flags & (1 << i)) != 0)
				this.matrices[i] = new Matrix(in);
	}

	/**
	 * Reads the flags, then the record of the class they name.
	 */
	public static ShapeStyleRecord read(final InputStream2 in) {
		final int flags = in.readUI8();

		return (flags & 12) != 0 ? new CurvedEdgeRecord(flags, in) : new ShapeStyleRecord(flags, in);
	}

	public final Matrix getFillMatrix() {
		return this.matrices[0];
	}

	public final Matrix getLineMatrix() {
		return this.matrices[1];
	}

	/**
	 * Drops the cached bytes, once a matrix changed.
	 */
	public final void invalidate() {
		this.data = null;
	}

	public final byte[] toBytes() {
		if (this.data == null) {
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(this.flags);

			for (final Matrix matrix : this.matrices)
				if (matrix != null)
					out.writeBytes(matrix.toBytes());

			this.data = out.toByteArray();
		}

		return this.data;
	}
}
