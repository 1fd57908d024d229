package unnamed;

/**
 * Marks a store of cached entries, such as a MediaStore.
 */
public interface Storable {
}
