/*
 * Reads and writes SWF movies through a shared ConstantPool. Loading parses only the header:
 * parseHeader checks the signature, switches the reader to the matching decompression, and reads
 * frame size, rate and count. It then scans the tags for flags, background colour and protection,
 * and rewinds so the stored reader sits at the first tag. readTags or readAllTags must then run to
 * fill the pool's tag list and indexes; readAllTags also links character definitions to their
 * placers and referrers. write re-encodes every pooled tag and emits a zlib-compressed file with
 * the "CWS" signature.
 */
package renveLio.i.archive;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import renveLio.engine.errors.ReadException;
import renveLio.engine.errors.SwfFormatException;
import renveLio.factory.tags.TagFactory;
import renveLio.io.InputStream2;
import renveLio.swf.data.ClassInfo;
import renveLio.swf.data.ConstantPool;
import renveLio.swf.data.SwfHeader;
import renveLio.tags.AbcTag;
import renveLio.tags.SceneLabelsTag;
import renveLio.tags.Container;
import renveLio.tags.PlaceRefTag;
import renveLio.tags.CharacterDef;
import renveLio.tags.DoAbcTag;
import renveLio.tags.DoActionTag;
import renveLio.tags.EndTag;
import renveLio.tags.ExportTag;
import renveLio.tags.ReflectTag;
import renveLio.tags.PlaceObjectTag;
import renveLio.tags.ReferencingTag;
import renveLio.tags.Tag;
import renveLio.tags.ActionTag;
import renveLio.tags.SymbolTag;
import renveLio.tags.DefineSoundTag;
import renveLio.tags.ProtectTag;
import renveLio.tags.BackgroundColorTag;
import renveLio.tags.DefineBitsTag;
import renveLio.tags.SymbolClassTag;
import renveLio.tags.UnknownTag;
import renveLio.util.ByteCodec;

public class SwfFile {

	/**
	 * Set only by the File constructor and left null for streams. Read errors carry it.
	 */
	protected File file;
	private ConstantPool pool;
	/**
	 * load leaves this positioned at the first tag, and the read methods consume it from there.
	 */
	private InputStream2 reader;
	
	public SwfFile(File file) throws IOException, SwfFormatException {
		
		this.file = file;
		
		load(new InputStream2(new FileInputStream(file)));
	}
	
	/**
	 * Leaves pool and reader null until a subclass calls load.
	 */
	protected SwfFile() { }

	private SwfFile(InputStream2 reader) throws IOException, SwfFormatException {
		
		load(reader);
	}
	
	/**
	 * Buffers the whole stream in memory, closes it through try-with-resources, and parses the
	 * header from the copy. Any failure, checked or not, is rethrown unchecked.
	 */
	public static SwfFile fromStream(InputStream stream) {
		
	    try (stream) {
	    	
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024]; int b = 0;
			
			while ((b = stream.read(buffer)) != -1)
				out.write(buffer, 0, b);
			
			return new SwfFile(new InputStream2(new ByteArrayInputStream(out.toByteArray())));
		} catch (Throwable thrown) {
			
			throw sneakyThrow(thrown);
		}
	}
	
	/**
	 * The target version starts as the source version, so write keeps the same version byte unless
	 * it is changed elsewhere.
	 */
	protected final void load(InputStream2 input) throws IOException, SwfFormatException {
		
		pool = new ConstantPool(parseHeader(input));
		pool.setTargetVersion(pool.getSwfHeader().getSwfVersion());
		
		input.setVersion(pool.getSwfHeader().getSwfVersion());
		
		reader = input;
	}

	public final SwfHeader getHeader() {
		return pool.getSwfHeader();
	}
	
	public static SwfHeader readHeader(File file) throws IOException, SwfFormatException {
		
		return parseHeader(new InputStream2(new FileInputStream(file)));
	}
	
	/**
	 * Signature, version and size are read uncompressed; the rest depends on the signature. 'C'
	 * goes through inflate, 'Z' through decompressLzma, and 'F' is read as is. Only the first
	 * signature byte is checked; the next two are skipped unread.
	 */
	private static SwfHeader parseHeader(InputStream2 in) throws IOException, SwfFormatException {

		SwfHeader header = new SwfHeader();
		int code, type, length;
		boolean longTag;
		ReflectTag tag;
		BackgroundColorTag bg;
		char signature;
		
		signature = (char) in.read();
		in.skip(2);
		
		if (signature != 'C' && signature != 'F' && signature != 'Z')
			throw new SwfFormatException("This is not a SWF file");
		
		header.setSwfVersion((byte) in.read());
		
		in.setVersion(header.getSwfVersion());
		
		header.setSize(in.readUI32());
		header.setSignature(signature);
				
		switch(header.getSignature()) {
		case 'C': in.inflate(header); break;
		case 'Z': in.decompressLzma(header); break;
		}
		
		header.setFrameSize(in.readRect());
		
		// read frame rate
		in.read(header.getFrameRate(), 0, 2);
		header.setFrameCount(in.readUI16());
		
		// Marking with the full remaining length lets reset return here after the scan, so the
		// scan consumes no tags.
		in.mark(in.available());
		
		while (true) {
			
			// The type is in the top ten bits and the length in the low six; a length of 0x3F
			// means a 32-bit length follows. For example, 0x1043 gives type 0x41 with length 3,
			// while 0x12BF gives type 0x4A with its length read from the next four bytes.
			code = in.readUI16();
			type = code >>> 6;
			
			if ((length = (code & 0x3F)) == 0x3F) {
			
				longTag = true;
				length = (int) in.readUI32();
			} else
				longTag = false;
			
			// Type 0 ends the scan. Its header has already been consumed, but reset undoes that.
			if (type == 0) break;
			
			// Only the two types decoded here are length-checked; other tags are skipped without a
			// check.
			if ((type == 0x45 || type == 0x09) && !isValidLength(in, length))
				throw new SwfFormatException("Invalid tag length");
			
			if (type == 0x45) {
				
				tag = new ReflectTag(length);
				tag.setData(in.readBytes(length), longTag);
				tag.decode(null);
				
				header.setFlags(tag.getFlags());
				
				tag.dispose();
				
			} else if (type == 0xFF) {
				
				// The scan stops at the first 0xFF tag, so tags after it do not update the header.
				header.setProtected(true); break;
			} else if (type == 0x09) {
				
				bg = new BackgroundColorTag(length);
				bg.setData(in.readBytes(length), longTag);
				bg.decode(null);
				
				header.setBackgroundColor(bg.getColor());

			} else 
				in.skip(length);
		}
		
		in.reset();
		
		return header;
	}

	/**
	 * Appends the tag and registers it in the pool's indexes by code; tags that are UnknownTag
	 * skip the switch. Returns the frame number plus one for a code-1 tag. The code-43 branch
	 * files placements under the frame number passed in.
	 */
	private int addTag(Tag tag, int frameNumber) {
		
		pool.getTags().add(tag);
		
		if (!(tag instanceof UnknownTag))
			switch (tag.getCode()) {
			// The first-frame index is the list size just after appending, i.e. the position past
			// that tag. If it is the fifth tag added, the index is 5.
			case 1: if (pool.getFirstFrameIndex() == -1) pool.setFirstFrameIndex(pool.getTags().size()); frameNumber++; break;
			case 72:
			case 82: pool.getAbcTags().add((AbcTag) tag); break;
			case 69: 
				
				tag.decode(pool);
				pool.setReflectTag((ReflectTag) tag);
				
				pool.getSwfHeader().setFlags(pool.getReflectTag().getFlags());
				
				break;
			case 76: 
				
				tag.decode(pool);
				
				SymbolClassTag symbolTag = (SymbolClassTag) tag;
				
				for (int i = 0; i < symbolTag.getIds().length; i++) {
					
					pool.getSymbolMap().put(symbolTag.getIds()[i], symbolTag.getNames()[i]);
					
					// Id 0 names the main class.
					if (symbolTag.getIds()[i] == 0)
						pool.setMainClass(symbolTag.getNames()[i]);
				}
				
				pool.getSymbolClassTags().add((SymbolClassTag) tag);
				
				break;
			case 41: 
				
				tag.decode(pool);
				pool.setSymbolTag((SymbolTag) tag);
				
				break;
			case 86: 
				
				tag.decode(pool);
				pool.setSceneLabels((SceneLabelsTag) tag);
				
				break;
			case 43: 
				
				tag.decode(pool);
				pool.addPlaceObject(frameNumber, (PlaceObjectTag) tag);
				
				break;
			case 56: 
				
				tag.decode(pool);
				pool.getExports().add((ExportTag) tag);
				
				break;
			case 39: 
				
				tag.decode(pool);
				pool.getSprites().add((Container) tag);
				
				break;
			}
		
		// Any CharacterDef is indexed by id, including types the switch skips. A repeated id keeps
		// the later tag.
		if (tag instanceof CharacterDef)
			pool.getCharacters().put(((CharacterDef) tag).getCharacterId(), (CharacterDef) tag);
		
		return frameNumber;
	}
	
	/**
	 * Unlike save, this declares IOException instead of rethrowing it unchecked.
	 */
	public final boolean saveAs(File newFile) throws IOException {
		
		try (OutputStream output = new BufferedOutputStream(new FileOutputStream(newFile))) {
			return write(output);
		}
	}
	
	public boolean save(String newFile) {
		
		try (OutputStream output = new BufferedOutputStream(new FileOutputStream(newFile))) {
			
			return write(output);
		} catch (Throwable thrown) {

			throw sneakyThrow(thrown);
		}
	}
	
	/**
	 * Tags are encoded first so that their data lengths are known. The first 8 bytes (signature,
	 * version and total uncompressed length) go out directly, and everything after passes through
	 * a deflater. The 12 covers those 8 bytes plus 2 for frame rate and 2 for frame count, so a
	 * 9-byte frame rect and 100 bytes of tag data give 121. Closing the deflating wrapper finishes
	 * compression and closes the given output.
	 */
	final boolean write(OutputStream output) throws IOException {
		
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		
		byte[] body;
		long length;

		byte[] data = pool.getSwfHeader().getFrameSize().toBytes();

		try {
			
			buffer.write(new byte[] {
					(byte) 'C', 
					(byte) 'W', 
					(byte) 'S', 
					(byte) pool.getTargetVersion()
				});
			
			// file length
			length = 12 + data.length;
			
			for (Tag tag : pool.getTags()) {
				
				tag.encode(pool);
				
				length += tag.getData().length;
			}
			
			buffer.write(ByteCodec.intToBytes((int) length), 0, 4);
			
			buffer.flush();
			
			body = buffer.toByteArray();
			
		} finally {
			
			buffer.close();
		}
		
		output.write(body, 0, body.length); 

		output = new BufferedOutputStream(
				new DeflaterOutputStream(output, new Deflater(Deflater.BEST_COMPRESSION), 8192));
		
		try {
			
			output.write(data);
			
			// write frame rate
			output.write(pool.getSwfHeader().getFrameRate(), 0, 2);
			
			// write frame count
			output.write(ByteCodec.encodeShort((short) pool.getSwfHeader().getFrameCount()), 0, 2);
			
			for (Tag tag : pool.getTags())
				output.write(tag.getData(), 0, tag.getData().length);
			
			output.flush();
			
		} finally  {
			
			output.close();
		}
		
		return true;
	}

	public final File getFile() {
		return file;
	}
	
	public final ConstantPool getPool() {
		
		return pool;
	}
	
	public boolean isCatalogued() {
		
		return false;
	}

	/**
	 * A lighter pass: only five tag types get their own classes and the rest become UnknownTag.
	 * Frame numbers are not tracked, since 0 is passed and the result dropped. A ReadException
	 * ends the loop with the file attached and is not rethrown, so the tags read so far are kept
	 * and the ABC tags collected are still resolved. definitions is not built here.
	 */
	public final void readTags() {
		
		 int code, type, length; Tag tag;
		 boolean longTag;

		try {
			
			// the reader raises ReadException without declaring it
			if (false)
				throw (ReadException) null;
			
			while (true) {

				code = reader.readUI16();
				type = code >>> 6;
				length = code & 0x3F;

				// extract length
				if (length == 0x3F) {

					length = (int) reader.readUI32();

					longTag = true;
				} else
					longTag = false;

				if (type == 0) {

					pool.getTags().add(new EndTag());

					break;
				}

				// Unlike a ReadException, an invalid length escapes this method.
				if (!isValidLength(reader, length))
					throw sneakyThrow(new SwfFormatException("Invalid tag length"));

				switch (type) {
				
				case 41: tag = new SymbolTag(length); break;
				case 69: tag = new ReflectTag(length); break;
				case 72: tag = new DoActionTag(length); break;
				case 82: tag = new DoAbcTag(length); break;
				case 255: tag = new ProtectTag(length); break;
				default: tag = new UnknownTag(type, length);
				}
				
				tag.setData(reader.readBytes(
						tag.getLength()), longTag);
				
				addTag(tag, 0);
			}
			
		} catch(ReadException e) {
			
			e.setFile(file);
		}
		
		for (AbcTag abcTag : pool.getAbcTags())
			
			if (abcTag != null)
				abcTag.resolve(pool);
	}

	/**
	 * The full pass: TagFactory picks the class for each type, frame numbers start at 1 and
	 * advance through addTag, and a ReadException is rethrown with the file attached. After the
	 * end tag, linkTags builds the definitions map and the ABC tags are resolved against the
	 * filled pool. Any failure is rethrown unchecked.
	 */
	public final void readAllTags() {
		
		try {
			
			int code, type, length, frameNumber = 1; Tag tag;
			boolean longTag;
			
			// linkTags writes into this map, so it must exist before linking.
			pool.setDefinitions(new HashMap<>(50));
			
			pool.setTargetVersion(pool.getSwfHeader().getSwfVersion());
			
			reader.setVersion(pool.getSwfHeader().getSwfVersion());
			
			try {
				
				// the reader raises ReadException without declaring it
				if (false)
					throw (ReadException) null;
				
				while (true) {

					// read tag header
					code = reader.readUI16();
					type = code >>> 6;
					length = (code & 0x3F);

					// extract length
					if (length == 0x3F) {

						length = (int) reader.readUI32();

						longTag = true;
					} else
						longTag = false;

					if (type == 0) {

						pool.getTags().add(new EndTag());

						break;
					}
					
					if (!isValidLength(reader, length))
						throw new SwfFormatException("Invalid tag length");
					
					// The length already read is passed in, and getLength then decides how many
					// bytes are taken for the tag's data.
					tag = TagFactory.create(type, length);
					tag.setData(reader.readBytes(tag.getLength()), longTag);
		
					frameNumber = addTag(tag, frameNumber);
				}

			} catch (ReadException e) {

				e.setFile(file);
				throw e;
			}

			linkTags();

			for (AbcTag actionTag : pool.getAbcTags())

				if (actionTag != null)
					actionTag.resolve(pool);
			
		} catch (Throwable thrown) {
			
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Makes three passes over all tags: one ClassInfo per character id, then the placers of each
	 * placed id, then references per referenced id. Ids with no definition in the pool are ignored
	 * throughout. The referrer id recorded depends on the tag's kind, tested in the order below,
	 * so a tag matching several kinds takes the first branch.
	 */
	private void linkTags() {

		for (Tag tag : pool.getTags())

			if (tag instanceof CharacterDef) {

				pool.definitions.put(((CharacterDef) tag).getCharacterId(), new ClassInfo((CharacterDef) tag));
			}

		// look for placers
		for (Tag tag : pool.getTags())

			if (tag instanceof PlaceRefTag) {

				PlaceRefTag placeTag = (PlaceRefTag) tag;
				int id = placeTag.getPlacedId();

				if (pool.definitions.containsKey(id))

					pool.definitions.get(id).placers.add(placeTag);
			}

		// look for tags referring to other characters
		int[] refs;

		for (Tag tag : pool.getTags()) {

			if (tag instanceof ReferencingTag) {

				ReferencingTag rTag = (ReferencingTag) tag;

				// A null reference array aborts linking with NullPointerException; an empty one is
				// skipped.
				if ((refs = rTag.getReferences()) == null)

					throw new NullPointerException();

				if (refs.length == 0)
					continue;

				// these tag types are recorded with referrer id 0
				if (tag instanceof ActionTag
						|| tag instanceof DefineBitsTag
						|| tag instanceof DefineSoundTag) {

					for (int i = 0; i < refs.length; i++)

						if (pool.definitions.containsKey(refs[i])) {

							pool.definitions.get(refs[i]).references.add(rTag);

							pool.definitions.get(refs[i]).referrerIds.add(0);
						}

				} else if (tag instanceof Container) {

					ReferencingTag instanced;

					// A container records its own id as referrer for its direct references. Only
					// its referencing child tags are added to the references lists, without
					// referrer ids.
					Container container = (Container) tag;

					for (int i = 0; i < refs.length; i++)

						if (pool.definitions.containsKey(refs[i])) {

							pool.definitions.get(refs[i]).referrerIds.add(
									container.getCharacterId());
						}

					for (Tag cTag : container.getChildTags()) {

						if (cTag instanceof ReferencingTag) {

							instanced = (ReferencingTag) cTag;

							refs = instanced.getReferences();

							for (int i = 0; i < refs.length; i++)

								if (pool.definitions.containsKey(refs[i]))

									pool.definitions.get(refs[i]).references.add(instanced);
						}
					}

				} else if (tag instanceof CharacterDef) {

					CharacterDef compoundTag = (CharacterDef) tag;

					for (int i = 0; i < refs.length; i++)

						if (pool.definitions.containsKey(refs[i])) {

							pool.definitions.get(refs[i]).references.add(rTag);

							pool.definitions.get(refs[i]).referrerIds.add(compoundTag.getCharacterId());
						}
				} else if (tag instanceof PlaceRefTag) {

					PlaceRefTag placeTag = (PlaceRefTag) tag;

					for (int i = 0; i < refs.length; i++)

						if (pool.definitions.containsKey(refs[i])) {

							pool.definitions.get(refs[i]).references.add(rTag);

							pool.definitions.get(refs[i]).referrerIds.add(placeTag.getPlacedId());
						}
				} else {
					
					// any other referencing tag
					for (int i = 0; i < refs.length; i++)

						if (pool.definitions.containsKey(refs[i])) {

							pool.definitions.get(refs[i]).references.add(rTag);
							pool.definitions.get(refs[i]).referrerIds.add(-1);
						}
				}
			}
		}
	}
	
	public boolean isModified() {

		return false;
	}
	
	/**
	 * Returns "major.minor" from the pool's version info, or an empty string when none is set.
	 */
	public final String getVersion() {
		
		if (pool.getVersionInfo() == null)
			
			return "";
		else
			
			return pool.getVersionInfo().getMajorVersion() + "." + 
				pool.getVersionInfo().getMinorVersion();
	}
	
	/**
	 * A negative value arises when a 32-bit length above Integer.MAX_VALUE is cast to int;
	 * 0x80000000 becomes -2147483648. That case and a length past the remaining bytes are both
	 * rejected.
	 */
	private static boolean isValidLength(InputStream2 in, int length) {
		
		return length >= 0 && length <= in.available();
	}
	
	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		
		// T is inferred as an unchecked type at each call, so checked exceptions pass without
		// being declared. Callers write "throw sneakyThrow(...)" so the compiler sees the path
		// end.
		throw (T) thrown;
	}
	
}
