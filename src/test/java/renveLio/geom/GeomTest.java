/*
 * Reads geometry and action records from hand-built bytes and checks that each writes them back
 * unchanged. It then checks what Matrix.scale, Rect.divide, DefineTag's target version and
 * ActionTagBody's offset do to the encoding. Expected encodings are spelled out field by field
 * with bits, so a changed width or rounding rule shows up as a byte mismatch.
 */
package renveLio.geom;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import renveLio.Movies;
import renveLio.engine.errors.ReadException;
import renveLio.io.InputStream2;
import renveLio.io.bits.OutputBitStream;
import renveLio.swf.data.ConstantPool;
import renveLio.swf.data.SwfHeader;

/**
 * The geom records read from bytes and written back.
 */
class GeomTest {

	/** Bit fields given as value, width pairs, padded to a byte */
	private static byte[] bits(long... fields) {
		
		// Fields go in order, value before width, and the last byte is padded, as the toBytes
		// results compared below are.
		OutputBitStream out = new OutputBitStream();
		
		for (int i = 0; i < fields.length; i += 2)
			out.writeBits(fields[i], (byte) fields[i + 1]);
		
		return out.toByteArray();
	}

	/**
	 * Scale flag, width 19, scales 131072 and 65536 (2.0 and 1.0 at 65536 per unit, as
	 * Matrix(1.5f) writing 98304 shows); rotate flag, width 5, values 3 and -2; translate width 8,
	 * values 100 and -50.
	 */
	private static final byte[] SCALED = bits(1, 1, 19, 5, 131072, 19, 65536, 19, 1, 1, 5, 5, 3, 5, -2, 5, 8, 5, 100, 8, -50, 8);

	private static final byte[] TRANSLATED = bits(0, 1, 0, 1, 10, 5, 300, 10, -200, 10);

	@Test
	void matrixWritesBackAndScales() {
		
		Matrix scaled = new Matrix(new InputStream2(SCALED));
		Matrix translated = new Matrix(new InputStream2(TRANSLATED));
		assertArrayEquals(SCALED, scaled.toBytes());
		assertArrayEquals(TRANSLATED, translated.toBytes());
		
		// With twips true every field halves and each width shrinks to fit: 131072 to 65536, 3 to
		// 2 as 1.5 rounds up, -2 to -1, 100 to 50.
		scaled.scale(2, true);
		assertArrayEquals(bits(1, 1, 18, 5, 65536, 18, 32768, 18, 1, 1, 3, 5, 2, 3, -1, 3, 7, 5, 50, 7, -25, 7), scaled.toBytes());
		
		scaled = new Matrix(new InputStream2(SCALED));
		// With twips false only scale and rotate double, to widths 20 and 4; the translation 100,
		// -50 is left as read.
		scaled.scale(2, false);
		assertArrayEquals(bits(1, 1, 20, 5, 262144, 20, 131072, 20, 1, 1, 4, 5, 6, 4, -4, 4, 8, 5, 100, 8, -50, 8), scaled.toBytes());
		
		// A matrix without scale gains the flag and 2.0 on both axes.
		translated.scale(2, false);
		assertArrayEquals(bits(1, 1, 19, 5, 131072, 19, 131072, 19, 0, 1, 10, 5, 300, 10, -200, 10), translated.toBytes());
		
		assertArrayEquals(bits(1, 1, 19, 5, 131072, 19, 131072, 19, 0, 1, 0, 5), new Matrix(2.0f).toBytes());
		assertArrayEquals(bits(1, 1, 19, 5, 98304, 19, 98304, 19, 0, 1, 0, 5), new Matrix(1.5f).toBytes());
	}

	@Test
	void rectWritesBackAndDivides() {
		
		byte[] bytes = bits(11, 5, 0, 11, 400, 11, -20, 11, 300, 11);
		Rect rect = new InputStream2(bytes).readRect();
		assertArrayEquals(bytes, rect.toBytes());
		
		// Each bound and the width follow: 400 / 20 = 20, -20 to -1, 300 to 15, and 6 bits still
		// hold 20.
		rect.divide(20);
		assertArrayEquals(bits(6, 5, 0, 6, 20, 6, -1, 6, 15, 6), rect.toBytes());
	}

	@Test
	void colorTransformWritesBack() {
		
		byte[] withAlpha = bits(1, 1, 1, 1, 9, 4, 10, 9, -20, 9, 30, 9, 0, 9, 256, 9, 128, 9, 64, 9, 255, 9);
		byte[] withoutAlpha = bits(0, 1, 1, 1, 6, 4, 1, 6, 2, 6, 3, 6);
		
		assertArrayEquals(withAlpha, new ColorTransform(new InputStream2(withAlpha), true).serialize());
		assertArrayEquals(withoutAlpha, new ColorTransform(new InputStream2(withoutAlpha), false).serialize());
	}

	@Test
	void actionBlockWritesBackAndIsSkipped() {
		
		byte[] block = Movies.concat(new byte[] { 0x3F, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 2 },
				new byte[] { 1, 0, 0, 0, 2, 0, 3, 0 }, new byte[] { -1, -1, -1, -1, 4, 0, 5, 0 });
		assertArrayEquals(block, new ActionBlock(new InputStream2(block)).toBytes());
		
		InputStream2 in = new InputStream2(Movies.concat(block, new byte[] { 0x7E }));
		ActionBlock.skipFields(in);
		assertEquals(0x7E, in.readUI8());
	}

	@Test
	void defineTagWritesIdByTargetVersion() throws Exception {
		
		byte[] body = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };
		ConstantPool pool = new ConstantPool(new SwfHeader());
		
		pool.setTargetVersion(5);
		DefineTag tag = new DefineTag(new InputStream2(Movies.concat(new byte[] { 11, 0, 0, 0, 9 }, body)), 0x0102, true);
		assertEquals(17, tag.getLength(pool));
		assertArrayEquals(Movies.concat(new byte[] { 2, 1, 11, 0, 0, 0, 9 }, body), tag.getData(pool));
		
		pool.setTargetVersion(6);
		tag = new DefineTag(new InputStream2(Movies.concat(new byte[] { 10, 0, 0, 0 }, body)), 0x0102, false);
		assertArrayEquals(Movies.concat(new byte[] { 2, 1, 0, 0, 10, 0, 0, 0 }, body), tag.getData(pool));
		assertEquals(18, tag.getLength(pool));
	}

	@Test
	void actionTagBodyPutsTotalLengthForNonzeroOffset() throws Exception {
		
		byte[] bytes = { 7, 8, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };
		
		// With a nonzero offset the two-byte prefix is the body length plus itself, 12 + 2 = 14;
		// with offset 0 it is 0.
		assertArrayEquals(Movies.concat(new byte[] { 14, 0 }, bytes), new ActionTagBody(new InputStream2(bytes), 3).getEncoded(null));
		assertArrayEquals(Movies.concat(new byte[] { 0, 0 }, bytes), new ActionTagBody(new InputStream2(bytes), 0).getEncoded(null));
	}

	@Test
	void readPastTheEndThrowsReadException() {
		
		assertThrows(ReadException.class, () -> new ClipRecord(new InputStream2(new byte[5])));
	}
}
