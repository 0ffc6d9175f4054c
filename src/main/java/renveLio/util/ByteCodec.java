/*
 * Splits ints and shorts into little-endian byte arrays, lowest byte first.
 */
package renveLio.util;

/**
 * Little-endian encoding of integers.
 */
public final class ByteCodec {

	private ByteCodec() { }

	public static byte[] intToBytes(int value) {
		
		// For 0x01020304 this gives 4, 3, 2, 1.
		return new byte[] { (byte) value, (byte) (value >>> 8), (byte) (value >>> 16), (byte) (value >>> 24) };
	}

	public static byte[] encodeShort(short value) {
		
		return new byte[] { (byte) value, (byte) (value >>> 8) };
	}
}
