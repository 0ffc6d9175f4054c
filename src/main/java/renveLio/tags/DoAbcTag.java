package renveLio.tags;

import renveLio.io.InputStream2;
import renveLio.swf.data.ConstantPool;

/**
 * Code 82: UI32 flags, STRING name, then the ABC block; the body is kept as read.
 */
public class DoAbcTag extends AbcTag {

	private String abcName;

	public DoAbcTag(int length) {
		
		super(82, length);
	}

	@Override
	protected void read(InputStream2 in) {
		
		in.readUI32();
		this.abcName = in.readString();
	}

	/**
	 * Reads the flags and the name.
	 */
	@Override
	public void resolve(ConstantPool pool) {
		
		decode(pool);
	}

	public String getAbcName() {
		
		decode(null);
		return this.abcName;
	}
}
