/*
 * Builds movies from tag bytes and drives SwfFile the way its callers do. It reads headers of the
 * uncompressed, zlib and LZMA kinds through the constructor, fromStream and readHeader. It checks
 * that non-SWF input and header tags running past the end are refused. It compares the light
 * readTags pass with readAllTags, which fills the ConstantPool indexes of characters, exports,
 * sprites, placements and references, and it saves at a new target version.
 */
package renveLio.i.archive;

import static org.junit.jupiter.api.Assertions.*;
import static renveLio.Movies.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.DeflaterOutputStream;

import org.junit.jupiter.api.Test;
import org.tukaani.xz.LZMA2Options;
import org.tukaani.xz.LZMAOutputStream;

import renveLio.engine.errors.ReadException;
import renveLio.engine.errors.SwfFormatException;
import renveLio.swf.data.ClassInfo;
import renveLio.swf.data.ConstantPool;
import renveLio.swf.data.SwfHeader;
import renveLio.tags.*;
import renveLio.util.ByteCodec;

/**
 * Reads, links and saves movies built as bytes, through SwfFile as its callers do.
 */
class SwfFileTest {

	/** Symbol 0 "Main"; font 1; text 2 in font 1; an action on 1; export of 2; sprite 3 placing 2;
	 * 3 placed, its blend and filter flags set with no data behind them; a frame */
	private static final byte[][] FULL = {
			tag(76, b(1, 0, 0, 0, 'M', 'a', 'i', 'n', 0)),
			tag(101, b(1, 0, 0, 0)),
			tag(104, b(2, 0, 1, 0, 0, 0)),
			tag(100, b(1, 0, 0)),
			tag(56, b(1, 0, 2, 0, 'T', 0)),
			tag(39, concat(b(3, 0, 1, 0), tag(43, b(0, 2, 0, 1, 0, 0)), b(0, 0))),
			tag(43, b(0x30, 3, 0, 1, 0, 0)),
			tag(1) };

	private static byte[] b(int... values) {
		
		byte[] bytes = new byte[values.length];
		
		for (int i = 0; i < values.length; i++)
			bytes[i] = (byte) values[i];
		
		return bytes;
	}

	/**
	 * Exact runtime classes are compared, so a subclass where a base class is expected fails the
	 * check.
	 */
	private static List<Class<?>> classes(List<?> objects) {
		
		return objects.stream().<Class<?>>map(Object::getClass).toList();
	}

	@Test
	void headerOfEachKindThroughEachEntry() throws Exception {
		
		// The bytes of tag 9 give the background 0x112233 in their order, and the body of tag 69
		// gives the flags 8.
		byte[] fws = movie(tag(9, b(0x11, 0x22, 0x33)), tag(69, b(8, 0, 0, 0)), tag(255));
		byte[] body = Arrays.copyOfRange(fws, 8, fws.length), size = Arrays.copyOfRange(fws, 4, 8);
		
		ByteArrayOutputStream zlib = new ByteArrayOutputStream();
		
		try (DeflaterOutputStream out = new DeflaterOutputStream(zlib)) {
			out.write(body);
		}
		
		// The CWS form keeps the uncompressed size field and deflates only the part after the
		// first 8 bytes.
		List<byte[]> movies = new ArrayList<>(List.of(fws, concat(b('C', 'W', 'S', 10), size, zlib.toByteArray())));
		
		// LZMA data without, then with the end marker (written when the size is given as -1)
		for (long known : new long[] { body.length, -1 }) {
			
			ByteArrayOutputStream lzma = new ByteArrayOutputStream();
			
			try (LZMAOutputStream out = new LZMAOutputStream(lzma, new LZMA2Options(), known)) {
				out.write(body);
			}
			
			// .lzma: 5 bytes of properties, UI64 size, data; 'ZWS' keeps the properties, not the size
			byte[] raw = lzma.toByteArray();
			// raw.length - 13 is the compressed data length once the 5 property bytes and 8 size
			// bytes are dropped.
			movies.add(concat(b('Z', 'W', 'S', 10), size, ByteCodec.intToBytes(raw.length - 13),
					Arrays.copyOf(raw, 5), Arrays.copyOfRange(raw, 13, raw.length)));
		}
		
		for (byte[] bytes : movies) {
			
			File file = file(bytes);
			
			// All three entry points must agree, and the size is the uncompressed length for every
			// kind.
			for (SwfHeader header : List.of(new SwfFile(file).getHeader(),
					SwfFile.fromStream(new FileInputStream(file)).getHeader(), SwfFile.readHeader(file))) {
				
				assertEquals((char) bytes[0], header.getSignature());
				assertEquals(10, header.getSwfVersion());
				assertEquals(fws.length, header.getSize());
				assertArrayEquals(FRAME.toBytes(), header.getFrameSize().toBytes());
				// Rate bytes 0, 24 and frame count 1 come straight from Movies.body.
				assertArrayEquals(b(0, 24), header.getFrameRate());
				assertEquals(1, header.getFrameCount());
				assertEquals(0x112233, header.getBackgroundColor());
				assertEquals(8, header.getFlags());
				assertTrue(header.isProtected());
			}
		}
	}

	@Test
	void rejectsOtherFilesAndHeaderTagsPastTheEnd() throws Exception {
		
		byte[] other = movie();
		other[0] = 'G';
		
		assertEquals("This is not a SWF file",
				assertThrows(SwfFormatException.class, () -> SwfFile.readHeader(file(other))).getMessage());
		
		for (int code : new int[] { 9, 69 }) {
			
			// Header, frame size, rate and count with no end tag, then a tag 9 or 69 header that
			// declares 4 bytes of which only 2 follow.
			byte[] cut = concat(Arrays.copyOf(movie(), 12 + FRAME.toBytes().length),
					ByteCodec.encodeShort((short) (code << 6 | 4)), b(1, 2));
			
			assertEquals("Invalid tag length",
					assertThrows(SwfFormatException.class, () -> new SwfFile(file(cut))).getMessage());
		}
	}

	@Test
	void lightPassKeepsFiveKindsAndResolvesAbcNames() throws Exception {
		
		// In the light pass, tags 41, 69, 72, 82, 9 and 255 become the classes listed below in
		// that order, and the unknown 9 keeps its code.
		SwfFile swf = new SwfFile(file(movie(tag(41, b(1, 0, 0, 0, 2, 0, 0, 0, 5, 3)), tag(69, b(8, 0, 0, 0)),
				tag(72, b(1, 2)), tag(82, b(1, 0, 0, 0, 'a', '/', 'b', 0, 7)), tag(9, b(1, 2, 3)), tag(255))));
		
		swf.readTags();
		
		List<Tag> tags = swf.getPool().getTags();
		
		assertEquals(List.of(SymbolTag.class, ReflectTag.class, DoActionTag.class, DoAbcTag.class,
				UnknownTag.class, ProtectTag.class, EndTag.class), classes(tags));
		assertEquals(9, tags.get(4).getCode());
		// The version string is "5.3" here, and it is empty in the next test, where no tag 41 is
		// present.
		assertEquals("5.3", swf.getVersion());
		assertEquals("a/b", ((DoAbcTag) tags.get(3)).getAbcName());
	}

	@Test
	void movieCutInATagHeader() throws Exception {
		
		// the protect tag ends the header scan before the cut, in the end tag
		byte[] bytes = movie(tag(9, b(1, 2, 3)), tag(255));
		File file = file(Arrays.copyOf(bytes, bytes.length - 1));
		SwfFile light = new SwfFile(file);
		
		light.readTags();
		
		assertEquals(List.of(UnknownTag.class, ProtectTag.class), classes(light.getPool().getTags()));
		assertEquals("", light.getVersion());
		
		SwfFile full = new SwfFile(file);
		
		// The full pass reads on into the cut end tag, and its ReadException names the file.
		assertEquals(file, assertThrows(ReadException.class, full::readAllTags).getFile());
	}

	@Test
	void fullPassIndexesAndLinksTags() throws Exception {
		
		SwfFile swf = new SwfFile(file(movie(FULL)));
		
		swf.readAllTags();
		
		ConstantPool pool = swf.getPool();
		List<Tag> tags = pool.getTags();
		Container sprite = (Container) tags.get(5);
		
		// Tag 1 stays a plain Tag, and the sprite tag becomes a Container that holds its own place
		// object and end tag.
		assertEquals(List.of(SymbolClassTag.class, FontTag.class, TextTag.class, ActionTag.class, ExportTag.class,
				Container.class, PlaceObjectTag.class, Tag.class, EndTag.class), classes(tags));
		// 8 is one past the code-1 tag at position 7.
		assertEquals(8, pool.getFirstFrameIndex());
		assertEquals(Map.of(0, "Main"), pool.getSymbolMap());
		assertEquals("Main", pool.getMainClass());
		assertEquals(List.of(tags.get(4)), pool.getExports());
		assertEquals(List.of(sprite), pool.getSprites());
		assertEquals(List.of(PlaceObjectTag.class, EndTag.class), classes(sprite.getChildTags()));
		assertEquals(List.of(tags.get(6)), pool.getPlaceObjects(1));
		// The filter flag is reported as set even though no filter data follows it.
		assertTrue(pool.getPlaceObjects(1).get(0).getPlaceObjects().get(0).toString().contains("hasFilters: true"));
		assertEquals(Set.of(1, 2, 3), pool.getCharacters().keySet());
		
		ClassInfo font = pool.definitions.get(1), text = pool.definitions.get(2), clip = pool.definitions.get(3);
		
		// References and referrerIds pair by position: the font is referenced by text 2 and by the
		// action with 0, and the text by the export with -1 and by the placement inside sprite 3.
		assertEquals(List.of(tags.get(2), tags.get(3)), font.references);
		assertEquals(List.of(2, 0), font.referrerIds);
		assertEquals(List.of(), text.placers);
		assertEquals(List.of(tags.get(4), sprite.getChildTags().get(0)), text.references);
		assertEquals(List.of(-1, 3), text.referrerIds);
		assertEquals(List.of(tags.get(6)), clip.placers);
		assertEquals(List.of(tags.get(6)), clip.references);
		assertEquals(List.of(3), clip.referrerIds);
	}

	@Test
	void savesCwsAtTheTargetVersionWithTheSameHeaderAndTags() throws Exception {
		
		byte[] bytes = movie(FULL);
		SwfFile swf = new SwfFile(file(bytes));
		// Empty temp files that the two save calls overwrite.
		File saved = file(new byte[0]), named = file(new byte[0]);
		
		swf.readAllTags();
		swf.getPool().setTargetVersion(12);
		swf.saveAs(saved);
		swf.save(named.getPath());
		
		for (File file : List.of(saved, named)) {
			
			SwfFile again = new SwfFile(file);
			SwfHeader header = again.getHeader();
			ByteArrayOutputStream tags = new ByteArrayOutputStream();
			
			assertEquals('C', header.getSignature());
			assertEquals(12, header.getSwfVersion());
			// The saved header keeps the original uncompressed size while taking the target
			// version 12 and the 'C' signature.
			assertEquals(bytes.length, header.getSize());
			assertArrayEquals(FRAME.toBytes(), header.getFrameSize().toBytes());
			assertArrayEquals(b(0, 24), header.getFrameRate());
			assertEquals(1, header.getFrameCount());
			
			again.readAllTags();
			
			for (Tag tag : again.getPool().getTags()) {
				
				// encode is called first so getData holds the bytes for this pool; re-encoded, the
				// tags equal FULL plus an end tag.
				tag.encode(again.getPool());
				tags.writeBytes(tag.getData());
			}
			
			assertArrayEquals(concat(concat(FULL), b(0, 0)), tags.toByteArray());
		}
	}
}
