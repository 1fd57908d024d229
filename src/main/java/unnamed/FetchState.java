package unnamed;

/**
 * Marks the per-fetch state a FetchStrategy creates.
 */
public interface FetchState {
}
