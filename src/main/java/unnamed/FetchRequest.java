package unnamed;

/**
 * Marks a request that a FetchStrategy creates its state from.
 */
public interface FetchRequest<T> {
}
