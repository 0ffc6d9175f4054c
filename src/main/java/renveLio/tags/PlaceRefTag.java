package renveLio.tags;

/**
 * A tag that places a character.
 */
public interface PlaceRefTag extends ReferencingTag {

	int getPlacedId();
}
