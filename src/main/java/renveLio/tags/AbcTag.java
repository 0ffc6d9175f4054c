package renveLio.tags;

import renveLio.swf.data.ConstantPool;

/**
 * A tag that holds an ABC block, resolved once every tag of the movie is read.
 */
public abstract class AbcTag extends Tag {

	protected AbcTag(int code, int length) {
		
		super(code, length);
	}

	public abstract void resolve(ConstantPool pool);
}
