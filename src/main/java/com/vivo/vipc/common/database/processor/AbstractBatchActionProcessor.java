/*
 * Collects database actions under one action id and runs them in insertion order, either on the
 * calling thread or as a Runnable handed to TaskExecutor's executor. Each action's result goes to
 * the subclass's combineResult, which folds it into mBatchResult. executeOnCurrentThread then
 * recycles every action and clears the list before returning that batch result. Subclasses seed
 * mBatchResult in their constructors and use match to decide which action ids they accept.
 */
package com.vivo.vipc.common.database.processor;

import app.device.DevicePowerUtils;

import com.vivo.vipc.common.database.action.base.DatabaseAction;

import java.util.ArrayList;
import java.util.List;

import executor.TaskExecutor;

public abstract class AbstractBatchActionProcessor<APB extends AbstractBatchActionProcessor, DA extends DatabaseAction, ExecuteResult, Result>
        implements Runnable, ActionProcessor<APB, DA, Result> {

    // region Fields

    private static final String TAG = "AbstractBatchActionProcessor";

    public final int mActionId;

    public Result mBatchResult;

    /**
     * Database version passed to each action when the no-argument execute methods are used; the
     * versioned overloads overwrite it.
     */
    public int mDbVersion = 3;

    public List<DA> mActions;

    // endregion

    // region Constructors

    public AbstractBatchActionProcessor(int actionId) {
        mActionId = actionId;
        mActions = new ArrayList<>();
    }

    // endregion

    public abstract void combineResult(ExecuteResult executeResult);

    // region Export Methods


    @Override
    public int executeOnBackgroundThread() {
        return executeOnBackgroundThread(mDbVersion);
    }

    @Override
    public int executeOnBackgroundThread(int dbVersion) {
        this.mDbVersion = dbVersion;
        // The run is queued and this returns at once with mActionId, so callers identify the batch
        // by that id rather than by a result.
        TaskExecutor.getInstance().executor.execute(this);
        DevicePowerUtils.logVipcDebug(TAG, "executeOnBackgroundThread: taskId=" + mActionId);
        return mActionId;
    }

    @Override
    public Result executeOnCurrentThread() {
        return executeOnCurrentThread(mDbVersion);
    }

    @Override
    public Result executeOnCurrentThread(int dbVersion) {
        DevicePowerUtils.logVipcDebug(TAG, "executeOnCurrentThread: taskId=" + mActionId);

        for (DA action : mActions) {
            // Unchecked cast: each action's return value must be the ExecuteResult type the
            // subclass combines.
            ExecuteResult result = (ExecuteResult) action.executeOnCurrentThread(dbVersion);
            combineResult(result);
        }

        // Actions are recycled and the list cleared after the run, so each added action executes
        // once; mBatchResult is not reset.
        recycle();
        return mBatchResult;
    }

    @Override
    public void run() {
        DevicePowerUtils.logVipcDebug(TAG, "run:" + this);
        executeOnCurrentThread(mDbVersion);
        // executeOnCurrentThread has already cleared the list, so this call iterates nothing.
        recycle();
    }

    @Override
    public APB addAction(DA action) {
        mActions.add(action);
        return (APB)this;
    }

    @Override
    public APB addAllActions(List<DA> actions) {
        mActions.addAll(actions);
        return (APB)this;
    }

    @Override
    public List<DA> getAllActions() {
        // Returns the live list, not a copy.
        return mActions;
    }

    @Override
    public int getActionId() {
        return mActionId;
    }

    @Override
    public void recycle() {
        for (DA action : mActions) {
            action.recycle();
        }

        mActions.clear();
    }

    @Override
    public String toString() {
        return "mActionId=" + mActionId;
    }

    // endregion
}
