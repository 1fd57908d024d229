package unnamed;

/**
 * Marks the context a FetchStrategy creates its state in.
 */
public interface FetchContext {
}
