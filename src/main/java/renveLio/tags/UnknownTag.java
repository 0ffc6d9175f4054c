package renveLio.tags;

/**
 * A tag of a code without its own class, its body kept as read.
 */
public class UnknownTag extends Tag {

	public UnknownTag(int type, int length) {
		
		super(type, length);
	}
}
