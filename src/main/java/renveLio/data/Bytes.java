package renveLio.data;

import renveLio.io.InputStream2;

/**
 * Every byte left in a stream, taken when built.
 */
public final class Bytes {

	private final byte[] bytes;

	public Bytes(InputStream2 in) {
		
		this.bytes = in.readBytes(in.available());
	}

	public final byte[] getBytes() {
		
		return this.bytes;
	}
}
