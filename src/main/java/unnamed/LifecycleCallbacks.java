package unnamed;

/**
 * Receives the lifecycle steps of an owner that has a Lifecycle.
 */
public interface LifecycleCallbacks {
    void onCreate(HasLifecycle lifecycle);

    void onStart(HasLifecycle lifecycle);

    void onResume(HasLifecycle lifecycle);

    void onPause(HasLifecycle lifecycle);

    void onStop(HasLifecycle lifecycle);
}
