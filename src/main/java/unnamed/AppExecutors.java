/*
 * Supplies executors: newBackgroundExecutor builds a new thread pool sized from the processor
 * count, and getMainThreadExecutor returns the single shared executor that posts tasks to the
 * Android main thread.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class AppExecutors {
    public static final int CORE_POOL_SIZE;
    public static final AppExecutors INSTANCE;
    public static final int MAX_POOL_SIZE;
    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    public final Executor mainThreadExecutor = new MainThreadExecutor();

    static {
        // CPU_COUNT is already set here because its initializer comes earlier in the source; with
        // 4 processors, core is 5 and max is 9.
        CORE_POOL_SIZE = CPU_COUNT + 1;
        MAX_POOL_SIZE = (CPU_COUNT * 2) + 1;
        INSTANCE = new AppExecutors();
    }

    public AppExecutors() {
    }

    @SuppressLint("NewApi")
    public static void setCoreThreadTimeOut(ThreadPoolExecutor threadPoolExecutor, boolean value) {
        threadPoolExecutor.allowCoreThreadTimeOut(value);
    }

    public static ExecutorService newBackgroundExecutor() {
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, 1L, TimeUnit.SECONDS, new LinkedBlockingQueue());
        // With core threads allowed to time out, an idle pool drops all of its threads after one
        // second.
        setCoreThreadTimeOut(threadPoolExecutor, true);
        return threadPoolExecutor;
    }

    public static Executor getMainThreadExecutor() {
        return INSTANCE.mainThreadExecutor;
    }

    public static class MainThreadExecutor implements Executor {
        public MainThreadExecutor() {
        }

        @Override
        public void execute(Runnable runnable) {
            // Posts rather than runs, so the task runs later even when called on the main thread.
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
