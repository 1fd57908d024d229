package unnamed;

import androidx.lifecycle.Lifecycle;

/**
 * Lets callers read a Lifecycle without knowing the owner's concrete type.
 */
public interface HasLifecycle {
    /** Returns current Lifecycle */
    Lifecycle getLifecycle();
}
