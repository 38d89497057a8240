/*
 * Holds a lazily created, shared list of FoldStatusListener callbacks in a copy-on-write list, so
 * the list can be iterated while listeners are added or removed.
 */
package devices;

import java.util.concurrent.CopyOnWriteArrayList;

public class FoldStatusManager {
    public static final Object LOCK;
    public static volatile FoldStatusManager instance;
    public CopyOnWriteArrayList<FoldStatusListener> foldListeners;

    static {
        LOCK = new Object();
    }

    public FoldStatusManager() {
        this.foldListeners = new CopyOnWriteArrayList<>();
    }

    /**
     * Double-checked locking on the class; the volatile field publishes the finished instance to
     * other threads.
     */
    public static FoldStatusManager getInstance() {
        if (instance == null) {
            synchronized (FoldStatusManager.class) {
                if (instance == null) {
                    instance = new FoldStatusManager();
                }
            }
        }
        return instance;
    }

    public interface FoldStatusListener {
        void onFoldStatusChanged(int status);
    }
}
