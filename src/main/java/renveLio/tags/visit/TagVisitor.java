package renveLio.tags.visit;

/**
 * Visits a tag or a record, and scales what it knows of it.
 */
public interface TagVisitor {

	void scaleTag(Tag tag);
}
