package unnamed;

/**
 * Marks the key of an entry in a MediaStore.
 */
public interface CacheKey {
}
