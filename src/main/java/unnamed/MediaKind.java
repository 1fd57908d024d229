package unnamed;

/**
 * Marks the type of a MediaItem.
 */
public interface MediaKind {
}
