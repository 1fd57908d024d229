/*
 * Releases registered resources in batches on the main thread. register adds a resource and, when
 * it is the first in an empty set, posts one release task. Registrations made before that task
 * runs join the same batch, and unregister drops a resource before it runs. The task releases
 * everything collected, then empties the set so the next registration posts again. getInstance
 * lazily creates one shared scheduler.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import androidx.core.util.Preconditions;

import java.util.HashSet;
import java.util.Set;

/**
 * Collects registered resources and releases them together in one task posted to the main thread.
 */
public class ReleaseScheduler
{

    public static ReleaseScheduler instance;

    public interface Releasable
    {
        void release();
    }

    public final Set<Releasable> releasables = new HashSet<Releasable>();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable releaseTask = new Runnable()
    {
        @Override
        public void run()
        {
            verifyMainThread();
            for (Releasable releasable : releasables)
            {
                releasable.release();
            }

            releasables.clear();
        }
    };

    public static void verifyMainThread()
    {
        assertMainThread();
    }

    public static void assertMainThread()
    {
        // Preconditions.checkState throws IllegalStateException when this is called off the main
        // thread.
        Preconditions.checkState(Looper.getMainLooper().getThread() == Thread.currentThread());
    }

    public static synchronized ReleaseScheduler getInstance()
    {
        if(instance == null)
            instance = new ReleaseScheduler();
        return instance;
    }

    public void unregister(Releasable releasable)
    {
        assertMainThread();
        releasables.remove(releasable);
    }

    public void register(Releasable releasable)
    {
        assertMainThread();
        if (!releasables.add(releasable))
        {
            return;
        }

        if (releasables.size() == 1)
        {
            handler.post(releaseTask);
        }
    }

}
