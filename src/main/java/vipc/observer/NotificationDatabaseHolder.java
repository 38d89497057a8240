/*
 * Holds a Context and lazily builds one NotificationDatabaseImpl from it on the first getDatabase
 * call. The double-checked locking on the volatile database field means concurrent callers on the
 * same holder receive the same instance.
 */
package vipc.observer;

import android.content.Context;

import nuwa.NotificationDatabaseImpl;

public class NotificationDatabaseHolder {

    public Context context;
    public volatile NotificationDatabase database;
    public static volatile NotificationDatabaseHolder instance;

    public NotificationDatabaseHolder(Context context) {
        this.context = context;
    }

    public NotificationDatabase getDatabase() {
        if (database == null) {
            synchronized (NotificationDatabaseHolder.class) {
                if (database == null) {
                    database = new NotificationDatabaseImpl(context);
                }
            }
        }
        return database;
    }
}
