package renveLio.tags.geom.button;

import java.io.ByteArrayOutputStream;

import renveLio.io.InputStream2;
import renveLio.tags.visit.Tag;

/**
 * A list of strokes: UI8 count, then the records.
 */
public final class ButtonRecordList implements Tag {

	private final ButtonRecord[] records;

	public ButtonRecordList(final InputStream2 in) {
		this.records = new ButtonRecord[in.readUI8()];

		for (int i = 0; i < this.records.length; i++)
			this.records[i] = ButtonRecord.read(in);
	}

	public final ButtonRecord[] getRecords() {
		return this.records;
	}

	/**
	 * Built from the records each time, so it follows their changes.
	 */
	public final byte[] toBytes() {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(this.records.length);

		for (final ButtonRecord record : this.records)
			out.writeBytes(record.toBytes());

		return out.toByteArray();
	}
}
