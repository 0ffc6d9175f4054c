/*
 * Reads the movie or archive named by the first argument, prints its header fields and how many
 * tags of each class it holds, then passes every tag to a character scaler and text tags also to a
 * text scaler, and saves the result to the second argument. Exits with 2 when the argument count
 * is wrong and with 1 when reading fails.
 */
import java.io.File;
import java.util.Map;
import java.util.TreeMap;

import renveLio.i.archive.SwcFile;
import renveLio.i.archive.SwfFile;
import renveLio.k.scale.CharacterScaler;
import renveLio.k.scale.TextScaler;
import renveLio.swf.data.SwfHeader;
import renveLio.tags.Tag;
import renveLio.tags.TextTag;

/**
 * Opens a movie (.swf) or an archive (.swc), prints its header and its tags, scales its
 * characters and saves it. Run after the build:
 * java -cp "target/classes:target/lib/*" example/Example.java IN OUT SCALE
 */
public class Example {

	public static void main(String[] args) {
		
		if (args.length != 3) {
			
			System.err.println("usage: Example IN OUT SCALE");
			System.exit(2);
		}
		
		File in = new File(args[0]);
		// A non-integer scale throws NumberFormatException here, before any file is opened.
		int scale = Integer.parseInt(args[2]);
		SwfFile movie;
		
		try {
			
			// The extension check ignores case, so "LIB.SWC" is opened as an archive and every
			// other name as a plain movie.
			movie = in.getName().toLowerCase().endsWith(".swc") ? new SwcFile(in) : new SwfFile(in);
			movie.readAllTags();
		} catch (Exception e) {
			
			System.err.println("cannot read " + in + ": " + e);
			System.exit(1);
			// System.exit never returns, but the compiler needs this return to treat movie as
			// assigned below.
			return;
		}
		
		SwfHeader header = movie.getHeader();
		// Byte 1 is the whole part and byte 0 the fraction: bytes {0x80, 24} print 24 + 128/256 =
		// 24.5.
		System.out.println("version " + header.getSwfVersion() + ", frame size " + header.getFrameSize()
				+ ", frame rate " + ((header.getFrameRate()[1] & 0xFF) + (header.getFrameRate()[0] & 0xFF) / 256f)
				+ ", frames " + header.getFrameCount());
		
		// TreeMap prints the counts sorted by class name.
		Map<String, Integer> counts = new TreeMap<>();
		
		for (Tag tag : movie.getPool().getTags())
			counts.merge(tag.getClass().getSimpleName(), 1, Integer::sum);
		
		counts.forEach((name, count) -> System.out.println(count + " " + name));
		
		CharacterScaler characterScaler = new CharacterScaler(movie.getPool(), scale, false);
		TextScaler textScaler = new TextScaler(scale);
		
		for (Tag tag : movie.getPool().getTags()) {
			
			characterScaler.scaleTag(tag);
			
			if (tag instanceof TextTag)
				textScaler.scaleTag(tag);
		}
		
		if (movie instanceof SwcFile)
			((SwcFile) movie).normalizeCatalog();
		
		movie.save(args[1]);
		// File.length gives 0 when nothing exists at that path.
		System.out.println("wrote " + args[1] + " (" + new File(args[1]).length() + " bytes)");
	}
}
