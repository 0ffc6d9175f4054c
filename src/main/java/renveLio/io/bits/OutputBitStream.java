package renveLio.io.bits;

import java.io.ByteArrayOutputStream;

/**
 * Collects bit fields, most significant bit first, into bytes.
 */
public final class OutputBitStream {

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	/** Bits of the byte being filled */
	private int current;

	/** How many bits of that byte are filled */
	private int count;

	/**
	 * Writes the low nBits of value, most significant first.
	 */
	public final void writeBits(long value, byte nBits) {
		
		for (int i = nBits - 1; i >= 0; i--) {
			
			this.current = (this.current << 1) | (int) ((value >>> i) & 1);
			
			if (++this.count == 8) {
				
				this.out.write(this.current);
				this.current = 0;
				this.count = 0;
			}
		}
	}

	/**
	 * The bytes written so far, the last one padded with 0 bits.
	 */
	public final byte[] toByteArray() {
		
		byte[] bytes = this.out.toByteArray();
		
		if (this.count == 0)
			return bytes;
		
		byte[] padded = new byte[bytes.length + 1];
		System.arraycopy(bytes, 0, padded, 0, bytes.length);
		padded[bytes.length] = (byte) (this.current << (8 - this.count));
		
		return padded;
	}
}
