package unnamed;

/**
 * Keeps objects for reuse, filed under an index each object gives.
 *
 * @param <T> The type of the thing being pooled.
 */
public interface Pool<T> {

    /**
     * Takes out an object filed under index, or returns null when there is none.
     */
    T get(int index);

    /**
     * Takes out the object that has waited longest, or returns null when the pool is empty.
     */
    T pop();

    /**
     * Files obj under indexFor(obj).
     */
    void put(T obj);

    /**
     * The index an object is filed under, for example its size.
     */
    int indexFor(T obj);
}
