package renveLio.i.archive;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import renveLio.io.InputStream2;

/**
 * A zip archive held in memory. A subclass loads its movie from one of the entries.
 */
public abstract class ZipArchive extends SwfFile {

	/** Every entry by name, in archive order, its bytes in a ByteArrayInputStream */
	protected Map<String, InputStream> entries = new LinkedHashMap<String, InputStream>();

	protected ZipArchive(File file) throws IOException {
		
		this(new InputStream2(new FileInputStream(file)));
		
		this.file = file;
	}

	protected ZipArchive(InputStream2 stream) throws IOException {
		
		ZipInputStream zip = new ZipInputStream(stream);
		
		try {
			
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null; )
				this.entries.put(entry.getName(), new ByteArrayInputStream(zip.readAllBytes()));
		} finally {
			
			zip.close();
		}
	}
}
