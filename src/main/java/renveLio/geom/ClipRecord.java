/*
 * Holds one eight-byte entry read from an InputStream2 as a 32-bit key followed by two 16-bit
 * values, and writes them back in the same order in toBytes, caching the result.
 */
package renveLio.geom;

import renveLio.io.InputStream2;
import renveLio.util.ByteCodec;

public final class ClipRecord {

	private final long key;

	private final int left;

	private final int right;

	/**
	 * Data for this class.
	 */
	private byte[] data;

	public ClipRecord(final InputStream2 input) {
		this.key = input.readUI32();
		this.left = input.readUI16();
		this.right = input.readUI16();
	}

	public final byte[] toBytes() {
		if (this.data == null) {
			final byte[] result = new byte[8];

			// Only the low 32 bits of the key survive the cast to int before encoding.
			final byte[] keyArray = ByteCodec.intToBytes((int) this.key);
			result[0] = keyArray[0];
			result[1] = keyArray[1];
			result[2] = keyArray[2];
			result[3] = keyArray[3];

			final byte[] leftArray = ByteCodec.encodeShort((short) this.left);
			result[4] = leftArray[0];
			result[5] = leftArray[1];

			final byte[] rightArray = ByteCodec.encodeShort((short) this.right);
			result[6] = rightArray[0];
			result[7] = rightArray[1];

			this.data = result;
		}

		return this.data;
	}
}
