/*
 * Runs each scaler on a movie read in full, saves it and reads the saved file back, so every
 * assertion checks what survived a round trip. Expected matrices come from the same Matrix.scale
 * through scaled, so these tests check which records a scaler touches and in which mode it scales
 * them. Widths, offsets and coordinates are checked as worked numbers, with halves rounding
 * upward.
 */
package renveLio.k.scale;

import static org.junit.jupiter.api.Assertions.*;
import static renveLio.Movies.*;

import java.awt.Point;
import java.io.File;
import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

import renveLio.engine.errors.SwfFormatException;
import renveLio.geom.Matrix;
import renveLio.i.archive.SwfFile;
import renveLio.io.InputStream2;
import renveLio.io.bits.OutputBitStream;
import renveLio.tags.*;
import renveLio.tags.geom.outline.ShapeWithStyleTag;
import renveLio.tags.geom.outline.record.CurvedRecord;
import renveLio.util.ByteCodec;

/**
 * Runs each scaler as its callers do: read a movie, scale its tags or records, save, read again.
 */
class ScalerTest {

	/** A matrix with no scale nor rotation, translated by 150, -150 */
	private static final byte[] M = bits(1, 0, 1, 0, 5, 9, 9, 150, 9, -150);

	/** A rect from 0, 0 to 200, 100 */
	private static final byte[] R = bits(5, 10, 10, 0, 10, 200, 10, 0, 10, 100);

	/** Pairs of width and value, packed as bit fields */
	private static byte[] bits(int... widthValues) {
		
		OutputBitStream out = new OutputBitStream();
		
		for (int i = 0; i < widthValues.length; i += 2)
			out.writeBits(widthValues[i + 1], (byte) widthValues[i]);
		
		return out.toByteArray();
	}

	private static byte[] b(int... values) {
		
		byte[] bytes = new byte[values.length];
		
		for (int i = 0; i < values.length; i++)
			bytes[i] = (byte) values[i];
		
		return bytes;
	}

	private static byte[] u16(int value) {
		
		return ByteCodec.encodeShort((short) value);
	}

	/**
	 * Expected bytes for M scaled by f.
	 */
	private static byte[] scaled(float f, boolean twips) {
		
		Matrix matrix = new Matrix(new InputStream2(M));
		matrix.scale(f, twips);
		
		return matrix.toBytes();
	}

	/** Reads the movie, runs the job, saves it, and reads the saved movie */
	private static SwfFile run(Consumer<SwfFile> job, byte[]... tags) throws Exception {
		
		SwfFile swf = new SwfFile(file(movie(tags)));
		swf.readAllTags();
		job.accept(swf);
		
		File saved = file(new byte[0]);
		swf.save(saved.getPath());
		
		swf = new SwfFile(saved);
		swf.readAllTags();
		
		return swf;
	}

	private static Consumer<SwfFile> each(Consumer<Tag> job) {
		
		return swf -> swf.getPool().getTags().forEach(job);
	}

	@Test
	void characterScalerScalesPlacementsOfTextsAndSprites() throws Exception {
		
		// The trailing bytes of the 0x30 placement, which must come back unchanged after its
		// scaled matrix.
		byte[] extras = concat(bits(1, 0, 1, 1, 4, 8, 8, 10, 8, 20, 8, 30, 8, 40), b(1, 2, 2, 5, 6), b(3));
		List<Tag> tags = run(swf -> each(new CharacterScaler(swf.getPool(), 2, false)::scaleTag).accept(swf),
				tag(104, concat(u16(1), u16(9), u16(0))),
				tag(103, concat(u16(2), u16(0), b(0, 0))),
				tag(6, u16(3)),
				tag(43, concat(b(0), u16(1), u16(1), M)),
				tag(43, concat(b(0), u16(3), u16(2), M)),
				tag(105, concat(b(0x30), u16(2), u16(3), M, extras))).getPool().getTags();
		
		// Of the three placements, the middle one keeps M, while the first and the code-105 one
		// carry M scaled by 2 without twips.
		assertArrayEquals(concat(b(0), u16(1), u16(1), scaled(2, false)), record(tags.get(3)));
		assertArrayEquals(concat(b(0), u16(3), u16(2), M), record(tags.get(4)));
		assertArrayEquals(concat(b(0x30), u16(2), u16(3), scaled(2, false), extras), record(tags.get(5)));
	}

	private static byte[] record(Tag tag) {
		
		return ((MovieTag) tag).getPlaceObjects().get(0).serialize();
	}

	/** Font 1, button 2, sprite 3, a scalable action on 1, an action on 1 with no scalable operand */
	private static final byte[][] FONTS = {
			tag(101, concat(u16(1), u16(1), b(0, 1, 1), bits(5, 9, 9, 150, 9, -150, 9, 250, 9, 50), R)),
			tag(102, concat(u16(2), u16(0), R)),
			tag(103, concat(u16(3), u16(0), b(1, 1), M, b(1, 0), u16(25))),
			tag(100, concat(u16(1), b(5), ByteCodec.intToBytes(40))),
			tag(100, concat(u16(1), b(1), ByteCodec.intToBytes(40))) };

	@Test
	void characterScalerDividesFontsAndTheirActions() throws Exception {
		
		SwfFile swf = run(s -> each(new CharacterScaler(s.getPool(), 10, false)::scaleTag).accept(s), FONTS);
		List<Tag> tags = swf.getPool().getTags();
		FontTag font = (FontTag) tags.get(0);
		SpriteTag sprite = (SpriteTag) tags.get(2);
		
		// Dividing by 10 turns the curve's 150, -150 into 15, -15 and the bounds 200 and 100 into
		// 20 and 10, and the sprite's fill-only style record (flag 1) holds M scaled with twips.
		assertEquals(new Point(15, -15), ((CurvedRecord) font.getGlyphShapes()[0].getShapeRecords()[0]).getControlPoint());
		assertEquals(20, font.getGlyphBounds()[0].getXMax());
		assertEquals(10, font.getGlyphBounds()[0].getYMax());
		assertEquals(20, ((ButtonTag) tags.get(1)).getBounds().getXMax());
		assertArrayEquals(concat(b(1), scaled(10, true)), sprite.getShapeTag().getStyleRecords()[0].toBytes());
		// The 25 in the sprite's button record becomes 3, since 2.5 rounds up.
		assertEquals(3, sprite.getButtonRecords().getRecords()[0].getWidth());
		
		tags.get(3).encode(swf.getPool());
		// The action with 5 has its 40 divided to 4, while the one with 1 is written back as read.
		assertArrayEquals(tag(100, concat(u16(1), b(5), ByteCodec.intToBytes(4))), tags.get(3).getData());
		tags.get(4).encode(swf.getPool());
		assertArrayEquals(FONTS[4], tags.get(4).getData());
	}

	@Test
	void characterScalerOfZeroChangesNothing() throws Exception {
		
		// A factor of 0 leaves every tag byte for byte as built.
		SwfFile swf = run(s -> each(new CharacterScaler(s.getPool(), 0, false)::scaleTag).accept(s), FONTS);
		
		for (int i = 0; i < FONTS.length; i++) {
			
			swf.getPool().getTags().get(i).encode(swf.getPool());
			assertArrayEquals(FONTS[i], swf.getPool().getTags().get(i).getData());
		}
	}

	@Test
	void shapeScalerDividesRecordsDefinitionsAndMorphsAndFlattensStrokes() throws Exception {
		
		byte[] shape = concat(b(0, 3, 1), bits(5, 9, 9, 15, 9, -15, 9, 250, 9, -250),
				b(2), bits(5, 8, 8, 15, 8, -15, 8, -25, 8, 25, 8, 0, 8, 100),
				b(3), bits(1, 1, 1, 1, 5, 9, 9, 150, 9, -15), b(1, 1), M, b(1, 1), u16(25), b(0));
		byte[] morph = concat(b(1, 0, 1, 2), M, b(1, 3), u16(25), b(0), u16(25));
		
		SwfFile swf = run(s -> each(t -> {
			if (t instanceof FontTag)
				for (ShapeWithStyleTag glyph : ((FontTag) t).getGlyphShapes())
					new ShapeScaler(10, true).scaleTag(glyph);
		}).accept(s), tag(101, concat(u16(1), u16(2), shape, morph, R, R)));
		ShapeWithStyleTag[] glyphs = ((FontTag) swf.getPool().getTags().get(0)).getGlyphShapes();
		
		// At 10 with twips, halves round upward: 15 to 2, -15 to -1, 25 to 3, -25 to -2. The
		// widths shrink from 9 to 6, from 8 to 5 and from 9 to 5, and the 1, 1, 25, 0 stroke comes
		// back as 1, 0, 3.
		assertArrayEquals(concat(b(0, 3, 1), bits(5, 6, 6, 2, 6, -1, 6, 25, 6, -25),
				b(2), bits(5, 5, 5, 2, 5, -1, 5, -2, 5, 3, 5, 0, 5, 10),
				b(3), bits(1, 1, 1, 1, 5, 5, 5, 15, 5, -1), b(1, 1), scaled(10, true), b(1, 0), u16(3)),
				glyphs[0].toBytes());
		// In the morph the matrix is scaled, the 3 after it becomes 2 and both 25s become 3, with
		// the 0 between them gone.
		assertArrayEquals(concat(b(1, 0, 1, 2), scaled(10, true), b(1, 2), u16(3), u16(3)), glyphs[1].toBytes());
	}

	/** A sprite whose shape has all four matrices, then a line and a second fill; whose strokes are
	 * one with a style and an offset, one bare */
	private static final byte[] SPRITE = tag(103, concat(u16(1), u16(0), b(2, 15), M, M, M, M, b(6), M, M,
			b(2, 3), u16(25), b(1), M, u16(25), b(0), u16(15)));

	@Test
	void edgeStyleScalerDividesEveryMatrixOfAShape() throws Exception {
		
		SwfFile swf = run(each(t -> {
			if (t instanceof SpriteTag)
				new EdgeStyleScaler(10).scaleTag(((SpriteTag) t).getShapeTag());
		}), SPRITE);
		byte[] s = scaled(10, true);
		
		// All six matrices, four under flag 15 and two under flag 6, are scaled, while the count
		// and flag bytes stay as they were.
		assertArrayEquals(concat(b(2, 15), s, s, s, s, b(6), s, s),
				((SpriteTag) swf.getPool().getTags().get(0)).getShapeTag().toBytes());
	}

	@Test
	void itemBoundsScalerDividesWidthsOffsetsAndStyles() throws Exception {
		
		SwfFile swf = run(each(t -> {
			if (t instanceof SpriteTag)
				new ItemBoundsScaler(10).scaleTag(((SpriteTag) t).getButtonRecords());
		}), SPRITE);
		
		// The widths go from 25 to 3 and from 15 to 2, as both halves round up, and the style
		// matrix is scaled.
		assertArrayEquals(concat(b(2, 3), u16(3), b(1), scaled(10, true), u16(3), b(0), u16(2)),
				((SpriteTag) swf.getPool().getTags().get(0)).getButtonRecords().toBytes());
	}

	@Test
	void textScalerDividesGlyphsByATenthOfTheScale() throws Exception {
		
		// TextScaler(20) divides by 2: 15 to 8, -15 to -7, 4 to 2 and 3 to 2, as 7.5, -7.5 and 1.5
		// round up.
		SwfFile swf = run(each(new TextScaler(20)::scaleTag),
				tag(104, concat(u16(1), u16(9), u16(1), b(0, 1, 1), bits(5, 6, 6, 15, 6, -15, 6, 4, 6, 3))));
		CurvedRecord curve = (CurvedRecord) ((TextTag) swf.getPool().getTags().get(0)).getGlyphShapes()[0].getShapeRecords()[0];
		
		assertEquals(new Point(8, -7), curve.getControlPoint());
		assertEquals(new Point(2, 2), curve.getAnchorPoint());
	}

	@Test
	void unknownShapeRecordKindIsAFormatError() throws Exception {
		
		// The same font layout as in FONTS, but with 4 where that has 1 and no curve bits;
		// readAllTags fails on it.
		SwfFile swf = new SwfFile(file(movie(tag(101, concat(u16(1), u16(1), b(0, 1, 4), R)))));
		
		assertThrows(SwfFormatException.class, swf::readAllTags);
	}
}
