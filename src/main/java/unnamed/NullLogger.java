package unnamed;

/**
 * A Logger that does nothing upon {@link #log(String)}. The only real meaty thing
 * is that it also denies requests for {@link #isEnabled()}.
 */
public class NullLogger implements Logger.LogSink {

  /**
   * Both log and flush do nothing; no message is kept.
   */
  @Override
  public void log(String msg) {}

  @Override
  public void flush() {}

  @Override
  public boolean isEnabled() {
    return false;
  }

}
