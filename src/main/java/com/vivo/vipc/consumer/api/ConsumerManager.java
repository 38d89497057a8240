package com.vivo.vipc.consumer.api;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;

import observer.BaseManager;
import app.device.DevicePowerUtils;
import executor.TaskExecutor;
import app.livedata.LiveDataManager;
import app.livedata.NotifyTask;
import app.livedata.QueryLiveDataTask;
import nuwa.NotificationDatabaseImpl;
import nuwa.NuwaCardInfo;
import com.vivo.vipc.common.database.action.delete.NotificationTableDeleteAction;
import com.vivo.vipc.common.database.action.delete.RegisterTableDeleteAction;
import com.vivo.vipc.common.database.action.insert.NotificationTableInsertAction;
import com.vivo.vipc.common.database.action.insert.RegisterTableInsertAction;
import com.vivo.vipc.common.database.action.query.NotificationTableQueryAction;
import com.vivo.vipc.common.database.action.query.RegisterTableQueryAction;
import com.vivo.vipc.common.database.action.update.NotificationTableUpdateAction;
import com.vivo.vipc.common.database.action.update.RegisterTableUpdateAction;
import com.vivo.vipc.common.database.api.DatabaseActionCallBack;
import com.vivo.vipc.common.database.constants.VipcDbConstants;
import com.vivo.vipc.common.database.entity.NotificationTableEntity;
import com.vivo.vipc.common.database.entity.RegisterTableEntity;
import com.vivo.vipc.common.database.processor.ActionProcessor;
import com.vivo.vipc.common.database.tables.NotificationTable;
import com.vivo.vipc.common.database.tables.RegisterTable;
import com.vivo.vipc.internal.livedata.SimpleLiveData;
import com.vivo.vipc.livedata.LiveData;
import vipc.observer.NotificationDatabaseHolder;
import vipc.observer.NotificationObserver;
import vipc.observer.RegisterObserver;
import vipc.producer.SomeArgs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Inherits mContext, mWorkHandler, mObservers, mPkgName and mDatabaseActionCallBack from
 * BaseManager; the second type argument is the callback type held in mObservers and called by the
 * three dispatch methods.
 */
public class ConsumerManager extends BaseManager<ConsumerManager, ConsumerCallback> {
    private static final String TAG = "ConsumerManager";
    /**
     * Message codes used only inside this class: they are posted with dispatchMainThreadMessage
     * from the work thread or the callback proxy and consumed by handleMainThreadMessage, which
     * reaches its own switch only after the base class has declined the message.
     */
    private static final int DISPATCH_NEW_NOTIFICATION = 21001;
    private static final int DISPATCH_NOTIFICATION_UPDATED = 21002;
    private static final int DISPATCH_NOTIFICATION_REMOVED = 21003;
    /**
     * volatile so that the double-checked creation in getInstance publishes a fully built manager
     * to other threads; dispose sets it back to null.
     */
    private static volatile ConsumerManager mInstance;
    /**
     * Maps a producer package to the module paths this consumer registered with it; an empty or
     * absent list means the next registration for that producer starts its RegisterObserver.
     */
    private Map<String, ArrayList<String>> mRegisteredModules = new ConcurrentHashMap<>();
    /**
     * One NotificationObserver per producer, created lazily; every observe call in this class
     * passes the complete module list of that producer, never a single path.
     */
    private Map<String, NotificationObserver> mNotificationObservers = new ConcurrentHashMap<>();
    /**
     * One RegisterObserver per producer, started on the first module registered for that producer
     * and stopped when the last module or the whole package is unregistered.
     */
    private Map<String, RegisterObserver> mRegisterObservers = new ConcurrentHashMap<>();
    // first string: producer pkg name, second string: module path
    private Map<String, ConcurrentHashMap<String, RegisterTableEntity>> mRegisterTableEntities =
            new ConcurrentHashMap<>();
    /**
     * Notification ids the consumer asked to hide; checked by the work-thread handler and by
     * filterSuppressNotifications, and changed under the list's own lock. An id also leaves the
     * list when a 6109 message for it reaches the work thread.
     */
    private ArrayList<Long> mSuppressNotifications = new ArrayList<>();
    /**
     * Optional handler set by the app; while unset, getConsumerExceptionHandler substitutes a new
     * DevicePowerUtils.
     */
    private ConsumerExceptionHandler mConsumerExceptionHandler;
	/**
	 * Holds the process-wide NotificationDatabaseHolder.instance; its database is cast to
	 * NotificationDatabaseImpl for every card operation and for dispose.
	 */
	private NotificationDatabaseHolder mNuwaApiNmanger;

    /**
     * Runs on the work thread. The obj of every message must be a SomeArgs, and what selects the
     * handling: a single-row re-query, a removal dispatch, a module-cache refresh, a live-data
     * notify, or, for any other code, a re-query of the whole producer table. Returns false when
     * the base class did not handle the message and obj is not a SomeArgs, the 5103 producer name
     * is empty, or the 8103 payload is not a Uri.
     */
    @Override
    public boolean handleWorkThreadMessage(Message msg) {
        // The base class gets first pick; anything it handles never reaches the switch below.
        boolean isHandled = super.handleWorkThreadMessage(msg);
        if (isHandled) {
            return true;
        }
        SomeArgs someArgs;
        // instanceof already rejects null, so a message without a SomeArgs is reported as
        // unhandled.
        if (msg.obj != null && (msg.obj instanceof SomeArgs)) {
            someArgs = (SomeArgs) msg.obj;
        }else {
            return false;
        }
        ActionProcessor processor = null;
        switch (msg.what) {
            // Both codes re-read one notification row. obj1 must be a boxed Long id, obj2 the
            // producer package, obj3 the module path and obj4 a boxed Integer sub status; any
            // other boxed type makes these casts throw ClassCastException.
            case 6105:
            case 6107:
                long id = (long) someArgs.obj1;
                String pkgName = (String) someArgs.obj2;
                String registerModulePath = (String) someArgs.obj3;
                int subStatus = (int) someArgs.obj4;
                // A suppressed id skips the query entirely, so no callback fires, and unlike the
                // removal case the id stays suppressed.
                if (!mSuppressNotifications.contains(id)) {
                    // The two-argument URI targets the single row with that id rather than the
                    // whole producer table.
                    Uri notificationTabUri = NotificationTable.buildTabUri(pkgName, id);
                    // msg.what becomes the reason of the query, so in onGetNotificationsDone a
                    // 6105 result becomes a new-notification dispatch and a 6107 result an
                    // updated-notification dispatch; -1 and -1 are passed as the time bounds.
                    processor = getNotification(notificationTabUri, msg.what, mDatabaseActionCallBack,
                            pkgName, registerModulePath, null, true, -1, -1,
                            null, null, null);
                    if (processor != null) {
                        // subStatus is supplied when the processor executes, not when it is built.
                        processor.executeOnBackgroundThread(subStatus);
                    }
                }else {
                    DevicePowerUtils.logVipcDebug(TAG, "WorkThreadHandler handleMessage suppress message");
                }
                break;

            // A removal is not queried: the id goes straight to the main thread unless it is
            // suppressed.
            case 6109:
                long notifyId = (long) someArgs.obj1;
                String uPkgName = (String) someArgs.obj2;
                String uRegisterModulePath = (String) someArgs.obj3;
                if (!mSuppressNotifications.contains(notifyId)) {
                    SomeArgs nArgs = SomeArgs.obtain();
                    // handleMainThreadMessage passes int1 through unchanged, so -2 arrives as the
                    // triggeredReason argument of onNotificationRemoved.
                    nArgs.int1 = -2;
                    nArgs.obj1 = uPkgName;
                    nArgs.obj2 = uRegisterModulePath;
                    nArgs.obj3 = notifyId;
                    dispatchMainThreadMessage(DISPATCH_NOTIFICATION_REMOVED, nArgs);
                }else {
                    DevicePowerUtils.logVipcDebug(TAG, "WorkThreadHandler handleMessage suppress message");
                    // The removal ends the suppression of this id without any callback. notifyId
                    // is a primitive long, so remove binds to remove(Object) with a boxed Long and
                    // deletes by value, never by index.
                    synchronized (mSuppressNotifications) {
                        mSuppressNotifications.remove(notifyId);
                    }
                }
                break;

            // Refreshes the cached register rows of the producer in obj1; the query reports under
            // reason 5103, and onGetModulesDone then replaces that producer's cache.
            case 5103:
                String producerPkgName = (String) someArgs.obj1;
                // An empty producer name returns before any database work is built.
                if (TextUtils.isEmpty(producerPkgName)) {
                    DevicePowerUtils.logVipcDebug(TAG, "WorkThreadHandler handleMessage invalid producer pkg name");
                    return false;
                }
                // Store registerTableEntities on background thread
                processor = getAllProducerModules(producerPkgName, 5103, null);
                if (processor != null) {
                    processor.executeOnBackgroundThread();
                }
                break;

            // Live-data notify: obj1 must be a Uri and obj2 the producer package. The last path
            // segment of the Uri is the row id, and its query parameters carry the action and, for
            // a delete, the schema and cmd.
            case 8103:
                Object dataObj = someArgs.obj1;
                if (dataObj instanceof Uri) {
                    Uri uri = (Uri)dataObj;
                    String pkg = (String) someArgs.obj2;
                    LiveDataManager liveDataManager = LiveDataManager.instance;
                    // A missing parameter comes back as null, which TextUtils.isEmpty below treats
                    // like an empty string.
                    String action = uri.getQueryParameter("arg_trigger_action");
                    DevicePowerUtils.logVipcDebug("LiveDataMananger",
                            "doLiveDataUriNotify : " + uri + ", action = " + action);
                    // Example: a Uri ending in 42 gives id 42; a non-numeric last segment, or none
                    // at all, makes parseLong throw NumberFormatException and leaves -1, which is
                    // only logged and then passed on as is.
                    long liveDataId = -1L;
                    try {
                        liveDataId = Long.parseLong(uri.getLastPathSegment());
                    } catch (NumberFormatException e) {
                        // keep -1 for a non numeric id
                    }
                    if (liveDataId == -1L) {
                        DevicePowerUtils.logVipcWarn("LiveDataMananger", " id  should not -1. ");
                    }
                    String failReason;
                    // An empty action builds nothing and falls through to the warning, yet the
                    // message still counts as handled.
                    if (TextUtils.isEmpty(action)) {
                        failReason = " empty action!!!!! ";
                    } else {
                        // Any action other than delete is resolved by a QueryLiveDataTask on the
                        // shared executor, off this thread, and the handler returns at once.
                        if (!"delete".equals(action)) {
                            TaskExecutor.getInstance().executor.execute(
                                    new QueryLiveDataTask(liveDataManager, action, mContext, pkg, liveDataId, uri));
                            return true;
                        }
                        // A delete needs no query, but it needs both a non-empty schema and a
                        // numeric cmd to build the DELETE record; otherwise it ends in the warning
                        // below.
                        String schema = uri.getQueryParameter("schema");
                        String cmdParam = uri.getQueryParameter("cmd");
                        int cmd = -1;
                        try {
                            // Integer.parseInt throws for null as well as for non-numeric text, so
                            // a missing cmd and a bad one both leave -1.
                            cmd = Integer.parseInt(cmdParam);
                        } catch (Exception e) {
                            // keep -1 for a missing or invalid cmd
                        }
                        if (cmd != -1 && !TextUtils.isEmpty(schema)) {
                            // The record is created empty and then filled field by field with id,
                            // package, cmd, schema and DELETE status, which is all the NotifyTask
                            // receives.
                            SimpleLiveData data = new SimpleLiveData(null, 0, null);
                            data._id = liveDataId;
                            data.packageName = pkg;
                            data.cmd = cmd;
                            data.schema = schema;
                            data.mStatus = LiveData.Status.DELETE;
                            // Posted to the executor's handler rather than run here, so the
                            // NotifyTask runs on that handler's thread.
                            TaskExecutor.getInstance().handler.post(new NotifyTask(liveDataManager, data));
                            return true;
                        }
                        failReason = " handle delete notify fail!";
                    }
                    // Both failure paths still return true, so the message is treated as handled.
                    DevicePowerUtils.logVipcWarn("LiveDataMananger", failReason);
                    return true;
                } else {
                    DevicePowerUtils.logVipcWarn(TAG, "WorkThreadHandler handleMessage invalid live data");
                    return false;
                }

            // Any other code re-queries the full notification table of obj2's producer, with
            // msg.what as the reason.
            default:
                somePackgeChange(someArgs, msg);
                break;
        }
        // Returns the SomeArgs to its pool once the switch has copied what it needs into locals,
        // processors or a new SomeArgs.
        someArgs.recycle();
        return true;
    }

    /**
     * Runs on the main thread and turns the three DISPATCH_ codes into calls on every registered
     * ConsumerCallback. obj1 and obj2 are producer package and module path; obj3 is the
     * notification id string, or the boxed row id for a removal; obj4 is the entity list.
     */
    @Override
    public boolean handleMainThreadMessage(Message msg) {
        boolean isHandled = super.handleMainThreadMessage(msg);
        if (isHandled) {
            return true;
        }
        SomeArgs someArgs;
        if (msg.obj != null && (msg.obj instanceof SomeArgs)) {
            someArgs = (SomeArgs) msg.obj;
        }else {
            return false;
        }
        switch (msg.what) {
            // int1 arrives at the callbacks as triggeredReason; for new and updated notifications
            // onGetNotificationsDone stores the query's request id there.
            case DISPATCH_NEW_NOTIFICATION:
                dispatchNewNotification(someArgs.int1, (String) someArgs.obj1, (String) someArgs.obj2, (String) someArgs.obj3, (ArrayList<NotificationTableEntity>) someArgs.obj4);
                break;
            case DISPATCH_NOTIFICATION_UPDATED:
                dispatchNotificationUpdated(someArgs.int1, (String) someArgs.obj1, (String) someArgs.obj2, (String) someArgs.obj3, (ArrayList<NotificationTableEntity>) someArgs.obj4);
                break;
            case DISPATCH_NOTIFICATION_REMOVED:
                // obj3 must be a boxed Long, which the work thread supplies by boxing notifyId.
                dispatchNotificationRemoved(someArgs.int1, (String) someArgs.obj1, (String) someArgs.obj2, (long) someArgs.obj3);
                break;
            default:
                DevicePowerUtils.logVipcDebug(TAG, "MainThreadHandler handleMessage unexpected event.");
                break;
        }

        // Recycled only after every callback has returned, so the callbacks have already received
        // the values it carried.
        someArgs.recycle();
        return true;
    }

    /**
     * Handles every work-thread code not matched in the switch by re-querying the producer's whole
     * notification table with that code as the reason, so the result lands in the matching branch
     * of onGetNotificationsDone; only obj2 and obj3 are read.
     */
    private void somePackgeChange(SomeArgs someArgs, Message msg) {
        // for other sync and async events
        String pkgName = (String) someArgs.obj2;
        String registerModulePath = (String) someArgs.obj3;
        // Start is the current time and end is -1, the same bounds the public get-notification
        // overloads use.
        ActionProcessor processor = getNotification(NotificationTable.buildTabUri(pkgName), msg.what,
                mDatabaseActionCallBack, pkgName, registerModulePath, null, true, System.currentTimeMillis(), -1
                , null, null, null);
        if (processor != null) {
            processor.executeOnBackgroundThread();
        }
    }

    /**
     * Private, so getInstance is the only way to build one; BaseManager receives the 1 together
     * with the looper and package name, which getInstance passes as null.
     */
    private ConsumerManager(Context context, Looper looper, String pkgName) {
        super(context, 1, looper, pkgName);
		// Double-checked creation of the process-wide holder, locked on the holder class; an
		// existing holder is reused as is.
		if (NotificationDatabaseHolder.instance == null) {
            synchronized (NotificationDatabaseHolder.class) {
                if (NotificationDatabaseHolder.instance == null) {
                    NotificationDatabaseHolder.instance = new NotificationDatabaseHolder(context);
                }
            }
        }
        mNuwaApiNmanger = NotificationDatabaseHolder.instance;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * Supplies the ConsumerDatabaseActionCallBackProxy defined below, whose overrides route query
     * results by reason code.
     */
    @Override
    public DatabaseActionCallBack getDatabaseActionCallBackProxy() {
        return new ConsumerDatabaseActionCallBackProxy();
    }

    /**
     * Get-or-create per producer with this manager's work handler; a newly created observer is not
     * observing anything until a caller calls observe.
     */
    private NotificationObserver getNotificationObserver(String pkgName) {
        NotificationObserver notificationObserver = mNotificationObservers.get(pkgName);
        if (notificationObserver == null) {
            notificationObserver = new NotificationObserver(mContext, mWorkHandler, pkgName);
            mNotificationObservers.put(pkgName, notificationObserver);
        }

        return notificationObserver;
    }

    /**
     * The same get-or-create pattern for the register-table observer; the unregister paths call it
     * only to stop the observer, which can build one just to stop it.
     */
    private RegisterObserver getRegisterObserver(String pkgName) {
        RegisterObserver registerObserver = mRegisterObservers.get(pkgName);
        if (registerObserver == null) {
            registerObserver = new RegisterObserver(mContext, mWorkHandler, pkgName);
            mRegisterObservers.put(pkgName, registerObserver);
        }

        return registerObserver;
    }

    /**
     * Returns the live cache map of the producer and stores an empty map on first use, so writes
     * to the returned map are seen by createAndBindCard.
     */
    private ConcurrentHashMap<String, RegisterTableEntity> getRegisterTableEntitiesMap(String producerPkgName) {
        ConcurrentHashMap<String, RegisterTableEntity> registerTableEntitiesMap = mRegisterTableEntities.get(producerPkgName);
        if (registerTableEntitiesMap == null) {
            registerTableEntitiesMap = new ConcurrentHashMap<>();
            mRegisterTableEntities.put(producerPkgName, registerTableEntitiesMap);
        }

        return registerTableEntitiesMap;
    }

    /**
     * Returns the list stored in mRegisteredModules itself, so a caller's add or remove changes
     * the registration state directly.
     */
    private ArrayList<String> getRegisteredModuleList(String pkgName) {
        ArrayList<String> modulePaths = mRegisteredModules.get(pkgName);
        if (modulePaths == null) {
            modulePaths = new ArrayList<>();
            mRegisteredModules.put(pkgName, modulePaths);
        }

        return modulePaths;
    }

    /**
     * Drops cached register rows after one module is unregistered while others of the same
     * producer remain; a row whose path is still in the registered list is kept even when it
     * matches the prefix.
     */
    private void removeRegisterTableEntities(String producerPkgName, String modulePath) {
        DevicePowerUtils.logVipcDebug(TAG, "removeRegisterTableEntities: producerPkgName=" + producerPkgName + ", modulePath=" + modulePath);
        ConcurrentHashMap<String, RegisterTableEntity> registerTableEntitiesMap = getRegisterTableEntitiesMap(producerPkgName);
        DevicePowerUtils.logVipcDebug(TAG, "removeRegisterTableEntities: registerTableEntitiesMap=" + registerTableEntitiesMap);
        Iterator<Map.Entry<String, RegisterTableEntity>> iterator = registerTableEntitiesMap.entrySet().iterator();
        // The unregister methods have already removed the module from this list, so the removed
        // path itself is not protected by the contains check below.
        ArrayList<String> registeredModuleList = getRegisteredModuleList(producerPkgName);
        String cachedModulePath;
        while (iterator.hasNext()) {
            Map.Entry<String, RegisterTableEntity> registerTableEntityEntry = iterator.next();
            cachedModulePath = registerTableEntityEntry.getKey();
            DevicePowerUtils.logVipcDebug(TAG, "removeRegisterTableEntities: cachedModulePath=" + cachedModulePath);
            // Plain string prefix match. Every cached key that begins with modulePath and is not
            // still registered is removed, including paths nested below it.
            if (cachedModulePath.startsWith(modulePath) && !registeredModuleList.contains(cachedModulePath)) {
                // Example: removing news/sport also removes news/sport/live and news/sports,
                // because startsWith does not stop at a path separator; news/sports survives only
                // if it is still registered. Removing through the iterator is allowed on a
                // ConcurrentHashMap entry view.
                iterator.remove();
            }
        }
        DevicePowerUtils.logVipcDebug(TAG, "removeRegisterTableEntities: done registerTableEntitiesMap=" + registerTableEntitiesMap);
    }

    /**
     * Chains a query of all modules of the producer after the given processor, or returns the
     * given processor unchanged if the producer is invalid.
     */
    private ActionProcessor getAllProducerModules(String producerPkgName, int triggeredReason, ActionProcessor after) {
        // An empty or unknown producer returns the incoming chain unchanged, which is null when
        // nothing came before it.
        if (TextUtils.isEmpty(producerPkgName)) {
            DevicePowerUtils.logVipcDebug(TAG, "getAllProducerModules: invalid producer pkg name");
            return after;
        }

        if (!checkProducerExistAndNotify(producerPkgName)) {
            DevicePowerUtils.logVipcDebug(TAG, "getAllProducerModules: invalid producer");
            return after;
        }

        // Reason 5103 sends the result to the cache-refresh branch of onGetModulesDone instead of
        // to the consumer callbacks.
        return RegisterTableQueryAction.create(mContext, RegisterTable.buildTabUri(producerPkgName), triggeredReason,
                mDatabaseActionCallBack, 0, producerPkgName, null, false).after(after);
    }

    /**
     * Returns null when no manager exists yet and context is null; a context is needed only on the
     * first call, or on the first call after dispose.
     */
    public static ConsumerManager getInstance(Context context) {
        if (mInstance == null && context != null) {
            synchronized (ConsumerManager.class) {
                if (mInstance == null) {
                    // Stores the application context rather than the caller's, so an Activity
                    // passed here is not held by the singleton.
                    mInstance = new ConsumerManager(context.getApplicationContext(), null, null);
                }
            }
        }

        return mInstance;
    }

    /**
     * <p>Consumer call this to register their concerned modules of a producer and to query their
     * notifications in background.</p>
     */
    public int registerModuleAsync(String producerPkgName, int wakeUpFlag, String... modulePaths) {
        // Starts from the current time with no end bound, no extra selection and an empty chain;
        // returns -2 when validation rejects the producer or every path, otherwise whatever
        // executeOnBackgroundThread returns.
        ActionProcessor processor = registerModuleWithSqlConstraintAsync(producerPkgName, wakeUpFlag, System.currentTimeMillis(), -1, null, null, true, null, modulePaths);
        if (processor != null) {
            return processor.executeOnBackgroundThread();
        }
        return -2;
    }

    /**
     * The wake-up flag defaults to 1.
     */
    public int registerModuleAsync(String producerPkgName, String... modulePaths) {
        return registerModuleAsync(producerPkgName, 1, modulePaths);
    }

    /**
     * Same time bounds as the async variant; registerModuleWithSqlConstraintSync describes how the
     * returned list is built.
     */
    public ArrayList<NotificationTableEntity> registerModuleSync(String producerPkgName, int wakeUpFlag, String... modulePaths) {
        return registerModuleWithSqlConstraintSync(producerPkgName, wakeUpFlag, System.currentTimeMillis()
                , -1, null, null, true, modulePaths);
    }

    /**
     * The wake-up flag defaults to 1 here too.
     */
    public ArrayList<NotificationTableEntity> registerModuleSync(String producerPkgName, String... modulePaths) {
        return registerModuleSync(producerPkgName, 1, modulePaths);
    }

    /**
     * <p>Registers the whole module path of each given producer, and executes the sql actions in
     * background thread.</p>
     *
     * @param producerPkgName The package names of producers who create notification
     *
     * @see #registerModuleWithSqlConstraintAsync(String, int, long, long, String, String, boolean, ActionProcessor, String...)
     */
    public int registerPackagesAsync(int wakeUpFlag, String... producerPkgName) {
        // Example: registerPackagesAsync(1, "p1", "p2") builds the chain for p1, appends the
        // actions for p2 to it, and executes the whole chain once.
        if (producerPkgName == null || producerPkgName.length == 0) {
            DevicePowerUtils.logVipcDebug(TAG, "registerPackagesAsync: invalid producer pkg names");
            return -2;
        }

        ActionProcessor processor = null;
        for (String pp : producerPkgName) {
            // Each producer registers its whole-module path from VipcDbConstants.buildModulePath;
            // an invalid producer returns the chain unchanged, so the other producers still go
            // through.
            processor = registerModuleWithSqlConstraintAsync(pp, wakeUpFlag, System.currentTimeMillis(),
                    -1, null, null, true, processor, VipcDbConstants.buildModulePath(pp));
        }

        // processor is null only when every package was rejected.
        if (processor != null) {
            return processor.executeOnBackgroundThread();
        }
        return -2;
    }

    public int registerPackagesAsync(String... producerPkgName) {
        return registerPackagesAsync(1, producerPkgName);
    }

    /**
     * Registers many modules at a time and chains the notification queries after the given processor.
     *
     * @param producerPkgName The package name of producer who create notification
     * @param startTime Start time for query notification which match module paths and producerPkgName
     * @param endTime End time for query notification which match module paths and producerPkgName
     * @param modulePaths Register modules of consumer, one action supports multiple modules
     */
    public ActionProcessor registerModuleWithSqlConstraintAsync(String producerPkgName, int wakeUpFlag,
                                                                long startTime, long endTime,
                                                                String selection, String selectionArgs, boolean order,
                                                                ActionProcessor after, String... modulePaths) {
        // All three checks return the incoming chain unchanged, so a bad producer in a chain never
        // drops the links built before it.
        if (TextUtils.isEmpty(producerPkgName)) {
            DevicePowerUtils.logVipcDebug(TAG, "registerModuleWithSqlConstraintAsync: invalid producer pkg name");
            return after;
        }

        if (!checkProducerExistAndNotify(producerPkgName)) {
            DevicePowerUtils.logVipcDebug(TAG, "registerModuleWithSqlConstraintAsync: invalid producer");
            return after;
        }

        // A null or empty varargs array is rejected here; empty strings inside a valid array are
        // skipped one by one in the loop below.
        if (modulePaths == null || modulePaths.length == 0) {
            DevicePowerUtils.logVipcDebug(TAG, "registerModuleWithSqlConstraintAsync: invalid module paths");
            return after;
        }

        // Local registration state changes here, before any of the database actions in the chain
        // run.
        ArrayList<String> registeredModuleList = getRegisteredModuleList(producerPkgName);
        NotificationObserver notificationObserver = getNotificationObserver(producerPkgName);
        // The register observer starts only on a producer's first registration, because the
        // emptiness check runs before the loop below adds any path.
        if (registeredModuleList.size() == 0) {
            getRegisterObserver(producerPkgName).observe();
        }

        ActionProcessor processor = after;
        // Store registerTableEntities on background thread
        processor = getAllProducerModules(producerPkgName, 5103, processor);
        // Becomes true only when at least one path is new; registering a known path again still
        // rebuilds its register and query actions but leaves the observer untouched.
        boolean needObserve = false;
        for (String modulePath : modulePaths) {
            if (TextUtils.isEmpty(modulePath)) {
                DevicePowerUtils.logVipcDebug(TAG, "registerModuleWithSqlConstraintAsync: invalid module path");
                continue;
            }

            // A known path is not added twice, so the list holds distinct paths.
            if (!registeredModuleList.contains(modulePath)) {
                registeredModuleList.add(modulePath);
                needObserve = true;
            }

            // 1. Register module
            Uri registerUri = RegisterTable.buildTabUri(producerPkgName);
            // Reason 1102 and register type 1 with no layout path; the shared callback reports the
            // result to onRegisterModuleDone.
            processor = registerModule(registerUri, 1102,
                    mDatabaseActionCallBack, modulePath, null, wakeUpFlag, 1, processor);
            // 2. Get notifications
            Uri notificationUri = NotificationTable.buildTabUri(producerPkgName);
            // Reason 6103 makes onGetNotificationsDone post DISPATCH_NEW_NOTIFICATION when the
            // filtered result is non-empty.
            processor = getNotification(notificationUri, 6103, mDatabaseActionCallBack,
                    producerPkgName, modulePath, null, order, startTime, endTime, selection, selectionArgs, processor);
        }
        // Unobserve first, then observe all registered modules again
        if (needObserve) {
            notificationObserver.unobserve();
            String[] modulePathArray = new String[registeredModuleList.size()];
            modulePathArray = registeredModuleList.toArray(modulePathArray);
            notificationObserver.observe(modulePathArray);
        }

        // This method does not execute the chain; callers such as registerModuleAsync decide when
        // to run it.
        return processor;
    }

    /**
     * Registers many modules at a time and returns their notifications.
     *
     * @param producerPkgName The package name of producer who create notification
     * @param startTime Start time for query notification which match module paths and producerPkgName
     * @param endTime End time for query notification which match module paths and producerPkgName
     * @param modulePaths Register modules of consumer, one action supports multiple modules
     */
    public ArrayList<NotificationTableEntity> registerModuleWithSqlConstraintSync(String producerPkgName,
                                                                                  int wakeUpFlag,
                                                                                  long startTime, long endTime,
                                                                                  String selection, String selectionArgs,
                                                                                  boolean order, String... modulePaths) {
        // Returns null on invalid input, not the -1 or -2 codes the int-returning methods use.
        if (TextUtils.isEmpty(producerPkgName)) {
            DevicePowerUtils.logVipcDebug(TAG, "registerModuleWithSqlConstraintSync: invalid producer pkg name");
            return null;
        }

        if (!checkProducerExistAndNotify(producerPkgName)) {
            DevicePowerUtils.logVipcDebug(TAG, "registerModuleWithSqlConstraintSync: invalid producer");
            return null;
        }

        if (modulePaths == null || modulePaths.length == 0) {
            DevicePowerUtils.logVipcDebug(TAG, "registerModuleWithSqlConstraintSync: invalid module paths");
            return null;
        }

        // Same local bookkeeping as the async variant, done before any database work.
        ArrayList<String> registeredModuleList = getRegisteredModuleList(producerPkgName);
        NotificationObserver notificationObserver = getNotificationObserver(producerPkgName);
        if (registeredModuleList.size() == 0) {
            getRegisterObserver(producerPkgName).observe();
        }

        // Store registerTableEntities on current thread
        ArrayList<RegisterTableEntity> registerTableEntities = new ArrayList<>();
        // Unlike the async path, the module rows are read on the calling thread and merged into
        // the cache with put rather than replacing it, so cached rows for other paths stay in the
        // map.
        ActionProcessor modulesProcessor = getAllProducerModules(producerPkgName, 5103, null);
        if (modulesProcessor != null) {
            // The cast expects executeOnCurrentThread to return an ArrayList of
            // RegisterTableEntity for a register-table query.
            registerTableEntities.addAll((ArrayList<RegisterTableEntity>) modulesProcessor.executeOnCurrentThread());
        }
        ConcurrentHashMap<String, RegisterTableEntity> registerTableEntitiesMap = getRegisterTableEntitiesMap(producerPkgName);
        for (RegisterTableEntity e : registerTableEntities) {
            registerTableEntitiesMap.put(e.mModulePath, e);
        }
        DevicePowerUtils.logVipcDebug(TAG, " update registerTableEntitiesMap by registerModuleWithSqlConstraintSync()");
        for (Map.Entry<String,RegisterTableEntity> entry : registerTableEntitiesMap.entrySet()){
            DevicePowerUtils.logVipcDebug(TAG, "  registerTableEntitiesMap info "+"key="+entry.getKey()+", value="+entry.getValue());
        }

        // Two separate chains, register actions and notification queries, so that each can be run
        // on a different thread below.
        ActionProcessor processor = null;
        ActionProcessor notificationProcessor = null;
        boolean needObserve = false;
        for (String modulePath : modulePaths) {
            if (TextUtils.isEmpty(modulePath)) {
                DevicePowerUtils.logVipcDebug(TAG, "registerModuleWithSqlConstraintSync: invalid module path");
                continue;
            }

            if (!registeredModuleList.contains(modulePath)) {
                registeredModuleList.add(modulePath);
                needObserve = true;
            }

            // 1. Register module
            Uri registerUri = RegisterTable.buildTabUri(producerPkgName);
            // No callback is passed to these register actions.
            processor = registerModule(registerUri, 1102,
                    null, modulePath, null, wakeUpFlag, 1, processor);
            // 2. Get notifications
            Uri notificationUri = NotificationTable.buildTabUri(producerPkgName);
            // Also built without a callback; the rows are taken from the return value below.
            notificationProcessor = getNotification(notificationUri, 6103, null,
                    producerPkgName, modulePath, null, order, startTime, endTime,
                    selection, selectionArgs, notificationProcessor);
        }
        // Unobserve first, then observe all registered modules again
        if (needObserve) {
            notificationObserver.unobserve();
            String[] modulePathArray = new String[registeredModuleList.size()];
            modulePathArray = registeredModuleList.toArray(modulePathArray);
            notificationObserver.observe(modulePathArray);
        }

        // The registration runs in the background and is not awaited, so the notification query
        // below is not ordered after the register rows are written.
        if (processor != null) {
            processor.executeOnBackgroundThread();
        }
        ArrayList<NotificationTableEntity> notifications = new ArrayList<>();
        if (notificationProcessor != null) {
            // Blocks the calling thread; when no path was valid the empty list created above is
            // returned instead.
            notifications = (ArrayList<NotificationTableEntity>) (notificationProcessor.executeOnCurrentThread());
        }
        DevicePowerUtils.logVipcDebug(TAG, "registerModuleWithSqlConstraintSync: notifications filter before=" + notifications);

        // Filtered in place, so suppressed ids never reach the caller.
        filterSuppressNotifications(notifications);

        DevicePowerUtils.logVipcDebug(TAG, "registerModuleWithSqlConstraintSync: notifications filter after=" + notifications);

        return notifications;
    }

    /**
     * Removes, in place, every entity whose mId is in the suppression list; the list passed in is
     * changed rather than copied, which is why callers can log it before and after.
     */
    private void filterSuppressNotifications(ArrayList<NotificationTableEntity> notifications) {
        DevicePowerUtils.logVipcDebug(TAG, "filterSuppressNotifications: entities="
                + notifications + ",mSuppressNotifications=" + mSuppressNotifications);
        Iterator<NotificationTableEntity> iterator = notifications.iterator();
        while (iterator.hasNext()) {
            NotificationTableEntity uriNotificationTableEntity = iterator.next();
            if (mSuppressNotifications.contains(uriNotificationTableEntity.mId)) {
                iterator.remove();
            }
        }
        DevicePowerUtils.logVipcDebug(TAG, "filterSuppressNotifications: done entities" + notifications);
    }

    /**
     * <p>Consumer can call this to unregister a module.</p>
     * @param producerPkgName The package name of producer who create notification
     * @param modulePath Unregister module from consumer
     */
    public int unregisterModuleAsync(String producerPkgName, String modulePath) {
        // Returns -2 for invalid input or a path that is not registered through this manager;
        // otherwise returns the result of the database unregister with reason 7001.
        if (TextUtils.isEmpty(producerPkgName)) {
            DevicePowerUtils.logVipcDebug(TAG, "unregisterModuleAsync: invalid producer pkg name");
            return -2;
        }

        if (!checkProducerExistAndNotify(producerPkgName)) {
            DevicePowerUtils.logVipcDebug(TAG, "unregisterModuleAsync: invalid producer");
            return -2;
        }

        if (TextUtils.isEmpty(modulePath)) {
            DevicePowerUtils.logVipcDebug(TAG, "unregisterModuleAsync: invalid module path");
            return -2;
        }

        ArrayList<String> registeredModuleList = getRegisteredModuleList(producerPkgName);
        // remove(Object) returns false for an unknown path, so in that case neither local state
        // nor the database changes.
        if (registeredModuleList.remove(modulePath)) {
            NotificationObserver notificationObserver = getNotificationObserver(producerPkgName);
            notificationObserver.unobserve();

            // Other modules remain: re-observe them and prune the cached register rows under the
            // removed path.
            if (registeredModuleList.size() > 0) {
                String[] modulePathArray = new String[registeredModuleList.size()];
                modulePathArray = registeredModuleList.toArray(modulePathArray);
                notificationObserver.observe(modulePathArray);

                removeRegisterTableEntities(producerPkgName, modulePath);
            } else {
                // Last module gone: drop every per-producer entry, including both observers and
                // the register-row cache, so a later registration starts from nothing and restarts
                // the register observer.
                mRegisteredModules.remove(producerPkgName);

                mNotificationObservers.remove(producerPkgName);
                getRegisterObserver(producerPkgName).unobserve();
                mRegisterObservers.remove(producerPkgName);
                mRegisterTableEntities.remove(producerPkgName);
            }

            Uri uri = RegisterTable.buildTabUri(producerPkgName);
            // Unregisters the single path from the producer's register table with reason 7001 and
            // the false flag.
            return unregisterModuleAsync(uri, 7001, modulePath, false);
        }

        return -2;
    }

    /**
     * <p>Consumer can call this to unregister a module, the method blocks until there is a result.</p>
     * @param producerPkgName The package name of producer who create notification
     * @param modulePath Unregister module from consumer
     */
    public int unregisterModuleSync(String producerPkgName, String modulePath) {
        // Mirrors unregisterModuleAsync but returns -1 for every failure and returns the result of
        // the blocking database unregister.
        if (TextUtils.isEmpty(producerPkgName)) {
            DevicePowerUtils.logVipcDebug(TAG, "unregisterModuleSync: invalid producer pkg name");
            return -1;
        }

        if (!checkProducerExistAndNotify(producerPkgName)) {
            DevicePowerUtils.logVipcDebug(TAG, "unregisterModuleSync: invalid producer");
            return -1;
        }

        if (TextUtils.isEmpty(modulePath)) {
            DevicePowerUtils.logVipcDebug(TAG, "unregisterModuleAsync: invalid module path");
            return -1;
        }

        ArrayList<String> registeredModuleList = getRegisteredModuleList(producerPkgName);
        if (registeredModuleList.remove(modulePath)) {
            NotificationObserver notificationObserver = getNotificationObserver(producerPkgName);
            notificationObserver.unobserve();

            if (registeredModuleList.size() > 0) {
                // toArray(new String[0]) lets the list size the array itself, with the same result
                // as the presized array in the async variant.
                notificationObserver.observe(registeredModuleList.toArray(new String[0]));

                removeRegisterTableEntities(producerPkgName, modulePath);
            } else {
                mRegisteredModules.remove(producerPkgName);

                mNotificationObservers.remove(producerPkgName);
                getRegisterObserver(producerPkgName).unobserve();
                mRegisterObservers.remove(producerPkgName);
                mRegisterTableEntities.remove(producerPkgName);
            }

            Uri uri = RegisterTable.buildTabUri(producerPkgName);
            return unregisterModuleSync(uri, 7001, modulePath, false);
        }

        return -1;
    }

    /**
     * Stop observe all registered modules for producer pkg
     * @param producerPkgName The package name of producer who create notification
     */
    public int unregisterPackagesAsync(String... producerPkgName) {
        // Empty input returns -2 before any state changes.
        if (producerPkgName == null || producerPkgName.length == 0) {
            DevicePowerUtils.logVipcDebug(TAG, "registerPackagesAsync: invalid module paths");
            return -2;
        }
        ActionProcessor processor = null;
        for (String pp : producerPkgName) {
            // Local state is torn down for every name before it is validated, so even an empty or
            // unknown package ends with no entries; the get-or-create calls can build an observer
            // only to stop it and drop it.
            getRegisteredModuleList(pp).clear();
            mRegisteredModules.remove(pp);
            getNotificationObserver(pp).unobserve();
            mNotificationObservers.remove(pp);
            getRegisterObserver(pp).unobserve();
            mRegisterObservers.remove(pp);
            mRegisterTableEntities.remove(pp);
            // Only non-empty, existing producers add a database unregister of their whole-module
            // path to the chain.
            if (TextUtils.isEmpty(pp)) {
                DevicePowerUtils.logVipcDebug(TAG, "unregisterPackagesAsync: invalid producer pkg name");
                continue;
            }

            if (!checkProducerExistAndNotify(pp)) {
                DevicePowerUtils.logVipcDebug(TAG, "unregisterPackagesAsync: invalid producer");
                continue;
            }
            // Reason 7001 with the true flag, while the per-module unregister methods pass false.
            processor = unregisterModule(RegisterTable.buildTabUri(pp), 7001, mDatabaseActionCallBack,
                    VipcDbConstants.buildModulePath(pp), true, processor);
        }
        // The chain is executed once for all packages; -2 when no package passed validation.
        if (processor != null) {
            return processor.executeOnBackgroundThread();
        }
        return -2;
    }

    /**
     * <p>Consumer call this to get all modules that registered by itself, this is
     * async mode and the method return immediately, so you should implement
     * ConsumerCallback#onGetModulesDone to deal with the result</p>
     *
     * @param producerPkgName The package name of producer who create notification
     */
    public int getAllModulesAsync(String producerPkgName) {
        // Returns -2 for an invalid producer; otherwise the rows arrive through onGetModulesDone,
        // where reason 5102 falls through to dispatchGetModulesDone.
        if (TextUtils.isEmpty(producerPkgName)) {
            DevicePowerUtils.logVipcDebug(TAG, "getAllModulesAsync: invalid producer pkg name");
            return -2;
        }

        if (!checkProducerExistAndNotify(producerPkgName)) {
            DevicePowerUtils.logVipcDebug(TAG, "getAllModulesAsync: invalid producer");
            return -2;
        }

        // Queries with this manager's mPkgName, the producer's whole-module path and the true
        // flag, while getModuleAsync passes one given path and false.
        return getModuleAsync(RegisterTable.buildTabUri(producerPkgName),
                5102,
                mPkgName,
                VipcDbConstants.buildModulePath(producerPkgName),
                true);
    }

    /**
     * <p>Consumer call this to get all modules that registered by itself, this is
     * sync mode and the method returns the result</p>
     *
     * @param producerPkgName The package name of producer who create notification
     */
    public ArrayList<RegisterTableEntity> getAllModulesSync(String producerPkgName) {
        // Same query as getAllModulesAsync, run on the calling thread; null for an invalid
        // producer.
        if (TextUtils.isEmpty(producerPkgName)) {
            DevicePowerUtils.logVipcDebug(TAG, "getAllModulesSync: invalid producer pkg name");
            return null;
        }

        if (!checkProducerExistAndNotify(producerPkgName)) {
            DevicePowerUtils.logVipcDebug(TAG, "getAllModulesSync: invalid producer");
            return null;
        }

        return getModuleSync(RegisterTable.buildTabUri(producerPkgName),
                5102,
                mPkgName,
                VipcDbConstants.buildModulePath(producerPkgName),
                true);
    }

    /**
     * <p>Consumer call this to get a module that registered by itself, this is
     * async mode and the method return immediately, so you should implement
     * ConsumerCallback#onGetModulesDone to deal with the result</p>
     *
     * @param producerPkgName The package name of producer who create notification
     * @param modulePath get module from consumer
     */
    public int getModuleAsync(String producerPkgName, String modulePath) {
        // Single-module variant that also rejects an empty module path with -2.
        if (TextUtils.isEmpty(producerPkgName)) {
            DevicePowerUtils.logVipcDebug(TAG, "getModuleAsync: invalid producer pkg name");
            return -2;
        }

        if (!checkProducerExistAndNotify(producerPkgName)) {
            DevicePowerUtils.logVipcDebug(TAG, "getModuleAsync: invalid producer");
            return -2;
        }

        if (TextUtils.isEmpty(modulePath)) {
            DevicePowerUtils.logVipcDebug(TAG, "getModuleAsync: invalid module path");
            return -2;
        }

        return getModuleAsync(RegisterTable.buildTabUri(producerPkgName),
                5102,
                mPkgName,
                modulePath,
                false);
    }

    /**
     * <p>Consumer call this to get a module that registered by itself, this is
     * sync mode and the method returns the result</p>
     *
     * @param producerPkgName The package name of producer who create notification
     * @param modulePath get module from consumer
     */
    public ArrayList<RegisterTableEntity> getModuleSync(String producerPkgName, String modulePath) {
        // Returns null for any invalid argument, otherwise the base query result for that one
        // module path.
        if (TextUtils.isEmpty(producerPkgName)) {
            DevicePowerUtils.logVipcDebug(TAG, "getModuleSync: invalid producer pkg name");
            return null;
        }

        if (!checkProducerExistAndNotify(producerPkgName)) {
            DevicePowerUtils.logVipcDebug(TAG, "getModuleSync: invalid producer");
            return null;
        }

        if (TextUtils.isEmpty(modulePath)) {
            DevicePowerUtils.logVipcDebug(TAG, "getModuleAsync: invalid module path");
            return null;
        }

        return getModuleSync(RegisterTable.buildTabUri(producerPkgName),
                5102,
                mPkgName,
                modulePath,
                false);
    }

    /**
     * <p>Consumer call this to get a notification that registered by self, this
     * is async mode and the method return immediately, so you should implement
     * ConsumerCallback#onGetNotificationsDone to deal with the result</p>
     *
     * @param producerPkgName The package name of producer who create notification
     * @param modulePath get notification from module path
     */
    public int getNotificationAsync(String producerPkgName, String modulePath) {
        // Range from the current time with end -1, no notification id, no extra selection and
        // order true. Reason 6102 has no branch of its own in onGetNotificationsDone, so the rows
        // reach dispatchGetNotificationsDone.
        if (TextUtils.isEmpty(producerPkgName)) {
            DevicePowerUtils.logVipcDebug(TAG, "getNotificationAsync: invalid producer pkg name");
            return -2;
        }

        if (!checkProducerExistAndNotify(producerPkgName)) {
            DevicePowerUtils.logVipcDebug(TAG, "getNotificationAsync: invalid producer");
            return -2;
        }

        return getNotificationAsync(NotificationTable.buildTabUri(producerPkgName),
                6102,
                producerPkgName,
                modulePath,
                null,
                System.currentTimeMillis(),
                -1,
                null,
                null,
                true);
    }

    /**
     * <p>Consumer call this to get a notification that registered by self, this
     * is sync mode and the method returns the result</p>
     *
     * @param producerPkgName The package name of producer who create notification
     * @param modulePath get notification from module path
     */
    public ArrayList<NotificationTableEntity> getNotificationSync(String producerPkgName, String modulePath) {
        // Synchronous twin of the method above; the base sync overload takes order before the time
        // range, while the async base overload takes it last.
        if (TextUtils.isEmpty(producerPkgName)) {
            DevicePowerUtils.logVipcDebug(TAG, "getNotificationSync: invalid producer pkg name");
            return null;
        }

        if (!checkProducerExistAndNotify(producerPkgName)) {
            DevicePowerUtils.logVipcDebug(TAG, "getNotificationSync: invalid producer");
            return null;
        }

        return getNotificationSync(NotificationTable.buildTabUri(producerPkgName),
                6102,
                producerPkgName,
                modulePath,
                null,
                true,
                System.currentTimeMillis(),
                -1,
                null,
                null);
    }

    /**
     * <p>Consumer call this to get a notification that registered by self, this
     * is async mode and the method return immediately, so you should implement
     * ConsumerCallback#onGetNotificationsDone to deal with the result</p>
     *
     * @param producerPkgName The package name of producer who create notification
     * @param modulePath get notification from module path
     * @param notificationId get notification with the given notification id
     */
    public int getNotificationAsync(String producerPkgName, String modulePath, String notificationId) {
        // Like the two-argument overload, but narrows the query to one notification id.
        if (TextUtils.isEmpty(producerPkgName)) {
            DevicePowerUtils.logVipcDebug(TAG, "getNotificationAsync: invalid producer pkg name");
            return -2;
        }

        if (!checkProducerExistAndNotify(producerPkgName)) {
            DevicePowerUtils.logVipcDebug(TAG, "getNotificationAsync: invalid producer");
            return -2;
        }

        return getNotificationAsync(NotificationTable.buildTabUri(producerPkgName),
                6102,
                producerPkgName,
                modulePath,
                notificationId,
                System.currentTimeMillis(),
                -1,
                null,
                null,
                true);
    }

    /**
     * <p>Consumer call this to get a notification that registered by self, this
     * is sync mode and the method returns the result</p>
     *
     * @param producerPkgName The package name of producer who create notification
     * @param modulePath get notification from module path
     * @param notificationId get notification with the given notification id
     */
    public ArrayList<NotificationTableEntity> getNotificationSync(String producerPkgName, String modulePath, String notificationId) {
        // Synchronous form with a notification id; null for an invalid producer.
        if (TextUtils.isEmpty(producerPkgName)) {
            DevicePowerUtils.logVipcDebug(TAG, "getNotificationSync: invalid producer pkg name");
            return null;
        }

        if (!checkProducerExistAndNotify(producerPkgName)) {
            DevicePowerUtils.logVipcDebug(TAG, "getNotificationSync: invalid producer");
            return null;
        }

        return getNotificationSync(NotificationTable.buildTabUri(producerPkgName),
                6102,
                producerPkgName,
                modulePath,
                notificationId,
                true,
                System.currentTimeMillis(),
                -1,
                null,
                null);
    }

    /**
     * <p>Consumer call this to get a notification that registered by self, this
     * is async mode and the method return immediately, so you should implement
     * ConsumerCallback#onGetNotificationsDone to deal with the result</p>
     *
     * @param producerPkgName The package name of producer who create notification
     * @param modulePath get notification from module path
     * @param notificationId get notification with the given notification id
     * @param start Start time for query notification which match module paths and producerPkgName
     * @param end End time for query notification which match module paths and producerPkgName
     */
    public int getNotificationAsync(String producerPkgName, String modulePath, String notificationId, int start, int end) {
        // int start and end are widened to long for the base query; epoch milliseconds from
        // System.currentTimeMillis are far above the int maximum of 2147483647, so real timestamps
        // need the long overload.
        if (TextUtils.isEmpty(producerPkgName)) {
            DevicePowerUtils.logVipcDebug(TAG, "getNotificationAsync: invalid producer pkg name");
            return -2;
        }

        if (!checkProducerExistAndNotify(producerPkgName)) {
            DevicePowerUtils.logVipcDebug(TAG, "getNotificationAsync: invalid producer");
            return -2;
        }

        return getNotificationAsync(NotificationTable.buildTabUri(producerPkgName),
                6102,
                producerPkgName,
                modulePath,
                notificationId,
                start,
                end,
                null,
                null,
                true);
    }

    /**
     * <p>Consumer call this to get a notification that registered by self, this
     * is sync mode and the method returns the result</p>
     *
     * @param producerPkgName The package name of producer who create notification
     * @param modulePath get notification from module path
     * @param notificationId get notification with the given notification id
     * @param start Start time for query notification which match module paths and producerPkgName
     * @param end End time for query notification which match module paths and producerPkgName
     */
    public ArrayList<NotificationTableEntity> getNotificationSync(String producerPkgName, String modulePath, String notificationId, int start, int end) {
        // The same int widening as the async overload above.
        if (TextUtils.isEmpty(producerPkgName)) {
            DevicePowerUtils.logVipcDebug(TAG, "getNotificationSync: invalid producer pkg name");
            return null;
        }

        if (!checkProducerExistAndNotify(producerPkgName)) {
            DevicePowerUtils.logVipcDebug(TAG, "getNotificationSync: invalid producer");
            return null;
        }

        return getNotificationSync(NotificationTable.buildTabUri(producerPkgName),
                6102,
                producerPkgName,
                modulePath,
                notificationId,
                true,
                start,
                end,
                null,
                null);
    }

    /**
     * <p>Consumer call this to get notifications with a time range and sql constraint, this
     * is async mode and the method return immediately, so you should implement
     * ConsumerCallback#onGetNotificationsDone to deal with the result</p>
     *
     * @param producerPkgName The package name of producer who create notification
     * @param modulePath get notification from module path
     * @param notificationId get notification with the given notification id
     * @param start Start time for query notification which match module paths and producerPkgName
     * @param end End time for query notification which match module paths and producerPkgName
     */
    public int getNotificationAsync(String producerPkgName, String modulePath, String notificationId, long start,
                                    long end, String selection, String selectionArgs, boolean order) {
        // Most general async form: the caller's time range, selection, selection args and order go
        // straight through with reason 6102.
        if (TextUtils.isEmpty(producerPkgName)) {
            DevicePowerUtils.logVipcDebug(TAG, "getNotificationAsync: invalid producer pkg name");
            return -2;
        }

        if (!checkProducerExistAndNotify(producerPkgName)) {
            DevicePowerUtils.logVipcDebug(TAG, "getNotificationAsync: invalid producer");
            return -2;
        }

        return getNotificationAsync(NotificationTable.buildTabUri(producerPkgName),
                6102,
                producerPkgName,
                modulePath,
                notificationId,
                start,
                end,
                selection,
                selectionArgs,
                order);
    }

    /**
     * <p>Consumer call this to get notifications with a time range and sql constraint, this
     * is sync mode and the method returns the result</p>
     *
     * @param producerPkgName The package name of producer who create notification
     * @param modulePath get notification from module path
     * @param notificationId get notification with the given notification id
     * @param start Start time for query notification which match module paths and producerPkgName
     * @param end End time for query notification which match module paths and producerPkgName
     */
    public ArrayList<NotificationTableEntity> getNotificationSync(String producerPkgName, String modulePath, String notificationId, long start,
                                                                  long end, String selection, String selectionArgs, boolean order) {
        // Most general sync form; null for an invalid producer, and the order argument moves ahead
        // of the range in the base call.
        if (TextUtils.isEmpty(producerPkgName)) {
            DevicePowerUtils.logVipcDebug(TAG, "getNotificationSync: invalid producer pkg name");
            return null;
        }

        if (!checkProducerExistAndNotify(producerPkgName)) {
            DevicePowerUtils.logVipcDebug(TAG, "getNotificationSync: invalid producer");
            return null;
        }

        return getNotificationSync(NotificationTable.buildTabUri(producerPkgName),
                6102,
                producerPkgName,
                modulePath,
                notificationId,
                order,
                start,
                end,
                selection,
                selectionArgs);
    }

    /**
     * <p>Builds an action that inserts a notification of the producer.</p>
     *
     * @param producerPkgName The package name of producer who create notification
     * @param modulePath insert notification from module path
     * @param notificationId insert notification with the given notification id
     */
    public NotificationTableInsertAction insertNotificationAction(String producerPkgName, String modulePath, String notificationId,
                                        String title, String content, int priority, long timestamp, int subStatus){
        // Only an empty producer is rejected; none of the action builders call
        // checkProducerExistAndNotify. Uses reason 2102 and the shared callback.
        if (TextUtils.isEmpty(producerPkgName)) {
            DevicePowerUtils.logVipcDebug(TAG, "insertNotificationAction: invalid producer pkg name");
            return null;
        }

        return super.insertNotificationAction(NotificationTable.buildTabUri(producerPkgName),
                2102,
                mDatabaseActionCallBack,
                producerPkgName,
                modulePath,
                notificationId,
                title,
                content,
                priority,
                timestamp,
                subStatus);
    }

    /**
     * Builds an action that inserts a module of the producer.
     */
    public RegisterTableInsertAction insertRegisterAction(String producerPkgName, String modulePath, String nuwaLayoutPath,
                                                          int wakeUpFlag, int registerType) {
        // Reason 1102, the same code the register paths use, with the caller's layout path,
        // wake-up flag and register type.
        if (TextUtils.isEmpty(producerPkgName)) {
            DevicePowerUtils.logVipcDebug(TAG, "insertRegisterAction: invalid producer pkg name");
            return null;
        }

        return super.insertRegisterAction(RegisterTable.buildTabUri(producerPkgName),
                1102,
                mDatabaseActionCallBack,
                modulePath,
                nuwaLayoutPath,
                wakeUpFlag,
                registerType);
    }

    /**
     * Builds an action that deletes notifications of the producer.
     */
    public NotificationTableDeleteAction deleteNotificationAction(String producerPkgName, String modulePath, String notificationId, boolean order) {
        // Builds with reason 8102 on the producer's notification table and the shared callback.
        if (TextUtils.isEmpty(producerPkgName)) {
            DevicePowerUtils.logVipcDebug(TAG, "deleteNotificationAction: invalid producer pkg name");
            return null;
        }

        return super.deleteNotificationAction(NotificationTable.buildTabUri(producerPkgName),
                8102,
                mDatabaseActionCallBack,
                producerPkgName,
                modulePath,
                notificationId,
                order);
    }

    /**
     * Builds an action that deletes modules of the producer.
     */
    public RegisterTableDeleteAction deleteRegisterAction(String producerPkgName, String modulePath, boolean order) {
        // Builds with reason 7101 on the register table, a different code from the 7001 the
        // unregister methods use.
        if (TextUtils.isEmpty(producerPkgName)) {
            DevicePowerUtils.logVipcDebug(TAG, "deleteRegisterAction: invalid producer pkg name");
            return null;
        }

        return super.deleteRegisterAction(RegisterTable.buildTabUri(producerPkgName),
                7101,
                mDatabaseActionCallBack,
                modulePath,
                order);
    }

    /**
     * Builds an action that queries notifications of the producer.
     */
    public NotificationTableQueryAction getNotificationAction(String producerPkgName, String modulePath, String notificationId, boolean order) {
        // Reason 6102, so a result reported through the shared callback reaches
        // dispatchGetNotificationsDone.
        if (TextUtils.isEmpty(producerPkgName)) {
            DevicePowerUtils.logVipcDebug(TAG, "getNotificationAction: invalid producer pkg name");
            return null;
        }

        return super.getNotificationAction(NotificationTable.buildTabUri(producerPkgName),
                6102,
                mDatabaseActionCallBack,
                producerPkgName,
                modulePath,
                notificationId,
                order);
    }

    /**
     * Builds an action that queries modules of the producer.
     */
    public RegisterTableQueryAction getRegisterAction(String producerPkgName, String modulePath, boolean order) {
        // Reason 5102 and this manager's mPkgName, as in getModuleAsync, so results go to
        // dispatchGetModulesDone.
        if (TextUtils.isEmpty(producerPkgName)) {
            DevicePowerUtils.logVipcDebug(TAG, "getRegisterAction: invalid producer pkg name");
            return null;
        }

        return super.getRegisterAction(RegisterTable.buildTabUri(producerPkgName),
                5102,
                mDatabaseActionCallBack,
                mPkgName,
                modulePath,
                order);
    }

    /**
     * <p>Builds an action that updates notifications of the producer.</p>
     */
    public NotificationTableUpdateAction updateNotificationAction(String producerPkgName, String modulePath, String notificationId) {
        // Builds with reason 4102 on the producer's notification table.
        if (TextUtils.isEmpty(producerPkgName)) {
            DevicePowerUtils.logVipcDebug(TAG, "updateNotificationAction: invalid producer pkg name");
            return null;
        }

        return super.updateNotificationAction(NotificationTable.buildTabUri(producerPkgName),
                4102,
                mDatabaseActionCallBack,
                producerPkgName,
                modulePath,
                notificationId);
    }

    /**
     * Builds an action that updates modules of the producer.
     */
    public RegisterTableUpdateAction updateRegisterAction(String producerPkgName, String modulePath) {
        // Reason 3102 on the register table, the same code updateModuleAsync uses.
        if (TextUtils.isEmpty(producerPkgName)) {
            DevicePowerUtils.logVipcDebug(TAG, "updateRegisterAction: invalid producer pkg name");
            return null;
        }

        return super.updateRegisterAction(RegisterTable.buildTabUri(producerPkgName),
                3102,
                mDatabaseActionCallBack,
                modulePath);
    }

    /**
     * <p>Consumer call this to update a module that registered by self, this
     * is async mode and the method return immediately, so you should implement
     * ConsumerCallback#onUpdateModuleDone to deal with the result</p>
     */
    public int updateModuleAsync(String producerPkgName, String modulePath, int wakeUpFlag) {
        // Returns -2 for an empty or unknown producer or a wake-up flag of zero or less; the
        // module path is not checked here.
        if (TextUtils.isEmpty(producerPkgName)) {
            DevicePowerUtils.logVipcDebug(TAG, "updateModuleAsync: invalid producer pkg name");
            return -2;
        }

        if (!checkProducerExistAndNotify(producerPkgName)) {
            DevicePowerUtils.logVipcDebug(TAG, "updateModuleAsync: invalid producer");
            return -2;
        }

        // Example: a wakeUpFlag of 0 returns -2 without building any action, while 1 passes.
        if (wakeUpFlag <= 0) {
            DevicePowerUtils.logVipcDebug(TAG, "updateModuleAsync: invalid update wake up flag");
            return -2;
        }

        return updateModuleAsync(RegisterTable.buildTabUri(producerPkgName),
                3102,
                modulePath,
                null,
                wakeUpFlag);
    }

    /**
     * <p>Consumer call this to update a module by self, this is sync
     * mode and the method blocks until there is a return result</p>
     */
    public int updateModuleSync(String producerPkgName, String modulePath, int wakeUpFlag) {
        // Synchronous form with the same checks, reporting each failure as -1.
        if (TextUtils.isEmpty(producerPkgName)) {
            DevicePowerUtils.logVipcDebug(TAG, "updateModuleSync: invalid producer pkg name");
            return -1;
        }

        if (!checkProducerExistAndNotify(producerPkgName)) {
            DevicePowerUtils.logVipcDebug(TAG, "updateModuleSync: invalid producer");
            return -1;
        }

        if (wakeUpFlag <= 0) {
            DevicePowerUtils.logVipcDebug(TAG, "updateModuleSync: invalid wake up flag");
            return -1;
        }

        return updateModuleSync(RegisterTable.buildTabUri(producerPkgName),
                3102,
                modulePath,
                null,
                wakeUpFlag);
    }

    /**
     * Calls onNewNotification on each registered callback while holding the mObservers lock, so
     * anything else that synchronizes on mObservers waits until every callback has returned.
     * handleMainThreadMessage calls it on the main thread, but since it is public it runs on
     * whichever thread calls it.
     */
    public void dispatchNewNotification(int triggeredReason, String producerPkgName, String modulePath, String notificationId, ArrayList<NotificationTableEntity> entities) {
        synchronized (mObservers) {
            for (ConsumerCallback observer:mObservers) {
                observer.onNewNotification(triggeredReason, producerPkgName, modulePath, notificationId, entities);
            }
        }
    }

    /**
     * The same pattern for updates; the entity list can be empty when every row was suppressed.
     */
    public void dispatchNotificationUpdated(int triggeredReason, String producerPkgName, String modulePath, String notificationId, ArrayList<NotificationTableEntity> entities) {
        synchronized (mObservers) {
            for (ConsumerCallback observer:mObservers) {
				observer.onNotificationUpdated(triggeredReason, producerPkgName, modulePath, notificationId, entities);
            }
		}
    }

    /**
     * id is the removed row's id; there is no entity list because removals are not queried.
     */
    public void dispatchNotificationRemoved(int triggeredReason, String producerPkgName, String modulePath, long id) {
        synchronized (mObservers) {
            for (ConsumerCallback observer:mObservers) {
				observer.onNotificationRemoved(triggeredReason, producerPkgName, modulePath, id);
            }
        }
    }

    /**
     * Replaces any earlier handler; passing null brings back the default.
     */
    public void setConsumerExceptionHandler(ConsumerExceptionHandler consumerExceptionHandler) {
        mConsumerExceptionHandler = consumerExceptionHandler;
    }

    /**
     * Never returns null: without a handler, a new DevicePowerUtils is created on each call.
     */
    public ConsumerExceptionHandler getConsumerExceptionHandler() {
        return mConsumerExceptionHandler == null ? new DevicePowerUtils() : mConsumerExceptionHandler;
    }

    /**
     * Suppresses the notification with the given id: it is no longer dispatched to this consumer
     * until unSuppressNotification() is called with the same id.
     *
     * @param id The special notification id that wants to be suppressed from you
     */
    public void suppressNotification(final long id) {
        DevicePowerUtils.logVipcDebug(TAG, "suppressNotification: id=" + id);
        // Holding the list's lock makes the contains-then-add step atomic against other writers,
        // so an id is stored at most once.
        synchronized (mSuppressNotifications) {
            if (mSuppressNotifications.contains(id)) {
                DevicePowerUtils.logVipcDebug(TAG, "suppressNotification: already included");
                return;
            }

            mSuppressNotifications.add(id);
        }
    }

    /**
     * As description in suppressNotification()
     *
     * @param id The special notification id that stops to be suppressed from you
     */
    public void unSuppressNotification(final long id) {
        DevicePowerUtils.logVipcDebug(TAG, "unSuppressNotification: id=" + id);
        synchronized (mSuppressNotifications) {
            if (mSuppressNotifications.contains(id)) {
                // id is a primitive long, so remove resolves to remove(Object) with a boxed Long
                // and deletes by value, never by index.
                mSuppressNotifications.remove(id);
            } else {
                DevicePowerUtils.logVipcDebug(TAG, "unSuppressNotification: already excluded");
            }
        }
    }

    /**
     * Routes database results by reason code: module queries tagged 5103 feed the register cache,
     * notification queries tagged with registration or work-thread codes become main-thread
     * dispatches, and other reasons go to the generic base dispatchers.
     */
    public class ConsumerDatabaseActionCallBackProxy extends DatabaseActionCallBackProxy {
        private void calcNotificationsAndRefresh(LongSparseArray<NotificationTableEntity> cachedArray,
                                                 ArrayList<NotificationTableEntity> entities,
                                                 ArrayList<NotificationTableEntity> insertedEntities,
                                                 ArrayList<NotificationTableEntity> updatedEntities,
                                                 ArrayList<NotificationTableEntity> deleteEntities,
                                                 ArrayList<Long> suppressedIds) {
            // put all current notification info to temp array for analysis which is inserted
            // which is updated
            Iterator<NotificationTableEntity> iterator = entities.iterator();
            while (iterator.hasNext()) {
                NotificationTableEntity e = iterator.next();
                NotificationTableEntity ce = cachedArray.get(e.mId);
                cachedArray.remove(e.mId);
                if (suppressedIds.contains(e.mId)) {
                    continue;
                }

                if (ce == null) {
                    insertedEntities.add(e);
                } else if (!ce.equals(e)) {
                    updatedEntities.add(e);
                }
            }
            DevicePowerUtils.logVipcDebug(TAG, "calcNotificationsAndRefresh: insertedEntities="
                    + insertedEntities);
            DevicePowerUtils.logVipcDebug(TAG, "calcNotificationsAndRefresh: updatedEntities="
                    + updatedEntities);

            // The rest in temp array is the cache to be delete
            for (int i=0; i<cachedArray.size(); i++) {
                deleteEntities.add(cachedArray.valueAt(i));
            }
            DevicePowerUtils.logVipcDebug(TAG, "calcNotificationsAndRefresh: deleteEntities="
                    + deleteEntities);

            cachedArray.clear();
            iterator = entities.iterator();
            while (iterator.hasNext()) {
                NotificationTableEntity e = iterator.next();
                cachedArray.put(e.mId, e);
            }
            DevicePowerUtils.logVipcDebug(TAG, "calcNotificationsAndRefresh: cachedArray="
                    + cachedArray);
        }

        /**
         * This and the next four overrides add nothing to the base behaviour and only delegate to
         * it.
         */
        @Override
        public void onInsertNotificationDone(int requestId, int triggeredReason, String producerPkgName, String moduleId, String title, Uri uri) {
            super.onInsertNotificationDone(requestId, triggeredReason, producerPkgName, moduleId, title, uri);
        }

        @Override
        public void onDeleteNotificationDone(int requestId, int triggeredReason, String pkgName, String moduleId,
                                                String status, int result) {
            super.onDeleteNotificationDone(requestId, triggeredReason, pkgName, moduleId, status, result);
        }

        @Override
        public void onUpdateNotificationDone(int requestId, int triggeredReason, String pkgName, String moduleId,
                                             String status, int result) {
            super.onUpdateNotificationDone(requestId, triggeredReason, pkgName, moduleId, status, result);
        }

        @Override
        public void onUpdateModuleDone(int requestId, int triggeredReason, int type, String pkgName, String moduleId,
                                          int result) {
            super.onUpdateModuleDone(requestId, triggeredReason, type, pkgName, moduleId, result);
        }

        @Override
        public void onRegisterModuleDone(int requestId, int triggeredReason, int type, String pkgName, String moduleId,
                                            Uri uri) {
            super.onRegisterModuleDone(requestId, triggeredReason, type, pkgName, moduleId, uri);
        }

        @Override
        public void onUnregisterModuleDone(int requestId, int triggeredReason, int type, String pkgName, String moduleId,
                                           int result) {
            super.onUnregisterModuleDone(requestId, triggeredReason, type, pkgName, moduleId, result);
        }

        /**
         * Results tagged 5103 are internal cache refreshes and never reach consumer callbacks;
         * every other reason is forwarded.
         */
        @Override
        public void onGetModulesDone(int requestId, int triggeredReason, int type, String pkgName, String moduleId,
                                        ArrayList<RegisterTableEntity> entities) {
            DevicePowerUtils.logVipcDebug(TAG, "onGetModulesDone: "
                    + "actionId=" + requestId
                    + ",triggeredReason=" + triggeredReason
                    + ",type=" + type
                    + ",pkgName=" + pkgName
                    + ",modulePath=" + moduleId
                    + ",entities=" + entities);
            if (triggeredReason == 5103) {
                // Refresh the cached modules of the producer, keyed by module path
                ConcurrentHashMap<String, RegisterTableEntity> registerTableEntitiesMap = getRegisterTableEntitiesMap(pkgName);
                // Cleared first, so rows the producer no longer has disappear; when two entities
                // share a module path, the later one wins.
                registerTableEntitiesMap.clear();
                for (RegisterTableEntity e : entities) {
                    registerTableEntitiesMap.put(e.mModulePath, e);
                }
                DevicePowerUtils.logVipcDebug(TAG, " update registerTableEntitiesMap by onGetModulesDone()");
                for (Map.Entry<String,RegisterTableEntity> entry : registerTableEntitiesMap.entrySet()){
                    DevicePowerUtils.logVipcDebug(TAG, "  registerTableEntitiesMap info "+"key="+entry.getKey()+", value="+entry.getValue());
                }
            }else {
                // Here the rows reach consumers unfiltered, since suppression applies only to
                // notifications.
                dispatchGetModulesDone(requestId, triggeredReason, type, pkgName, moduleId, entities);
            }
        }

        @Override
        public void onGetNotificationsDone(int requestId, int triggeredReason, String producerPkgName, String modulePath, String notificationId,
                                              ArrayList<NotificationTableEntity> entities) {
            DevicePowerUtils.logVipcDebug(TAG, "onGetNotificationsDone: "
                    + "actionId=" + requestId
                    + ",triggeredReason=" + triggeredReason
                    + ",producerPkgName=" + producerPkgName
                    + ",modulePath=" + modulePath
                    + ",notificationId=" + notificationId
                    + ",entities=" + entities);
            // Filtering happens before the switch, so every branch, including the generic one,
            // sees the list without suppressed ids.
            filterSuppressNotifications(entities);
            switch (triggeredReason) {
                // 6103 is the code the registration queries use and 6105 a work-thread single-row
                // re-query; both are treated as new notifications.
                case 6103:
                case 6105:
                    SomeArgs someArgs = SomeArgs.obtain();
                    // An empty result, for example a single-row re-query whose id was just
                    // suppressed, dispatches nothing.
                    if (entities.size() > 0) {
                        DevicePowerUtils.logVipcDebug(TAG, "onGetNotificationsDone: start dispatch new notification");
                        someArgs.int1 = requestId;
                        someArgs.obj1 = producerPkgName;
                        someArgs.obj2 = modulePath;
                        someArgs.obj3 = notificationId;
                        someArgs.obj4 = entities;
                        dispatchMainThreadMessage(DISPATCH_NEW_NOTIFICATION, someArgs);
                    }else {
                        DevicePowerUtils.logVipcDebug(TAG, "onGetNotificationsDone: bail out as there is no notification");
                    }
                    break;

                // These codes dispatch an update even when the filtered list is empty; 6107 is the
                // other single-row re-query code from the work thread.
                case 6104:
                case 6106:
                case 6107:
                case 6108:
                case 6110:
                    SomeArgs sm = SomeArgs.obtain();
                    DevicePowerUtils.logVipcDebug(TAG, "onGetNotificationsDone: start dispatch update notification");
                    sm.int1 = requestId;
                    sm.obj1 = producerPkgName;
                    sm.obj2 = modulePath;
                    sm.obj3 = notificationId;
                    sm.obj4 = entities;
                    dispatchMainThreadMessage(DISPATCH_NOTIFICATION_UPDATED, sm);
                    break;

                // 6109 results are dropped here; the work thread reports that code as a removal
                // without querying.
                case 6109:
                    break;

                // Any other reason, such as 6102 from the public get methods, goes to the generic
                // callback with the filtered list.
                default:
                    dispatchGetNotificationsDone(requestId, triggeredReason, producerPkgName, modulePath, notificationId, entities);
                    break;
            }
        }
    }

    private void suppressNotification(String producerPkgName, String moduleId, String id, long notiId) {
    }

    /**
     * <p>return current valid card</p>
     * @param parent Parent view
     */
    public View createAndBindCard(Context context, ViewGroup parent, NotificationTableEntity e) {
        // Builds a card view for a notification; returns null when the entity, its producer or its
        // module path is missing, when no register row is cached for that module, or when context
        // is null.
        if (e == null) {
            DevicePowerUtils.logVipcDebug(TAG, "createAndBindCard: notificationTableEntity null");
            return null;
        }
        if (TextUtils.isEmpty(e.mProducerPkgName)) {
            DevicePowerUtils.logVipcDebug(TAG, "createAndBindCard: producer pkg null");
            return null;
        }
        if (TextUtils.isEmpty(e.mModulePath)) {
            DevicePowerUtils.logVipcDebug(TAG, "createAndBindCard: module path null");
            return null;
        }
        View cardView = null;
        ConcurrentHashMap<String, RegisterTableEntity> registerTableEntitiesMap = getRegisterTableEntitiesMap(e.mProducerPkgName);
        // The cache is filled by 5103 module queries during registration, so a module whose rows
        // have not been loaded yet, for example before an async registration chain has run, gets
        // no card.
        RegisterTableEntity r = registerTableEntitiesMap.get(e.mModulePath);
        if (r == null) {
            DevicePowerUtils.logVipcDebug(TAG, "createAndBindCard: registerTableEntity is null");
            for (Map.Entry<String,RegisterTableEntity> entry : registerTableEntitiesMap.entrySet()){
                DevicePowerUtils.logVipcDebug(TAG, "  registerTableEntitiesMap info "+"key="+entry.getKey()+", value="+entry.getValue());
            }
            return null;
        }
        // The layout path comes from the cached register row and the JSON content from the
        // notification row; both, with the entity id, go to the database implementation.
        NotificationDatabaseImpl nuwaApi = (NotificationDatabaseImpl) mNuwaApiNmanger.getDatabase();
        if (context == null) {
            DevicePowerUtils.logVipcDebug("NuwaApi", "createAndBindCard: context is null");
        } else {
            DevicePowerUtils.logVipcDebug("NuwaApi", "createAndBindCard: registerTableEntity: registerTableEntity=" + r
                    + ", notificationTableEntity=" + e);
            cardView = nuwaApi.createAndBindCard(context,
                    parent, e.mId, r.mNuwaLayoutPath, e.mNuwaJsonContent, e);
        }
        return cardView;
    }

    /**
     * Live-data variant that needs no register cache, because the layout path comes from the
     * LiveData itself; returns null for a missing LiveData, package or context.
     */
    public NuwaView createAndBindCard(Context context, ViewGroup parent, LiveData ld) {
        if (ld == null) {
            DevicePowerUtils.logVipcDebug(TAG, "createAndBindCard: liveData null");
            return null;
        }
        if (TextUtils.isEmpty(ld.getPackageName())) {
            DevicePowerUtils.logVipcDebug(TAG, "createAndBindCard: producer pkg null");
            return null;
        }

        NotificationDatabaseImpl nuwaApi = (NotificationDatabaseImpl) mNuwaApiNmanger.getDatabase();
        if (context == null) {
            DevicePowerUtils.logVipcDebug("NuwaApi", "createAndBindCard: context is null");
            return null;
        }
        String dataAsString = ld.getDataAsString();
        // A LiveData without a data string throws NullPointerException with this message instead
        // of returning null.
        Objects.requireNonNull(dataAsString, "createAndBindCard livedata = null!!!");
        View cardView;
        String nuwaLayoutPath = ld.getNuwaLayoutPath();
		// The card is keyed by ld.getId(), and no entity is passed, unlike the notification
		// variant.
		cardView = nuwaApi.createAndBindCard(context,
                parent, ld.getId(), nuwaLayoutPath, dataAsString, null);
        NuwaCardInfo nuwaCardInfo = new NuwaCardInfo(ld.getPackageName(), ld.getSchema(), ld.getCmd(), dataAsString);
        // The NuwaCardInfo is set as the parent's tag only when a view was created, but it is
        // always returned inside the NuwaView, whose view can be null.
        if(cardView != null) {
            parent.setTag(nuwaCardInfo);
        }
        return new NuwaView(cardView, nuwaCardInfo);
    }

	/**
	 * This and the card methods below each cast the holder's database to NotificationDatabaseImpl
	 * and delegate to it.
	 */
	public void updateCardContent(NotificationTableEntity e) {
        ((NotificationDatabaseImpl) mNuwaApiNmanger.getDatabase()).updateCardContent(e);
    }

	public void releaseCard(long id) {
        ((NotificationDatabaseImpl) mNuwaApiNmanger.getDatabase()).releaseCard(id);
    }

	public void releaseOtherCardsExcept(long id) {
		((NotificationDatabaseImpl) mNuwaApiNmanger.getDatabase()).releaseOtherCardsExcept(id);
	}

	public void releaseAllCards() {
		((NotificationDatabaseImpl) mNuwaApiNmanger.getDatabase()).releaseAllCards();
	}

    /**
     * Tears down all local state after the base class disposes. Afterwards the maps and the
     * suppression list are null, so this instance must not be used again; getInstance builds a new
     * manager because mInstance is reset.
     */
    @Override
    public void dispose() {
        super.dispose();
        if (mRegisteredModules != null) {
            for (Map.Entry<String, ArrayList<String>> entry : mRegisteredModules.entrySet()) {
                // Each inner list is cleared as well as the map, so any reference to one of those
                // lists held elsewhere is emptied too.
                entry.getValue().clear();
            }
            mRegisteredModules.clear();
            mRegisteredModules = null;
        }
        if (mNotificationObservers != null) {
            for (Map.Entry<String, NotificationObserver> entry : mNotificationObservers.entrySet()) {
                NotificationObserver notificationObserver = entry.getValue();
                DevicePowerUtils.logVipcDebug("NotificationObserver", "dispose");
                // Each observer is stopped first, then its context, handler and package fields are
                // nulled.
                notificationObserver.unobserve();
                if (notificationObserver.context != null) {
                    notificationObserver.context = null;
                }
                if (notificationObserver.handler != null) {
                    notificationObserver.handler = null;
                }
                if (notificationObserver.pkgName != null) {
                    notificationObserver.pkgName = null;
                }
            }
            mNotificationObservers.clear();
            mNotificationObservers = null;
        }
        if (mRegisterObservers != null) {
            for (Map.Entry<String, RegisterObserver> entry : mRegisterObservers.entrySet()) {
                RegisterObserver registerObserver = entry.getValue();
                DevicePowerUtils.logVipcDebug("RegisterObserver", "dispose");
                registerObserver.unobserve();
                if (registerObserver.context != null) {
                    registerObserver.context = null;
                }
                if (registerObserver.handler != null) {
                    registerObserver.handler = null;
                }
                if (registerObserver.pkgName != null) {
                    registerObserver.pkgName = null;
                }
            }
            mRegisterObservers.clear();
            mRegisterObservers = null;
        }
        if (mRegisterTableEntities != null) {
            for (Map.Entry<String, ConcurrentHashMap<String, RegisterTableEntity>> entry : mRegisterTableEntities.entrySet()) {
                entry.getValue().clear();
            }
            mRegisterTableEntities.clear();
            mRegisterTableEntities = null;
        }
        if (mSuppressNotifications != null) {
            mSuppressNotifications.clear();
            mSuppressNotifications = null;
        }
		// Disposes the shared database but leaves NotificationDatabaseHolder.instance in place, so
		// a manager created later picks up the same holder.
		if (mNuwaApiNmanger != null) {
            NotificationDatabaseImpl notificationDatabase = (NotificationDatabaseImpl) mNuwaApiNmanger.getDatabase();
            notificationDatabase.dispose();
        }
        // Reset last, so the next getInstance call with a context creates a fresh manager.
        mInstance = null;
    }
}
