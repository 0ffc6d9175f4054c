package renveLio.tags;

import java.io.ByteArrayOutputStream;

import renveLio.io.InputStream2;
import renveLio.swf.data.ConstantPool;
import renveLio.util.ByteCodec;

/**
 * A tag of a movie: its code, its body, and the whole tag with its header once encoded. A class
 * that reads fields reads them in read() on the first decode and writes them back in write().
 */
public class Tag implements renveLio.tags.visit.Tag {

	private final int code;
	private int length;
	private byte[] body;
	private boolean longTag;
	private boolean decoded;
	private byte[] data;

	public Tag(int code, int length) {
		
		this.code = code;
		this.length = length;
	}

	public final int getCode() {
		
		return this.code;
	}

	public final int getLength() {
		
		return this.length;
	}

	public void setData(byte[] body, boolean longTag) {
		
		this.body = body;
		this.longTag = longTag;
		this.decoded = false;
		this.data = null;
	}

	/**
	 * Reads the body once. Getters of the classes that read fields call it with no pool.
	 */
	public void decode(ConstantPool pool) {
		
		if (!this.decoded && this.body != null) {
			
			this.decoded = true;
			read(new InputStream2(this.body));
		}
	}

	/**
	 * Reads the fields of the body; a tag with nothing to read keeps its body as it is.
	 */
	protected void read(InputStream2 in) {
	}

	/**
	 * The body to write: the one read, unless the class writes its fields anew.
	 */
	protected byte[] write(ConstantPool pool) {
		
		return this.body;
	}

	/**
	 * Builds the whole tag: UI16 code and length, or code, 0x3F and a UI32 length for a long tag.
	 */
	public void encode(ConstantPool pool) {
		
		decode(pool);
		
		byte[] bytes = write(pool);
		ByteArrayOutputStream out = new ByteArrayOutputStream(bytes.length + 6);
		
		this.length = bytes.length;
		
		if (this.longTag || this.length >= 0x3F) {
			
			out.writeBytes(ByteCodec.encodeShort((short) (this.code << 6 | 0x3F)));
			out.writeBytes(ByteCodec.intToBytes(this.length));
		} else
			out.writeBytes(ByteCodec.encodeShort((short) (this.code << 6 | this.length)));
		
		out.writeBytes(bytes);
		
		this.data = out.toByteArray();
	}

	public final byte[] getData() {
		
		return this.data;
	}

	/**
	 * Drops the body and the encoded tag.
	 */
	public void dispose() {
		
		this.body = null;
		this.data = null;
	}
}
