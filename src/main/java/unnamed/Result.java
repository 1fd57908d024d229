package unnamed;

/**
 * Marks the outcome of an asynchronous operation producing a T, as delivered to a DataSubscriber.
 */
public interface Result<T> {
}
