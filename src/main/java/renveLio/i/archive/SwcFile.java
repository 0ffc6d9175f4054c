/*
 * Wraps a zip archive that holds a catalog XML and a SWF. Loading finds the catalog entry, parses
 * it, and passes the entry named by the catalog root's path to the inherited SWF loader.
 * normalizeCatalog rewrites catalog ids and symbol paths through the symbol table's renames, then
 * prepends a library built from the last ABC tag. save re-encodes the SWF into memory, refreshes
 * the catalog digests from those bytes, and writes a new zip: the SWF and catalog entries are
 * replaced and every other entry is copied. Both methods read the catalog, so loading must have
 * succeeded first.
 */
package renveLio.i.archive;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import renveLio.as.renaming.RenameMap;
import renveLio.engine.errors.SwfFormatException;
import renveLio.engine.errors.WriteException;
import renveLio.io.InputStream2;
import renveLio.io.catalog.CatalogDependency;
import renveLio.io.catalog.CatalogDigest;
import renveLio.io.catalog.CatalogItem;
import renveLio.io.catalog.CatalogLibrary;
import renveLio.io.catalog.CatalogRoot;
import renveLio.io.catalog.CatalogXml;
import renveLio.swf.data.ObfuscationSettings;
import renveLio.symbols.table.PackageEntry;
import renveLio.symbols.table.SymbolEntry;
import renveLio.symbols.table.SymbolTable;
import renveLio.tags.DoAbcTag;

public final class SwcFile extends ZipArchive {

	/**
	 * Timestamp written into the library that normalizeCatalog inserts.
	 */
	private static final Date BUILD_DATE = generateDate();
	
	/**
	 * Only year, month and day are set on a calendar for the current instant in the default time
	 * zone. The hour, minutes, seconds and milliseconds therefore stay those of class loading, so
	 * the millisecond value differs between runs.
	 */
	private static Date generateDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, 2006);
		calendar.set(Calendar.MONTH, Calendar.SEPTEMBER);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		
		return calendar.getTime();
	}
	
	/**
	 * Parsed catalog. loadCatalog sets it, normalizeCatalog rewrites it in place, and save
	 * serializes it.
	 */
	private CatalogXml catalog;
	/**
	 * Name of the SWF entry, taken from the catalog root. save matches any entry whose name ends
	 * with it.
	 */
	private String swfPath;
	
	public SwcFile(File file) throws IOException, SwfFormatException {
		
		super(file);
		
		// loadCatalog reads the inherited entries map, so it can only run once the superclass
		// constructor has returned.
		loadCatalog();
	}
	
	/**
	 * Used by open for archives already buffered in memory.
	 */
	private SwcFile(InputStream2 stream) throws IOException, SwfFormatException {
		
		super(stream);
		
		loadCatalog();
	}
	
	/**
	 * The name match is case-insensitive and may fall anywhere in the name, so "doc/catalog.xml"
	 * qualifies. Only the first match in iteration order is read, and its bytes are buffered whole
	 * before parsing. SAX and parser-setup failures become SwfFormatException, as does an archive
	 * with no match. load then parses only the SWF header and leaves the tags unread.
	 */
	private void loadCatalog() throws IOException, SwfFormatException {
		
		try {
			
			for (Iterator<Entry<String, InputStream>> iterator = entries.entrySet().iterator(); iterator.hasNext(); ) {
				
				Entry<String, InputStream> entry;
				
                entry = iterator.next();

                if (entry.getKey().toUpperCase().indexOf("CATALOG.XML") != -1) {
                	
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096]; int b = 0; 
					
					while ((b = entry.getValue().read(buffer, 0, buffer.length)) != -1)
						out.write(buffer, 0, b);
					
					out.flush();
					
					catalog = new CatalogXml(out.toByteArray());
					
	                break;
                }
            }
			
		} catch (SAXException | ParserConfigurationException e) {
			
			throw new SwfFormatException("Invalid catalog: " + e.getMessage());
		}
		
		if (catalog == null)
			throw new SwfFormatException("No catalog in archive");
		
		swfPath = catalog.getRoot().getPath();

		// entries.get needs the exact path from the catalog, while save matches the SWF entry by
		// suffix.
		load(new InputStream2(entries.get(swfPath)));
	}
	
	public final CatalogXml getCatalog() {
		
		return catalog;
	}
	
	/**
	 * Changes only the catalog held in memory; nothing reaches disk until save.
	 */
	public final void normalizeCatalog() {
		
		List<CatalogLibrary> libraries;
		CatalogDependency dependency;
		CatalogItem item;
		SymbolEntry symbol;
		CatalogRoot root = catalog.getRoot();
		String packageName;
		String symbolName;
		PackageEntry group;
		String path;
		
		// A catalog without a root is left unchanged.
		if (root == null)
			return;
		
		// Ids and symbol paths are rewritten only when renaming is enabled; the ABC library step
		// below runs either way.
		if (ObfuscationSettings.isRenamingEnabled()) {
			
			libraries = root.getLibraries();
		
			for (CatalogLibrary library : libraries) {
				
				for (Iterator<CatalogDependency> it = library.getDependencies().iterator(); it.hasNext(); ) {
					
					dependency = it.next();
					
					dependency.setId(mapId(dependency.getId()));					
				}
				
				for (Iterator<CatalogItem> it = library.getItems().iterator(); it.hasNext(); ) {
					
					item = it.next();

					item.setId(mapId(item.getId()));
				}
				
				// The path is split into dotted package segments and a final symbol name, the form
				// passed to getPackage. For example, "a/b/C" gives package "a.b" and symbol "C".
				String[] names = library.getSymbolPath().split("/");
				
				symbolName = ""; packageName = "";
				
				// split drops trailing empty strings, so only a path made of slashes alone, such
				// as "/", yields no segments and is skipped. An empty path yields one empty
				// segment and is rewritten as empty.
				if (names.length == 0) {
					
					continue;
					
				} else if (names.length == 1) {
					
					symbolName = names[0];
					
				} else {
					
					symbolName = names[names.length - 1];
					
					packageName += names[0];
					
					for(int i = 1; i < names.length - 1; i++)
						packageName += ".".concat(names[i]);
				}
				
				// Names change only when both the package and the symbol are found, and each part
				// only if it is flagged as renamed. Otherwise the path is rebuilt from the
				// original segments.
				group = SymbolTable.getInstance().getPackage(packageName);
				
				if (group != null) {
					
					symbol = SymbolTable.getInstance().getPackage(packageName).getSymbol(symbolName);
					
					if (symbol != null) {
						
						symbolName = symbol.isRenamed() ? RenameMap.getName(symbol.getName()) : symbol.getName();
						
						packageName = group.isPackageRenamed() ? RenameMap.getName(group.getName()) : group.getName();
					}
				}
				
				// Dots go back to slashes. The separator is added only when both parts are
				// non-empty, so a top-level "C" stays "C" and does not become "/C".
				path = packageName.replace('.', '/');
				
				if (path.length() != 0 && symbolName.length() != 0)
					
					library.setSymbolPath(path + "/" + symbolName);
				else
					
					library.setSymbolPath(path + symbolName);
			}
		}
		
		// Builds a library for the last ABC tag in the pool and inserts it at the front. Each call
		// adds another such library.
		if (getPool().hasAbcTags()) {
			
			DoAbcTag tag = (DoAbcTag) getPool().getAbcTags().get(getPool().getAbcTags().size() - 1);

			CatalogLibrary library = new CatalogLibrary(tag.getAbcName(), Long.toString(BUILD_DATE.getTime()), "2986799304");
			
			// "pkg/Main" becomes "pkg:Main". Only the first two segments are kept, so "a/b/c"
			// becomes "a:b".
			String name = tag.getAbcName().contains("/") ? 
					tag.getAbcName().split("/")[0] + ":" + tag.getAbcName().split("/")[1] : tag.getAbcName();
					
			library.getDependencies().add(new CatalogDependency(name));
			
			library.getItems().add(new CatalogItem("AS3", "n"));
			library.getItems().add(new CatalogItem("Object", "i"));
			
			CatalogLibrary cur;
			
			// Every library already in the catalog gets an item for the new name. The new library
			// is inserted after this loop, so it does not receive one.
			for (Iterator<CatalogLibrary> it = catalog.getRoot().getLibraries().iterator(); it.hasNext(); ) {
				
				cur = it.next();
				
				cur.getItems().add(new CatalogItem(name, "e"));
			}
			
			catalog.getRoot().getLibraries().add(0, library);
		}
	}
	
	/**
	 * Ids with a colon are split: "p:Q" and "p:Q:r" give package "p" and symbol "Q". Any other id
	 * is looked up as a symbol in the empty package.
	 */
	private static String mapId(String id) {
		
		// The id is rebuilt as package:symbol, so a third part is dropped. "p:Q:r" returns "p:Q"
		// or its renamed form, and ":Q" has an empty package and returns just "Q".
		String packageName, symbolName;
		
		if (id.contains(":")) {
			
			packageName = id.split(":")[0]; 
			symbolName = id.split(":")[1];
		} else {
			
			packageName = ""; symbolName = id;
		}

		// Package and symbol names are replaced only when the symbol exists in that package.
		PackageEntry group = SymbolTable.getInstance().getPackage(packageName);
		
		if (group != null) {
			
			SymbolEntry symbol = group.getSymbol(symbolName);
			
			if (symbol != null) {
				
				if (symbol.isRenamed())
					symbolName = RenameMap.getName(symbol.getName());
				
				if (group.isPackageRenamed())
					packageName = RenameMap.getName(group.getName());
			}
		}
		
		return (packageName.length() > 0 ? packageName + ":" : "") + symbolName;
	}
	
	/**
	 * Sets each digest's value to the lowercase hex of a hash of data, two characters per byte:
	 * 0x0A gives "0a" and -1 gives "ff". An empty type is first set to SHA-256. A type the
	 * platform does not know leaves that digest's value as it was.
	 */
	private static void updateDigests(CatalogDigest[] digests, byte[] data) {
		
		for (int i = 0; i < digests.length; i++) {
			
			if (digests[i].getType().length() == 0)
				digests[i].setType("SHA-256");
			
			try {
				
				MessageDigest mda = MessageDigest.getInstance(digests[i].getType());
				byte[] bytes = mda.digest(data);
				
				StringBuffer buf = new StringBuffer(bytes.length * 3);
				String str;
				
				for (int j = 0; j < bytes.length; j++) {
					
					// Masking turns the signed byte into 0..255 before formatting.
					str = Integer.toHexString(bytes[j] & 0xFF);
					
					if(str.length() == 1)
						buf.append("0");
					
					buf.append(str);
				}
				
				digests[i].setValue(buf.toString());
				
			} catch (NoSuchAlgorithmException e) {
			}
		}
	}
	
	/**
	 * Each archive entry is written under its own name. The SWF entry gets the freshly encoded
	 * bytes and the catalog entry is serialized from memory. Every other entry's stream is copied
	 * to its end, and each original stream is closed after its turn. Checked exceptions escape
	 * unchecked through sneakyThrow.
	 */
	@Override
	public final boolean save(String fileName) {
		
		try {
			
			// Without a root there are no digests to refresh, so nothing is written and false is
			// returned.
			if (catalog.getRoot() == null)
				return false;
			
			
			ZipOutputStream output;
			Entry<String, InputStream> entry;
			ByteArrayOutputStream swf = new ByteArrayOutputStream();
			
			try {
				
				// write() can raise WriteException without declaring it
				if (false)
					throw (WriteException) null;
				
				// Errors here reach the caller before anything is written.
				write(swf);
				
			} catch (WriteException e) {
				
				throw e;
			} catch (SwfFormatException e) {
				
				throw e;
			}
			
			// The digests must come from the final SWF bytes and be set before the catalog is
			// serialized below.
			updateDigests(catalog.getRoot().getDigests(), swf.toByteArray());
			
			output = new ZipOutputStream(new FileOutputStream(new File(fileName)));

			try {
				
				output.setLevel(Deflater.BEST_COMPRESSION);
				
				for (Iterator<Entry<String, InputStream>> iterator = entries.entrySet().iterator(); iterator.hasNext();) {
					
	                entry = iterator.next();
	                
	                output.putNextEntry(new ZipEntry(entry.getKey()));

	                byte[] buffer;
	                int b;
	                InputStream2 stream;
					
	                // The SWF suffix test runs before the catalog test, so an entry matching both
	                // gets the SWF bytes.
	                if (entry.getKey().endsWith(swfPath)) {
	                	
	                	stream = new InputStream2(swf.toByteArray());
	                	
	            		buffer = new byte[4096]; b = 0;
	            		
	            		while ((b = stream.read(buffer, 0, buffer.length)) > 0)
	            			output.write(buffer, 0, b);
	            		
	            		stream.close();
	                	
	                } else if (catalog != null && entry.getKey().toUpperCase().endsWith("CATALOG.XML"))
						
						catalog.writeTo(output);
	                else {
	                	
	                	buffer = new byte[4096]; b = 0;
	                	
	                	while ((b = entry.getValue().read(buffer)) != -1)
	                		
	                		output.write(buffer, 0, b);
	                }
					
					entry.getValue().close();
				}
				
				output.finish();
			} catch (IOException e) {
				
				throw e;
			} finally {
			
				// Runs after an IOException too, closing the underlying file stream.
				output.close();
			}
			
			return true;
			
		} catch (Throwable thrown) {
			
			throw sneakyThrow(thrown);
		}
	}
	
	@Override
	public final boolean isCatalogued() {

		return true;
	}
	
	@Override
	public final boolean isModified() {
		
		return false;
	}
	
	/**
	 * Reads the whole stream into memory and closes it before parsing, so the archive no longer
	 * needs the caller's stream.
	 */
	public static SwcFile open(InputStream input) throws IOException, SwfFormatException {
		
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024]; int b = 0;
		
		while ((b = input.read(buffer)) != -1)
			stream.write(buffer, 0, b);
		
		input.close();
		
		return new SwcFile(new InputStream2(new ByteArrayInputStream(stream.toByteArray())));
	}
	
	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		
		// T is inferred as an unchecked type at each call, so the compiler accepts throwing a
		// checked exception here. The RuntimeException return type lets callers write "throw
		// sneakyThrow(...)", although the method never returns normally.
		throw (T) thrown;
	}
}
