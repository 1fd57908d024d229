package unnamed;

/**
 * Marks an entry opened or found in a MediaStore.
 */
public interface StoreEntry {
}
