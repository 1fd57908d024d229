/*
 * Receives a Result on each of four events: new result, failure, cancellation and progress.
 */
package unnamed;

public interface DataSubscriber<T> {

    void onNewResult(Result<T> result);

    void onFailure(Result<T> result);

    void onCancellation(Result<T> result);

    void onProgressUpdate(Result<T> result);
}
