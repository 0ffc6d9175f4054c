package renveLio.tags;

import renveLio.swf.data.ConstantPool;

/**
 * Code 72, an ABC block with no header, kept as read; there is nothing to resolve.
 */
public class DoActionTag extends AbcTag {

	public DoActionTag(int length) {
		
		super(72, length);
	}

	@Override
	public void resolve(ConstantPool pool) {
	}
}
