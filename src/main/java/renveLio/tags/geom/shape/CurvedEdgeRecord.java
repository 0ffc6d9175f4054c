package renveLio.tags.geom.shape;

import renveLio.geom.Matrix;
import renveLio.io.InputStream2;

/**
 * A style record with a second fill or line matrix (flag 4 or 8).
 */
public final class CurvedEdgeRecord extends ShapeStyleRecord {

	CurvedEdgeRecord(final int flags, final InputStream2 in) {
		super(flags, in);
	}

	public final Matrix getSecondFillMatrix() {
		return this.matrices[2];
	}

	public final Matrix getSecondLineMatrix() {
		return this.matrices[3];
	}
}
