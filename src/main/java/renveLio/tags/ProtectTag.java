package renveLio.tags;

/**
 * Code 255, which marks the movie protected, its body kept as read.
 */
public class ProtectTag extends Tag {

	public ProtectTag(int length) {
		
		super(255, length);
	}
}
