package renveLio.tags.visit;

/**
 * What a TagVisitor takes: a tag or a record that a scaler visits.
 */
public interface Tag {
}
