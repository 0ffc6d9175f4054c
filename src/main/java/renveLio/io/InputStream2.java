package renveLio.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.InflaterInputStream;

import org.tukaani.xz.LZMAInputStream;

import renveLio.engine.errors.ReadException;
import renveLio.geom.Rect;
import renveLio.swf.data.SwfHeader;

/**
 * Reads a movie held in memory: little-endian integers, strings and bit fields. A read past the
 * end throws ReadException undeclared.
 */
public class InputStream2 extends ByteArrayInputStream {

	/** Bits of the byte being read by the bit readers */
	private int bitBuffer;

	/** How many of those bits are left */
	private int bitCount;

	/** The movie's version */
	private int version;

	public InputStream2(byte[] data) {
		
		super(data);
	}

	/**
	 * Reads the stream whole, then closes it.
	 */
	public InputStream2(InputStream stream) throws IOException {
		
		this(readWhole(stream));
	}

	private static byte[] readWhole(InputStream stream) throws IOException {
		
		try {
			
			return stream.readAllBytes();
		} finally {
			
			stream.close();
		}
	}

	public final void setVersion(int version) {
		
		this.version = version;
	}

	public final int readUI8() {
		
		int b = read();
		
		if (b < 0)
			throw sneakyThrow(new ReadException("Unexpected end of data"));
		
		return b;
	}

	public final int readUI16() {
		
		return readUI8() | (readUI8() << 8);
	}

	public final long readUI32() {
		
		return (readUI16() | ((long) readUI16() << 16));
	}

	public final byte[] readBytes(int n) {
		
		if (n < 0 || n > available())
			throw sneakyThrow(new ReadException("Unexpected end of data"));
		
		byte[] bytes = new byte[n];
		read(bytes, 0, n);
		
		return bytes;
	}

	@Override
	public final int read(byte[] bytes) {
		
		return read(bytes, 0, bytes.length);
	}

	/**
	 * UTF-8 bytes up to a 0 byte, which is read and dropped.
	 */
	public final String readString() {
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int b;
		
		while ((b = readUI8()) != 0)
			out.write(b);
		
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/**
	 * Drops the bits left of a partly read byte, so the next bit field starts on a new byte.
	 */
	public final void resetBits() {
		
		this.bitCount = 0;
	}

	@Override
	public final synchronized void reset() {
		
		super.reset();
		resetBits();
	}

	public final boolean readFlag() {
		
		return readUBits(1) == 1;
	}

	public final long readUBits(int n) {
		
		long value = 0;
		
		for (int i = 0; i < n; i++) {
			
			if (this.bitCount == 0) {
				
				this.bitBuffer = readUI8();
				this.bitCount = 8;
			}
			
			value = (value << 1) | ((this.bitBuffer >>> --this.bitCount) & 1);
		}
		
		return value;
	}

	public final long readSBits(int n) {
		
		long value = readUBits(n);
		
		// The top bit of the field is its sign.
		if (n > 0 && ((value >>> (n - 1)) & 1) != 0)
			value -= 1L << n;
		
		return value;
	}

	/**
	 * UB[5] nBits, then xMin, xMax, yMin and yMax as SB[nBits], from the next byte.
	 */
	public final Rect readRect() {
		
		resetBits();
		
		int nBits = (int) readUBits(5);
		long xMin = readSBits(nBits), xMax = readSBits(nBits);
		long yMin = readSBits(nBits), yMax = readSBits(nBits);
		
		return new Rect(nBits, xMin, xMax, yMin, yMax);
	}

	/**
	 * Replaces the rest of the stream by its zlib inflation ('C' movies).
	 */
	public final void inflate(SwfHeader header) throws IOException {
		
		replaceRest(new InflaterInputStream(new ByteArrayInputStream(this.buf, this.pos, this.count - this.pos)).readAllBytes());
	}

	/**
	 * Replaces the rest of the stream by its LZMA decoding ('Z' movies): UI32 compressed length,
	 * a properties byte, UI32 dictionary size, then the data of header size less 8 bytes, with or
	 * without an end marker.
	 */
	public final void decompressLzma(SwfHeader header) throws IOException {
		
		readUI32();
		
		byte properties = (byte) readUI8();
		int dictionarySize = (int) readUI32();
		
		LZMAInputStream lzma = new LZMAInputStream(new ByteArrayInputStream(this.buf, this.pos, this.count - this.pos),
				header.getSize() - 8, properties, dictionarySize);
		lzma.enableRelaxedEndCondition();
		replaceRest(lzma.readAllBytes());
	}

	private void replaceRest(byte[] data) {
		
		this.buf = data;
		this.pos = 0;
		this.mark = 0;
		this.count = data.length;
		resetBits();
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		
		throw (T) thrown;
	}
}
