package androidx.fragment.app;

/**
 * Base of the app's task executors: c() tells whether the current thread is the main thread.
 */
public abstract class c_2 {
    public abstract boolean c();
}
