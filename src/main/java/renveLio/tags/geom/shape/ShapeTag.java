package renveLio.tags.geom.shape;

import java.io.ByteArrayOutputStream;

import renveLio.io.InputStream2;
import renveLio.tags.visit.Tag;

/**
 * The style records of a shape: UI8 count, then the records.
 */
public final class ShapeTag implements Tag {

	private final ShapeStyleRecord[] styleRecords;

	public ShapeTag(final InputStream2 in) {
		this.styleRecords = new ShapeStyleRecord[in.readUI8()];

		for (int i = 0; i < this.styleRecords.length; i++)
			this.styleRecords[i] = ShapeStyleRecord.read(in);
	}

	public final ShapeStyleRecord[] getStyleRecords() {
		return this.styleRecords;
	}

	/**
	 * Built from the records each time, so it follows their changes.
	 */
	public final byte[] toBytes() {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(this.styleRecords.length);

		for (final ShapeStyleRecord record : this.styleRecords)
			out.writeBytes(record.toBytes());

		return out.toByteArray();
	}
}
