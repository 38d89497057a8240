/*
 * Gives each SDK manager a work thread, a main-thread handler, a package name, and one database
 * callback proxy that forwards every table-action outcome to the registered observers. The builder
 * methods wrap the notification and register table factories with this manager's context and type.
 * They chain an optional following processor and then run the chain with
 * executeOnBackgroundThread, passing the proxy as callback, or on the calling thread, returning
 * its result. Producer availability checks also run on the work thread and come back as
 * work-thread messages that are handed to each observer.
 */
package observer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.vivo.vipc.common.database.action.base.DatabaseAction;
import com.vivo.vipc.common.database.action.delete.NotificationTableDeleteAction;
import com.vivo.vipc.common.database.action.delete.RegisterTableDeleteAction;
import com.vivo.vipc.common.database.action.insert.NotificationTableInsertAction;
import com.vivo.vipc.common.database.action.insert.RegisterTableInsertAction;
import com.vivo.vipc.common.database.action.query.NotificationTableQueryAction;
import com.vivo.vipc.common.database.action.query.RegisterTableQueryAction;
import com.vivo.vipc.common.database.action.update.NotificationTableUpdateAction;
import com.vivo.vipc.common.database.action.update.RegisterTableUpdateAction;
import com.vivo.vipc.common.database.api.DatabaseActionCallBack;
import com.vivo.vipc.common.database.api.DatabaseActionCallBackBase;
import com.vivo.vipc.common.database.constants.VipcDbConstants;
import com.vivo.vipc.common.database.entity.NotificationTableEntity;
import com.vivo.vipc.common.database.entity.RegisterTableEntity;
import com.vivo.vipc.common.database.processor.ActionProcessor;
import com.vivo.vipc.common.utils.BuildInfo;

import java.util.ArrayList;
import java.util.function.Consumer;

import vipc.producer.CheckProducerRunnable;
import vipc.producer.ExponentialBackoff;
import vipc.producer.SomeArgs;

/**
 * Base of the SDK's managers: a work thread for database results, a main-thread handler for
 * callbacks, the observers (callbacks) to tell, and builders that wrap the table actions.
 * Type 1 is a consumer, 0 a producer.
 */
public abstract class BaseManager<M extends BaseManager, CB extends DatabaseActionCallBack> extends Observable<M, CB> {
    /** Work-thread messages of CheckProducerRunnable: the producer went away, or came back. */
    public static final int MSG_PRODUCER_UNAVAILABLE = 10001;
    public static final int MSG_PRODUCER_AVAILABLE = 10002;

    public Context mContext;
    public final int mType;
    /**
     * Bound to the given looper, or to this manager's own thread. Both the producer check and its
     * reports run here.
     */
    public Handler mWorkHandler;
    public final Handler mMainHandler;
    public String mPkgName;
    public DatabaseActionCallBack mDatabaseActionCallBack;
    /**
     * Null when a looper was passed in, so dispose only quits a thread this manager started
     * itself.
     */
    private HandlerThread mWorkThread;

    /**
     * Lets a caller fill a notification insert action before it runs. The returned action is the
     * one that gets executed.
     */
    public interface InsertAction2 {
        NotificationTableInsertAction buildInsert(NotificationTableInsertAction insert);
    }

    public interface UpdateAction2 {
        NotificationTableUpdateAction buildUpdate(NotificationTableUpdateAction update);
    }

    /**
     * A null looper gives the manager its own work thread; a null package name means this app.
     */
    public BaseManager(Context context, int type, Looper looper, String pkgName) {
        // The application context is kept when there is one, so the manager, usually a singleton,
        // does not hold on to an activity.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mType = type;
        if (looper == null) {
            // getTag is called from the constructor, before a subclass's own field initializers
            // have run, so an override must return a value that does not depend on them. The same
            // holds for getDatabaseActionCallBackProxy below.
            mWorkThread = new HandlerThread(getTag());
            mWorkThread.start();
            looper = mWorkThread.getLooper();
        }
        mWorkHandler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                handleWorkThreadMessage(msg);
            }
        };
        mMainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handleMainThreadMessage(msg);
            }
        };
        // A null package name falls back to this app's package, as the producer manager does when
        // it passes null.
        mPkgName = pkgName != null ? pkgName : BuildInfo.getPackageName(mContext);
        // The proxy is created once per manager. Every builder that passes mDatabaseActionCallBack
        // reports through it to the observers.
        mDatabaseActionCallBack = getDatabaseActionCallBackProxy();
    }

    public abstract String getTag();

    public abstract DatabaseActionCallBack getDatabaseActionCallBackProxy();

    public Handler getWorkHandler() {
        return mWorkHandler;
    }

    /**
     * quitSafely lets messages already due finish before the thread stops. A looper supplied by
     * the caller is left running. Observers are removed either way.
     */
    public void dispose() {
        if (mWorkThread != null) {
            mWorkThread.quitSafely();
            mWorkThread = null;
        }
        unregisterAllObservers();
    }

    /** Calls each observer in turn, with the list locked. */
    public void forEachObserver(Consumer<CB> call) {
        synchronized (mObservers) {
            for (CB callBack : mObservers) {
                call.accept(callBack);
            }
        }
    }

    public boolean handleWorkThreadMessage(Message msg) {
        // Returns false for any other message, so an overriding subclass can tell that the message
        // is still its own to handle.
        if (msg.what != MSG_PRODUCER_UNAVAILABLE && msg.what != MSG_PRODUCER_AVAILABLE) {
            return false;
        }
        // The args carry the values each callback takes: int1 and obj1 for both cases, and argi2
        // and argi3 only for unavailability.
        SomeArgs args = (SomeArgs) msg.obj;
        forEachObserver(callBack -> {
            if (msg.what == MSG_PRODUCER_AVAILABLE) {
                callBack.onProducerAvailable(args.int1, (String) args.obj1);
            } else {
                callBack.onProducerUnavailable(args.int1, args.argi2, args.argi3, (String) args.obj1);
            }
        });
        return true;
    }

    /**
     * The base handles no main-thread messages. Subclasses override this to act on what
     * dispatchMainThreadMessage queues.
     */
    public boolean handleMainThreadMessage(Message msg) {
        return false;
    }

    public void dispatchMainThreadMessage(int what, Object obj) {
        // The message is queued, not handled inline, so handleMainThreadMessage runs later on the
        // main thread whatever thread calls this.
        mMainHandler.obtainMessage(what, obj).sendToTarget();
    }

    /**
     * Whether the producer's provider is there; when it is not, a check keeps looking and tells
     * the observers once it comes.
     */
    public boolean checkProducerExistAndNotify(String producerPkgName) {
        // When the provider is already there, true is returned and no check is started.
        if (VipcDbConstants.checkProducerExist(mContext, producerPkgName)) {
            return true;
        }
        // The check runs on the work thread and, as the message constants above describe, reports
        // back through MSG_PRODUCER_AVAILABLE or MSG_PRODUCER_UNAVAILABLE. The caller gets false
        // at once and learns of a later arrival only through its observers.
        mWorkHandler.post(new CheckProducerRunnable(mContext, producerPkgName, mWorkHandler,
                ExponentialBackoff.DEFAULT_MAX_BACKOFF, 10));
        return false;
    }

    public void dispatchGetModulesDone(int actionId, int triggeredReason, int type, String pkgName, String modulePath,
                                       ArrayList<RegisterTableEntity> entities) {
        // The proxy routes query results through this public method rather than straight to the
        // observers, so a subclass that overrides it changes how module lists reach them.
        forEachObserver(callBack -> callBack.onGetModulesDone(actionId, triggeredReason, type, pkgName, modulePath, entities));
    }

    public void dispatchGetNotificationsDone(int actionId, int triggeredReason, String pkgName, String modulePath,
                                             String notificationId, ArrayList<NotificationTableEntity> entities) {
        // The proxy routes notification query results through this method in the same way, so an
        // override here intercepts them before any observer.
        forEachObserver(callBack -> callBack.onGetNotificationsDone(actionId, triggeredReason, pkgName, modulePath, notificationId, entities));
    }

    /**
     * Hands each database outcome on to the observers.
     */
    public class DatabaseActionCallBackProxy extends DatabaseActionCallBackBase {
        public DatabaseActionCallBackProxy() {
            // Uses the enclosing manager's tag, so the proxy's tag matches its manager's.
            super(getTag());
        }

        @Override
        public void onInsertNotificationDone(int actionId, int triggeredReason, String pkgName, String modulePath,
                                             String notificationId, android.net.Uri resultUri) {
            // Each outcome is forwarded on whatever thread the action reports on. The proxy itself
            // switches no threads.
            forEachObserver(callBack -> callBack.onInsertNotificationDone(actionId, triggeredReason, pkgName, modulePath, notificationId, resultUri));
        }

        @Override
        public void onDeleteNotificationDone(int actionId, int triggeredReason, String pkgName, String modulePath,
                                             String notificationId, int rowDeleted) {
            forEachObserver(callBack -> callBack.onDeleteNotificationDone(actionId, triggeredReason, pkgName, modulePath, notificationId, rowDeleted));
        }

        @Override
        public void onUpdateNotificationDone(int actionId, int triggeredReason, String pkgName, String modulePath,
                                             String notificationId, int rowUpdated) {
            forEachObserver(callBack -> callBack.onUpdateNotificationDone(actionId, triggeredReason, pkgName, modulePath, notificationId, rowUpdated));
        }

        @Override
        public void onRegisterModuleDone(int actionId, int triggeredReason, int type, String pkgName, String modulePath,
                                         android.net.Uri resultUri) {
            forEachObserver(callBack -> callBack.onRegisterModuleDone(actionId, triggeredReason, type, pkgName, modulePath, resultUri));
        }

        @Override
        public void onUnregisterModuleDone(int actionId, int triggeredReason, int type, String pkgName, String modulePath,
                                           int rowDeleted) {
            forEachObserver(callBack -> callBack.onUnregisterModuleDone(actionId, triggeredReason, type, pkgName, modulePath, rowDeleted));
        }

        @Override
        public void onUpdateModuleDone(int actionId, int triggeredReason, int type, String pkgName, String modulePath,
                                       int rowUpdated) {
            forEachObserver(callBack -> callBack.onUpdateModuleDone(actionId, triggeredReason, type, pkgName, modulePath, rowUpdated));
        }

        @Override
        public void onGetModulesDone(int actionId, int triggeredReason, int type, String pkgName, String modulePath,
                                     ArrayList<RegisterTableEntity> entities) {
            dispatchGetModulesDone(actionId, triggeredReason, type, pkgName, modulePath, entities);
        }

        @Override
        public void onGetNotificationsDone(int actionId, int triggeredReason, String pkgName, String modulePath,
                                           String notificationId, ArrayList<NotificationTableEntity> entities) {
            dispatchGetNotificationsDone(actionId, triggeredReason, pkgName, modulePath, notificationId, entities);
        }
    }

    // Action builders: each wraps a table action's factory and chains it after the given processor.

    public ActionProcessor getNotification(Uri uri, int reason, DatabaseActionCallBack callBack, String pkgName,
                                           String modulePath, String notificationId, boolean fuzzy, long startTime,
                                           long endTime, String selection, String selectionArgs, ActionProcessor after) {
        // Builds the query action and chains it after the given processor. A null processor makes
        // it the only step.
        return getNotificationAction(uri, reason, callBack, pkgName, modulePath, notificationId, fuzzy).after(after);
    }

    public ActionProcessor registerModule(Uri uri, int reason, DatabaseActionCallBack callBack, String modulePath,
                                          String nuwaLayoutPath, int wakeUpFlag, int registerType, ActionProcessor after) {
        return insertRegisterAction(uri, reason, callBack, modulePath, nuwaLayoutPath, wakeUpFlag, registerType)
                .after(after);
    }

    public ActionProcessor unregisterModule(Uri uri, int reason, DatabaseActionCallBack callBack, String modulePath,
                                            boolean fuzzy, ActionProcessor after) {
        return deleteRegisterAction(uri, reason, callBack, modulePath, fuzzy).after(after);
    }

    public int unregisterModuleAsync(Uri uri, int reason, String modulePath, boolean fuzzy) {
        // Runs in the background. The deleted-row count comes later through the proxy to the
        // observers, not through this return value.
        return unregisterModule(uri, reason, mDatabaseActionCallBack, modulePath, fuzzy, null).executeOnBackgroundThread();
    }

    public int unregisterModuleSync(Uri uri, int reason, String modulePath, boolean fuzzy) {
        Object rows = unregisterModule(uri, reason, mDatabaseActionCallBack, modulePath, fuzzy, null).executeOnCurrentThread();
        // Gives -1 when the result is not an Integer, so a failure stays distinct from a real
        // count of 0.
        return rows instanceof Integer ? (Integer) rows : -1;
    }

    public int getModuleAsync(Uri uri, int reason, String pkgName, String modulePath, boolean fuzzy) {
        return getRegisterAction(uri, reason, mDatabaseActionCallBack, pkgName, modulePath, fuzzy)
                .after(null).executeOnBackgroundThread();
    }

    @SuppressWarnings("unchecked")
    public ArrayList<RegisterTableEntity> getModuleSync(Uri uri, int reason, String pkgName, String modulePath, boolean fuzzy) {
        // The runtime cast checks only for ArrayList. A null result passes as null, and any other
        // type throws ClassCastException here.
        return (ArrayList<RegisterTableEntity>) getRegisterAction(uri, reason, mDatabaseActionCallBack, pkgName,
                modulePath, fuzzy).after(null).executeOnCurrentThread();
    }

    public int getNotificationAsync(Uri uri, int reason, String pkgName, String modulePath, String notificationId,
                                    long startTime, long endTime, String selection, String selectionArgs, boolean fuzzy) {
        // The entities arrive later through the proxy's onGetNotificationsDone and then
        // dispatchGetNotificationsDone, not through this return value.
        return getNotification(uri, reason, mDatabaseActionCallBack, pkgName, modulePath, notificationId, fuzzy,
                startTime, endTime, selection, selectionArgs, null).executeOnBackgroundThread();
    }

    @SuppressWarnings("unchecked")
    public ArrayList<NotificationTableEntity> getNotificationSync(Uri uri, int reason, String pkgName, String modulePath,
                                                                  String notificationId, boolean fuzzy, long startTime,
                                                                  long endTime, String selection, String selectionArgs) {
        return (ArrayList<NotificationTableEntity>) getNotification(uri, reason, mDatabaseActionCallBack, pkgName,
                modulePath, notificationId, fuzzy, startTime, endTime, selection, selectionArgs, null).executeOnCurrentThread();
    }

    public int updateModuleAsync(Uri uri, int reason, String modulePath, String nuwaLayoutPath, int wakeUpFlag) {
        return updateModule(uri, reason, modulePath, nuwaLayoutPath, wakeUpFlag).after(null).executeOnBackgroundThread();
    }

    public int updateModuleSync(Uri uri, int reason, String modulePath, String nuwaLayoutPath, int wakeUpFlag) {
        // Uses the same -1 convention as unregisterModuleSync when the update yields no Integer.
        Object rows = updateModule(uri, reason, modulePath, nuwaLayoutPath, wakeUpFlag).after(null).executeOnCurrentThread();
        return rows instanceof Integer ? (Integer) rows : -1;
    }

    private RegisterTableUpdateAction updateModule(Uri uri, int reason, String modulePath, String nuwaLayoutPath,
                                                   int wakeUpFlag) {
        // Builds the update for the module path and this manager's type, with only the layout path
        // and wake-up flag set in the entity.
        return updateRegisterAction(uri, reason, mDatabaseActionCallBack, modulePath)
                .beginBuildEntity().setNuwaLayoutPath(nuwaLayoutPath).setWakeUpFlag(wakeUpFlag).endBuildEntity();
    }

    public NotificationTableInsertAction insertNotificationAction(Uri uri, int reason, DatabaseActionCallBack callBack,
                                                                  String pkgName, String modulePath, String notificationId,
                                                                  String title, String content, int priority,
                                                                  long timestamp, int subStatus) {
        // Always stored with DISABLE_ENCRYPT, unlike the live-data insert, which takes the
        // producer's encrypt type.
        return NotificationTableInsertAction.create(mContext, uri, reason, callBack, pkgName, modulePath, notificationId,
                content, null, priority, -1, VipcDbConstants.DISABLE_ENCRYPT);
    }

    public RegisterTableInsertAction insertRegisterAction(Uri uri, int reason, DatabaseActionCallBack callBack,
                                                          String modulePath, String nuwaLayoutPath, int wakeUpFlag,
                                                          int registerType) {
        // Register rows are also written with DISABLE_ENCRYPT. The caller chooses the register
        // type here, while deletes, queries and updates use mType.
        return RegisterTableInsertAction.create(mContext, uri, reason, callBack, registerType, modulePath, nuwaLayoutPath,
                wakeUpFlag, VipcDbConstants.DISABLE_ENCRYPT);
    }

    public NotificationTableDeleteAction deleteNotificationAction(Uri uri, int reason, DatabaseActionCallBack callBack,
                                                                  String pkgName, String modulePath, String notificationId,
                                                                  boolean fuzzy) {
        return NotificationTableDeleteAction.create(mContext, uri, reason, callBack, pkgName, modulePath, notificationId, fuzzy);
    }

    public RegisterTableDeleteAction deleteRegisterAction(Uri uri, int reason, DatabaseActionCallBack callBack,
                                                          String modulePath, boolean fuzzy) {
        // mType scopes the delete to this manager's kind of registration: 1 for a consumer, 0 for
        // a producer.
        return RegisterTableDeleteAction.create(mContext, uri, reason, callBack, mType, modulePath, fuzzy);
    }

    public NotificationTableQueryAction getNotificationAction(Uri uri, int reason, DatabaseActionCallBack callBack,
                                                              String pkgName, String modulePath, String notificationId,
                                                              boolean fuzzy) {
        return NotificationTableQueryAction.create(mContext, uri, reason, callBack, pkgName, modulePath, notificationId, fuzzy);
    }

    public RegisterTableQueryAction getRegisterAction(Uri uri, int reason, DatabaseActionCallBack callBack,
                                                      String pkgName, String modulePath, boolean fuzzy) {
        // Queries are also scoped by mType, so a consumer and a producer manager see different
        // register rows for the same package.
        return RegisterTableQueryAction.create(mContext, uri, reason, callBack, mType, pkgName, modulePath, fuzzy);
    }

    public NotificationTableUpdateAction updateNotificationAction(Uri uri, int reason, DatabaseActionCallBack callBack,
                                                                  String pkgName, String modulePath, String notificationId) {
        return NotificationTableUpdateAction.create(mContext, uri, reason, callBack, pkgName, modulePath, notificationId);
    }

    public RegisterTableUpdateAction updateRegisterAction(Uri uri, int reason, DatabaseActionCallBack callBack,
                                                          String modulePath) {
        return RegisterTableUpdateAction.create(mContext, uri, reason, callBack, mType, modulePath);
    }
}
