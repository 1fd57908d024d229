package unnamed;

/**
 * Supplies a value only when get() is called.
 */
public interface LazySupplier<T> {
    T get();
}
