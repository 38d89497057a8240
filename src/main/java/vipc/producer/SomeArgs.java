/*
 * Reusable argument holder, sent as a Message object by CheckProducerRunnable, and kept in a
 * static linked-list pool of at most 10 objects guarded by sPoolLock.
 */
package vipc.producer;

public final class SomeArgs {
    private static final int MAX_POOL_SIZE = 10;

    public SomeArgs next;

    public boolean inPool;

    public static SomeArgs sPool;
    public static int sPoolSize = 0;
    public static Object sPoolLock = new Object();

    public Object obj1;
    public Object obj2;
    public Object obj3;
    public Object obj4;

    public int int1;
    public int argi2;
    public int argi3;

    /**
     * Pops the head of the pool under the lock, or allocates a new object when the pool is empty;
     * either way the caller gets an object with inPool false and next null.
     */
    public static SomeArgs obtain() {
        synchronized (sPoolLock) {
            if (sPoolSize > 0) {
                final SomeArgs args = sPool;
                sPool = sPool.next;
                args.next = null;
                args.inPool = false;
                sPoolSize--;
                return args;
            } else {
                return new SomeArgs();
            }
        }
    }

    public final void clear() {
        obj1 = null;
        obj2 = null;
        obj3 = null;
        obj4 = null;

        int1 = 0;
        argi2 = 0;
        argi3 = 0;
    }

    /**
     * Clears every field, then pushes the object onto the pool if fewer than 10 are held;
     * otherwise it is simply left for garbage collection. Recycling an object that is already
     * pooled throws IllegalStateException, which keeps the list from linking to itself.
     */
    public void recycle() {
        synchronized (this) {
        }
        synchronized (sPoolLock) {
            if (inPool) {
                throw new IllegalStateException("Already recycled.");
            }
            clear();
            if (sPoolSize < MAX_POOL_SIZE) {
                next = sPool;
                inPool = true;
                sPool = this;
                sPoolSize++;
            }
        }
    }

    @Override
    public String toString() {
        return "SomeArgs{"
                + "obj1=" + obj1
                + ", obj2=" + obj2
                + ", obj3=" + obj3
                + ", obj4=" + obj4
                + ", arg5=" + null
                + ", arg6=" + null
                + ", arg7=" + null
                + ", arg8=" + null
                + ", arg9=" + null
                + ", int1=" + int1
                + ", argi2=" + argi2
                + ", argi3=" + argi3
                + ", argi4=" + 0
                + ", argi5=" + 0
                + ", argi6=" + 0
                + '}';
    }
}
