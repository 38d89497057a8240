package cache;

/**
 * A pool of up to maxSize reusable objects.
 */
public class ArrayCache {
    public final Object[] pool;
    public int size;

    public ArrayCache(int maxSize, int size) {
        this.pool = new Object[maxSize];
        this.size = size;
    }
}
