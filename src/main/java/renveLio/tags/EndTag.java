package renveLio.tags;

/**
 * Code 0, the end of a tag list: an empty body, so it encodes as two 0 bytes.
 */
public class EndTag extends Tag {

	public EndTag() {
		
		super(0, 0);
		setData(new byte[0], false);
	}
}
