/*
 * Lets implementers of LifecycleCallbacks override only the callbacks they need, because every one
 * listed here defaults to doing nothing.
 */
package unnamed;

public interface DownloadEventListener extends LifecycleCallbacks {

  @Override
  default void onCreate(HasLifecycle lifecycle) {}

  @Override
  default void onStart(HasLifecycle lifecycle) {}

  @Override
  default void onResume(HasLifecycle lifecycle) {}

  @Override
  default void onPause(HasLifecycle lifecycle) {}

  @Override
  default void onStop(HasLifecycle lifecycle) {}

}
