package renveLio.tags;

/**
 * Code 86, the scene and frame labels, its body kept as read.
 */
public class SceneLabelsTag extends Tag {

	public SceneLabelsTag(int length) {
		
		super(86, length);
	}
}
