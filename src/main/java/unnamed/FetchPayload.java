package unnamed;

/**
 * Marks what a FetchRequest carries.
 */
public interface FetchPayload {
}
