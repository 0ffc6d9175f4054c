package renveLio.tags.geom.outline;

import java.io.ByteArrayOutputStream;

import renveLio.io.InputStream2;
import renveLio.tags.geom.button.ButtonRecordList;
import renveLio.tags.geom.shape.ShapeTag;

/**
 * An outline with flag 1: ShapeWithStyleTag's layout, then its start shape (a ShapeTag) and its
 * start bounds (a ButtonRecordList).
 */
public final class MorphShapeTag extends ShapeWithStyleTag {

	private final ShapeTag startShape;

	private final ButtonRecordList startBounds;

	MorphShapeTag(final int flags, final InputStream2 in) {
		super(flags, in);
		this.startShape = new ShapeTag(in);
		this.startBounds = new ButtonRecordList(in);
	}

	public final ShapeTag getStartShape() {
		return this.startShape;
	}

	public final ButtonRecordList getStartBounds() {
		return this.startBounds;
	}

	/**
	 * The sprites' strokes and the start bounds lose their style records.
	 */
	@Override
	public final void flattenStrokes() {
		super.flattenStrokes();
		flatten(this.startBounds);
	}

	@Override
	public final byte[] toBytes() {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(super.toBytes());
		out.writeBytes(this.startShape.toBytes());
		out.writeBytes(this.startBounds.toBytes());

		return out.toByteArray();
	}
}
