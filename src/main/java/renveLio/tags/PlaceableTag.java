package renveLio.tags;

/**
 * Code 105: a placement whose record also holds a colour transform, filters and a blend mode (the
 * record reads them when its parent is a PlaceableTag).
 */
public class PlaceableTag extends PlaceObjectTag {

	public PlaceableTag(int length) {
		
		super(105, length);
	}
}
