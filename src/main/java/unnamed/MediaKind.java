package unnamed;

/**
 * Marks the type of a MediaItem2.
 */
public interface MediaKind {
}
