package renveLio.tags.geom.filter;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import renveLio.io.InputStream2;

/**
 * The filters of a placement: UI8 count, then per filter UI8 filter id, UI8 length and that many
 * bytes. The filters are kept as read; the encoding is cached.
 */
public final class FilterList {

	/** Filter ids */
	private final int[] ids;

	/** Filter bodies, one per id */
	private final byte[][] bodies;

	/** Accumulated data */
	private byte[] data;

	public FilterList(final InputStream2 in) {
		final int count = in.readUI8();
		this.ids = new int[count];
		this.bodies = new byte[count][];

		for (int i = 0; i < count; i++) {
			this.ids[i] = in.readUI8();
			this.bodies[i] = in.readBytes(in.readUI8());
		}
	}

	public final byte[] toBytes() {
		if (this.data == null) {
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(this.ids.length);

			for (int i = 0; i < this.ids.length; i++) {
				out.write(this.ids[i]);
				out.write(this.bodies[i].length);
				out.writeBytes(this.bodies[i]);
			}

			this.data = out.toByteArray();
		}

		return this.data;
	}

	/**
	 * Names the filter ids, for example "filters: [2, 7]".
	 */
	@Override
	public final String toString() {
		return "filters: " + Arrays.toString(this.ids);
	}
}
