package unnamed;

/**
 * A Result that holds the error it was given through onError.
 */
public class ErrorSubject<T> implements Result<T> {
    public Throwable failure;

    public static <T> ErrorSubject<T> create() {
        return new ErrorSubject<T>();
    }

    /**
     * Stores the error; a later call replaces it.
     */
    public void onError(Throwable throwable) {
        this.failure = throwable;
    }
}
