package app.task;

import androidx.fragment.app.c_2;

public class ArchTaskExecutor extends c_2 {
    /**
     * volatile lets the unlocked fast-path read see only a fully constructed instance.
     */
    public static volatile ArchTaskExecutor sInstance;

    /**
     * Returns an instance of the task executor.
     *
     * @return The singleton ArchTaskExecutor.
     */
    public static ArchTaskExecutor getInstance() {
        if (sInstance != null) { //判断是否已经创建
            return sInstance; //如果已经创建，直接返回。
        }
        // The repeated null check inside the lock stops two racing first callers from each
        // creating an instance.
        synchronized (ArchTaskExecutor.class) {
            if (sInstance == null) {
                sInstance = new ArchTaskExecutor();
            }
        }
        return sInstance;
    }

    public c_2 mDelegate = new DefaultTaskExecutor(); // 可以是DefaultTaskExecutor，也可以是自定义的c_2。

    // Whether the current thread is the main thread, as decided by the delegate.
    @Override
    public boolean c() {
        return mDelegate.c();
    }
}
