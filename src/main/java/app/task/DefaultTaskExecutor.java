/*
 * Answers the main-thread check by comparing the main Looper's thread with the calling thread, and
 * holds a two-thread pool for disk work.
 */
package app.task;

import android.os.Looper;

import androidx.fragment.app.c_2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class DefaultTaskExecutor extends c_2 {
    public final Object mLock = new Object();
    public final ExecutorService mDiskIO = Executors.newFixedThreadPool(2, new ThreadFactory() {
        public final AtomicInteger mThreadId = new AtomicInteger(0);

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r);
            // Threads are numbered from zero per pool, giving arch_disk_io_0, arch_disk_io_1 and
            // so on as the pool creates them.
            t.setName(String.format("arch_disk_io_%d", mThreadId.getAndIncrement()));
            return t;
        }
    });

    /**
     * 检测当前是否是主线程
     */
    @Override
    public boolean c() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();

    }
}
