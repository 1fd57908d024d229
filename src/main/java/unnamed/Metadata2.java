package unnamed;

/**
 * Marks the descriptive information of a MediaItem2.
 */
public interface Metadata2 {
}
