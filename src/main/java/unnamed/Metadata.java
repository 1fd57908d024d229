package unnamed;

/**
 * Marks the descriptive information of a MediaItem.
 */
public interface Metadata {
}
