package renveLio.tags.geom.outline;

import java.awt.Point;
import java.io.ByteArrayOutputStream;

import renveLio.io.InputStream2;
import renveLio.tags.geom.button.ButtonRecord;
import renveLio.tags.geom.button.ButtonRecordList;
import renveLio.tags.geom.outline.record.CurvedRecord;
import renveLio.tags.geom.outline.record.ShapeRecord;
import renveLio.tags.geom.outline.record.SpriteRecord;
import renveLio.tags.geom.outline.record.TriangleRecord;
import renveLio.tags.visit.Tag;

/**
 * An outline: UI8 flags (1: a MorphShapeTag), UI8 record count, then the records, each after its
 * kind byte.
 */
public class ShapeWithStyleTag implements Tag {

	private final int flags;

	private final ShapeRecord[] shapeRecords;

	ShapeWithStyleTag(final int flags, final InputStream2 in) {
		this.flags = flags;
		this.shapeRecords = new ShapeRecord[in.readUI8()];

		for (int i = 0; i < this.shapeRecords.length; i++)
			this.shapeRecords[i] = ShapeRecord.read(in);
	}

	/**
	 * Reads the flags, then a MorphShapeTag (flag 1) or a ShapeWithStyleTag.
	 */
	public static ShapeWithStyleTag read(final InputStream2 in) {
		final int flags = in.readUI8();

		return (flags & 1) != 0 ? new MorphShapeTag(flags, in) : new ShapeWithStyleTag(flags, in);
	}

	public final ShapeRecord[] getShapeRecords() {
		return this.shapeRecords;
	}

	/**
	 * Nothing is cached here: toBytes() builds the shape from its records each time.
	 */
	public final void invalidate() {
	}

	/**
	 * Divides every coordinate (curve and triangle points, a positioned sprite's x and y) by f,
	 * rounded half up, then fits each record's bits.
	 */
	public final void scale(final float f) {
		for (final ShapeRecord record : this.shapeRecords) {
			if (record instanceof CurvedRecord) {
				divide(((CurvedRecord) record).getControlPoint(), f);
				divide(((CurvedRecord) record).getAnchorPoint(), f);
			} else if (record instanceof TriangleRecord) {
				divide(((TriangleRecord) record).getPoint1(), f);
				divide(((TriangleRecord) record).getPoint2(), f);
				divide(((TriangleRecord) record).getPoint3(), f);
			} else {
				final SpriteRecord sprite = (SpriteRecord) record;

				if (sprite.isPositioned()) {
					sprite.setX(Math.round(sprite.getX() / f));
					sprite.setY(Math.round(sprite.getY() / f));
				}
			}

			record.updateBits();
		}
	}

	private static void divide(final Point point, final float f) {
		point.x = Math.round(point.x / f);
		point.y = Math.round(point.y / f);
	}

	/**
	 * Every stroke of the shape, the button records of its sprites' definition lists, loses its
	 * style record and keeps its width.
	 */
	public void flattenStrokes() {
		for (final ShapeRecord record : this.shapeRecords)
			if (record instanceof SpriteRecord && ((SpriteRecord) record).hasDefinition())
				flatten(((SpriteRecord) record).getDefinitionList());
	}

	protected static void flatten(final ButtonRecordList list) {
		for (final ButtonRecord record : list.getRecords())
			record.dropStyle();
	}

	public byte[] toBytes() {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(this.flags);
		out.write(this.shapeRecords.length);

		for (final ShapeRecord record : this.shapeRecords)
			out.writeBytes(record.toBytes());

		return out.toByteArray();
	}
}
