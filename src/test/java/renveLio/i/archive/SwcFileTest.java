/*
 * Builds an in-memory zip of a catalog, an unrelated entry and a movie with two ABC tags. It
 * checks SwcFile opening that zip from a stream and from a file, normalizing the catalog after
 * readTags, and saving it with a 'C' movie and a SHA-256 digest of that movie. Renaming goes
 * through the global SymbolTable, RenameMap and renaming switch. Failed saves must leave no file.
 */
package renveLio.i.archive;

import static org.junit.jupiter.api.Assertions.*;
import static renveLio.Movies.*;

import java.io.*;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.*;
import java.util.stream.Collectors;
import java.util.zip.*;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import renveLio.as.renaming.RenameMap;
import renveLio.engine.errors.SwfFormatException;
import renveLio.io.catalog.CatalogLibrary;
import renveLio.io.catalog.CatalogXml;
import renveLio.swf.data.ObfuscationSettings;
import renveLio.symbols.table.*;
import renveLio.tags.DoAbcTag;
import renveLio.tags.FontTag;

/**
 * Opens, normalizes and saves archives holding a catalog, an entry that is no movie, and the movie.
 */
class SwcFileTest {

	private static final String CATALOG = "<swc><libraries><library path=\"library.swf\">"
			+ "<script name=\"x/y/Y\" mod=\"1\" signatureChecksum=\"2\"><def id=\"x.y:Y:r\"/><dep id=\"AS3\" type=\"n\"/></script>"
			+ "<script name=\"u/V\" mod=\"1\" signatureChecksum=\"2\"><def id=\"u:V\"/></script>"
			+ "<digests><digest type=\"\" signed=\"false\" value=\"0\"/></digests></library></libraries></swc>";

	/**
	 * Two code-82 tags named "z/z" then "a/b"; only the last gets a script when normalized, as
	 * ADDED shows.
	 */
	private static final byte[] MOVIE = movie(abc("z/z"), abc("a/b"));

	private static final String ADDED = "a/b [a:b] [AS3 n, Object i]";

	@TempDir
	File dir;

	/** A DoAbcTag: UI32 flags, STRING name, ABC bytes */
	private static byte[] abc(String name) {
		
		return tag(82, concat(new byte[] { 1, 0, 0, 0 }, name.getBytes(), new byte[] { 0, 16, 0, 46 }));
	}

	private static byte[] archive() throws IOException {
		
		return archive("catalog.xml", CATALOG);
	}

	private static byte[] archive(String catalogName, String catalog) throws IOException {
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		// Closing the zip stream writes its directory, so the bytes are taken only after the try
		// block.
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			
			zip.putNextEntry(new ZipEntry(catalogName));
			zip.write(catalog.getBytes());
			zip.putNextEntry(new ZipEntry("other.bin"));
			zip.write(new byte[] { 7, 7 });
			// This entry order is the one save is expected to keep.
			zip.putNextEntry(new ZipEntry("library.swf"));
			zip.write(MOVIE);
		}
		
		return out.toByteArray();
	}

	private static SwcFile open() throws IOException {
		
		return SwcFile.open(new ByteArrayInputStream(archive()));
	}

	private static SwcFile normalized() throws IOException {
		
		SwcFile swc = open();
		
		// readTags runs first so the ABC tags exist when normalizeCatalog adds the script for the
		// last one.
		swc.readTags();
		swc.normalizeCatalog();
		
		return swc;
	}

	/** Each script as "name [defs] [deps with types]", joined by "|" */
	private static String describe(SwcFile swc) {
		
		// The first bracket lists the getDependencies ids, which come out as the def ids, and the
		// second lists the getItems id and type, which are the dep entries, both as List.toString
		// prints them.
		return swc.getCatalog().getRoot().getLibraries().stream().map((CatalogLibrary s) -> s.getSymbolPath() + " "
				+ s.getDependencies().stream().map(d -> d.getId()).collect(Collectors.toList()) + " "
				+ s.getItems().stream().map(i -> i.getId() + " " + i.getType()).collect(Collectors.toList()))
				.collect(Collectors.joining("|"));
	}

	@Test
	void opensTheMovieThatTheCatalogNames() throws IOException {
		
		File file = file(archive());
		SwcFile fromFile = new SwcFile(file);
		
		for (SwcFile swc : new SwcFile[] { open(), fromFile }) {
			
			assertEquals(10, swc.getHeader().getSwfVersion());
			// The header size is the full movie length.
			assertEquals(MOVIE.length, swc.getHeader().getSize());
			assertEquals("library.swf", swc.getCatalog().getRoot().getPath());
			assertEquals("x/y/Y [x.y:Y:r] [AS3 n]|u/V [u:V] []", describe(swc));
			assertTrue(swc.isCatalogued());
		}
		
		assertEquals(file, fromFile.getFile());
	}

	@Test
	void normalizeAddsAScriptForTheLastAbcTag() throws IOException {
		
		// The new script comes first, and every existing script gains the dependency a:b of type
		// e.
		assertEquals(ADDED + "|x/y/Y [x.y:Y:r] [AS3 n, a:b e]|u/V [u:V] [a:b e]", describe(normalized()));
	}

	@Test
	void normalizeRenamesWhatTheTableKnows() throws IOException {
		
		// Only names in RenameMap change: x.y and Y become p.q and Q, and V becomes W, while
		// package u keeps its name; Y's def also loses its ":r" suffix.
		SymbolTable.getInstance().addPackage(new PackageEntry("x.y", true, new SymbolEntry("Y", true)));
		RenameMap.setName("x.y", "p.q");
		RenameMap.setName("Y", "Q");
		SymbolTable.getInstance().addPackage(new PackageEntry("u", false, new SymbolEntry("V", true)));
		RenameMap.setName("V", "W");
		ObfuscationSettings.setRenamingEnabled(true);
		
		try {
			
			assertEquals(ADDED + "|p/q/Q [p.q:Q] [AS3 n, a:b e]|u/W [u:W] [a:b e]", describe(normalized()));
		} finally {
			
			ObfuscationSettings.setRenamingEnabled(false);
		}
	}

	@Test
	void saveWritesTheMovieAnewAndTheCatalogAsItStands() throws Exception {
		
		SwcFile swc = normalized();
		File file = new File(this.dir, "b.swc");
		Map<String, byte[]> saved = new LinkedHashMap<>();
		
		assertTrue(swc.save(file.getPath()));
		
		try (ZipInputStream zip = new ZipInputStream(new FileInputStream(file))) {
			
			// A LinkedHashMap keeps the entry order for the check below.
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null; )
				saved.put(entry.getName(), zip.readAllBytes());
		}
		
		assertEquals(List.of("catalog.xml", "other.bin", "library.swf"), new ArrayList<>(saved.keySet()));
		assertArrayEquals(new byte[] { 7, 7 }, saved.get("other.bin"));
		
		byte[] swf = saved.get("library.swf");
		String catalog = new String(saved.get("catalog.xml"), StandardCharsets.UTF_8);
		
		// The movie is written anew with a 'C' signature, and the catalog digest is computed over
		// those saved bytes.
		assertEquals('C', swf[0]);
		assertTrue(catalog.contains("type=\"SHA-256\""), catalog);
		assertTrue(catalog.contains("value=\"" + HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(swf))), catalog);
		
		SwcFile again = new SwcFile(file);
		
		again.readTags();
		
		assertEquals(describe(swc), describe(again));
		// The two ABC tags and the end tag.
		assertEquals(3, again.getPool().getTags().size());
		assertEquals("a/b", ((DoAbcTag) again.getPool().getAbcTags().get(1)).getAbcName());
	}

	@Test
	void openRefusesAnArchiveWithNoReadableCatalog() throws Exception {
		
		// an unclosed catalog, then none at all
		for (String name : new String[] { "catalog.xml", "other.xml" }) {
			
			byte[] archive = archive(name, "<swc>");
			
			// Both an unclosed catalog.xml and an archive without one fail at open, not later.
			assertThrows(SwfFormatException.class, () -> SwcFile.open(new ByteArrayInputStream(archive)));
		}
	}

	@Test
	void saveFailsAndWritesNothingWhenTheMovieCannotBeWritten() throws Exception {
		
		// a font whose glyph holds a record of an unknown kind fails as it is encoded
		SwcFile swc = open();
		FontTag font = new FontTag(0);
		File file = new File(this.dir, "d.swc");
		
		// Same font body as ScalerTest uses for an unknown record kind, with the frame rect as its
		// bounds.
		font.setData(concat(new byte[] { 1, 0, 1, 0, 0, 1, 4 }, FRAME.toBytes()), false);
		swc.getPool().getTags().add(font);
		
		assertThrows(SwfFormatException.class, () -> swc.save(file.getPath()));
		// The movie fails before the archive file is created, so nothing is left behind.
		assertFalse(file.exists());
	}

	@Test
	void saveRefusesACatalogWithNoLibrary() throws Exception {
		
		// An archive whose catalog has no library cannot be opened, so such a catalog is put in.
		SwcFile swc = open();
		Field field = SwcFile.class.getDeclaredField("catalog");
		File file = new File(this.dir, "c.swc");
		
		field.setAccessible(true);
		field.set(swc, new CatalogXml("<swc/>".getBytes()));
		
		// A catalog with no library makes save return false rather than throw, and again no file
		// is written.
		assertFalse(swc.save(file.getPath()));
		assertFalse(file.exists());
	}
}
