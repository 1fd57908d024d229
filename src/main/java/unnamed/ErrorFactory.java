package unnamed;

import com.facebook.common.internal.Supplier;

/**
 * Builds results that already carry an error instead of producing one later.
 */
public class ErrorFactory {
  /**
   * Creates a supplier that will generate an error result on demand.
   *
   * @param throwable The error contained in the generated result.
   * @param <T> The type of result.
   * @return A supplier generating results with the specified error.
   */
  public static <T> Supplier<Result<T>> errorSupplier(final Throwable throwable) {
    // Nothing is created until get(), and each call returns a new failed result.
    return new Supplier<Result<T>>() {
      @Override
      public Result<T> get() {
        return error(throwable);
      }
    };
  }

  /**
   * Creates a new result with the specified error.
   *
   * @param throwable The error to populate the new result with.
   * @param <T> The type of result.
   * @return A new result with the specified error.
   */
  public static <T> Result<T> error(Throwable throwable) {
    // The error is delivered before the subject is returned, so callers only ever see an already
    // failed result.
    ErrorSubject<T> subject = ErrorSubject.create();
    subject.onError(throwable);
    return subject;
  }
}
