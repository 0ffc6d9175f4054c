package renveLio.tags;

/**
 * A tag that names other characters by id.
 */
public interface ReferencingTag {

	int[] getReferences();
}
