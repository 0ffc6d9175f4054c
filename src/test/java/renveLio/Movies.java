package renveLio;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import renveLio.geom.Rect;
import renveLio.util.ByteCodec;

/**
 * Builds small movies as bytes for the tests.
 */
public final class Movies {

	private Movies() { }

	/** The frame size of every movie built here: 550 by 400 pixels, in twips */
	public static final Rect FRAME = new Rect(15, 0, 11000, 0, 8000);

	public static byte[] concat(byte[]... parts) {
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		for (byte[] part : parts)
			out.writeBytes(part);
		
		return out.toByteArray();
	}

	/** A tag with a short header, or a long one from 63 bytes of body on */
	public static byte[] tag(int code, byte... body) {
		
		if (body.length < 0x3F)
			return concat(ByteCodec.encodeShort((short) (code << 6 | body.length)), body);
		
		return concat(ByteCodec.encodeShort((short) (code << 6 | 0x3F)), ByteCodec.intToBytes(body.length), body);
	}

	/** The part after the 8 first bytes: frame size, rate 24.0, 1 frame, the tags, an end tag */
	public static byte[] body(byte[]... tags) {
		
		return concat(FRAME.toBytes(), new byte[] { 0, 24, 1, 0 }, concat(tags), new byte[] { 0, 0 });
	}

	/** An uncompressed movie of version 10 */
	public static byte[] movie(byte[]... tags) {
		
		byte[] body = body(tags);
		
		return concat(new byte[] { 'F', 'W', 'S', 10 }, ByteCodec.intToBytes(8 + body.length), body);
	}

	public static File file(byte[] bytes) throws IOException {
		
		File file = File.createTempFile("movie", ".swf");
		file.deleteOnExit();
		Files.write(file.toPath(), bytes);
		
		return file;
	}
}
