package executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The SDK's threads: the main-looper handler for callbacks and timeouts, and executors for
 * database actions, work and io.
 */
public final class TaskExecutor {
    private static final TaskExecutor INSTANCE = new TaskExecutor();

    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Executor executor;
    public final Executor workExecutor;
    public final Executor ioExecutor;

    private TaskExecutor() {
        executor = Executors.newSingleThreadExecutor(r -> new Thread(r, "vipc-db"));
        workExecutor = Executors.newSingleThreadExecutor(r -> new Thread(r, "vipc-work"));
        ioExecutor = Executors.newCachedThreadPool(r -> new Thread(r, "vipc-io"));
    }

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }
}
