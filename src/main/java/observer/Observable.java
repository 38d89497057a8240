/*
 * Base class that keeps a list of T observers and returns itself as O, so registration calls can
 * be chained. Each change to the list is synchronized on the list itself. Null observers are
 * rejected with IllegalArgumentException, and a duplicate registration is ignored.
 */
package observer;

import java.util.ArrayList;

public abstract class Observable<O extends Observable, T> {

    public final ArrayList<T> mObservers = new ArrayList<>();

    public O registerObserver(T t) {
        if (t != null) {
            synchronized (this.mObservers) {
                if (!this.mObservers.contains(t)) {
                    this.mObservers.add(t);
                }
            }
            // The unchecked cast to O holds only when a subclass declares itself as O.
            return (O) this;
        }
        throw new IllegalArgumentException("The observer is null.");
    }

    public O unregisterAllObservers() {
        synchronized (this.mObservers) {
            this.mObservers.clear();
        }
        return (O) this;
    }

    public O unregisterObserver(T t) {
        if (t != null) {
            synchronized (this.mObservers) {
                // indexOf and remove(int) take out only the first equal entry, which is enough
                // because registerObserver keeps entries unique. An observer that is not
                // registered is ignored.
                int index = this.mObservers.indexOf(t);
                if (index != -1) {
                    this.mObservers.remove(index);
                }
            }
            return (O) this;
        }
        throw new IllegalArgumentException("The observer is null.");
    }
}
