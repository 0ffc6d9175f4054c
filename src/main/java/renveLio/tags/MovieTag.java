package renveLio.tags;

import java.util.List;

import renveLio.geom.PlaceObjectTag;

/**
 * A tag that holds placement records.
 */
public interface MovieTag {

	List<PlaceObjectTag> getPlaceObjects();
}
