/*
 * Gathers DatabaseAction objects under one action ID and delegates their execution to a single
 * inner ActionProcessor. The first addAction picks a processor by action type. Later actions that
 * match its type are appended to it, while any other type replaces it with a MixedActionProcessor
 * built from the current processor. Execution, getAllActions and recycle all go through that inner
 * processor, and every wrapper draws its ID from one static counter.
 */
package com.vivo.vipc.common.database.action.base;

import com.vivo.vipc.common.database.processor.ActionProcessor;
import com.vivo.vipc.common.database.processor.DeleteActionProcessor;
import com.vivo.vipc.common.database.processor.InsertActionProcessor;
import com.vivo.vipc.common.database.processor.MixedActionProcessor;
import com.vivo.vipc.common.database.processor.QueryActionProcessor;
import com.vivo.vipc.common.database.processor.UpdateActionProcessor;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.device.DevicePowerUtils;

/*
 * 数据库操作链路处理结构。
 * 1.对外提供getActionId()。
 * 2.自动生成actionId。
 * 3.链式执行。
 */
public final class ActionProcessorWrapper
    implements ActionProcessor<ActionProcessorWrapper, DatabaseAction, Object> {

  private static final String TAG = "ActionProcessorWrapper";
  /**
   * Next ID to hand out; it starts at 1 and cycles through 1..0xffffff.
   */
  private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

  private final int mActionId;
  private ActionProcessor mActionProcessor;

  private ActionProcessorWrapper() {
    mActionId = generateActionId();
  }

  public static ActionProcessorWrapper from(DatabaseAction action) {
    return new ActionProcessorWrapper().addAction(action);
  }

  /**
   * Insert, update and delete each use one factory for both register and notification types, query
   * uses a separate factory per table, and any other type, including unknown, gets a mixed
   * processor.
   */
  private static ActionProcessor from(int actionType, int actionId) {
    switch (actionType) {
      case DatabaseAction.ACTION_TYPE_INSERT_REGISTER:
      case DatabaseAction.ACTION_TYPE_INSERT_NOTIFICATION:
        return InsertActionProcessor.create(actionId);
      case DatabaseAction.ACTION_TYPE_UPDATE_REGISTER:
      case DatabaseAction.ACTION_TYPE_UPDATE_NOTIFICATION:
        return UpdateActionProcessor.create(actionId);
      case DatabaseAction.ACTION_TYPE_QUERY_REGISTER:
        return QueryActionProcessor.createRegister(actionId);
      case DatabaseAction.ACTION_TYPE_QUERY_NOTIFICATION:
        return QueryActionProcessor.createNotification(actionId);
      case DatabaseAction.ACTION_TYPE_DELETE_REGISTER:
      case DatabaseAction.ACTION_TYPE_DELETE_NOTIFICATION:
        return DeleteActionProcessor.create(actionId);
      default:
        return MixedActionProcessor.create(actionId);
    }
  }

  /**
   * Reads the counter, computes its successor and retries if another thread changed it in between,
   * so two callers never both take the same read. Example: with the counter at 0xffffff, the
   * caller gets 0xffffff and the counter becomes 1.
   */
  public static int generateActionId() {
    for (; ; ) {
      final int result = sNextGeneratedId.get();
      int newValue = result + 1;
      if (newValue > 0xffffff) {
        newValue = 1; // Roll over to 1, not 0.
      }
      if (sNextGeneratedId.compareAndSet(result, newValue)) {
        return result;
      }
    }
  }

  /**
   * Returns this so calls can be chained; a null action throws because action.getType() is called
   * first.
   */
  @Override
  public ActionProcessorWrapper addAction(DatabaseAction action) {
    if (mActionProcessor == null) {
      mActionProcessor = from(action.getType(), mActionId).addAction(action);
      DevicePowerUtils.logVipcDebug(TAG, "addAction: create mActionProcessor=" + mActionProcessor);
    } else if (mActionProcessor.match(action.getType())) {
      mActionProcessor.addAction(action);
      DevicePowerUtils.logVipcDebug(TAG, "addAction: append mActionProcessor=" + mActionProcessor);
    } else {
      DevicePowerUtils.logVipcDebug(
          TAG, "addAction: mix before mActionProcessor=" + mActionProcessor);
      // The current processor and this wrapper's ID go into MixedActionProcessor.from, and the
      // result replaces the current processor.
      mActionProcessor = MixedActionProcessor.from(mActionId, mActionProcessor).addAction(action);
      DevicePowerUtils.logVipcDebug(TAG, "addAction: mix after mActionProcessor=" + mActionProcessor);
    }
    return this;
  }

  @Override
  public ActionProcessorWrapper addAllActions(List<DatabaseAction> actions) {
    for (DatabaseAction action : actions) {
      addAction(action);
    }
    return this;
  }

  @Override
  public int executeOnBackgroundThread() {
    return executeOnBackgroundThread(3);
  }

  @Override
  public int executeOnBackgroundThread(int maxRetryTimes) {
    DevicePowerUtils.logVipcDebug(TAG, "executeOnBackgroundThread: this=" + this);
    if (mActionProcessor != null) {
      mActionProcessor.executeOnBackgroundThread(maxRetryTimes);
    }
    return mActionId;
  }

  @Override
  public Object executeOnCurrentThread() {
    return executeOnCurrentThread(3);
  }

  @Override
  public Object executeOnCurrentThread(int maxRetryTimes) {
    DevicePowerUtils.logVipcDebug(TAG, "executeOnCurrentThread: this=" + this);
    // Returns null when no action was added.
    if (mActionProcessor != null) {
      return mActionProcessor.executeOnCurrentThread(maxRetryTimes);
    }
    return null;
  }

  @Override
  public int getActionId() {
    return mActionId;
  }

  @Override
  public List<DatabaseAction> getAllActions() {
    return mActionProcessor != null ? mActionProcessor.getAllActions() : null;
  }

  @Override
  public boolean match(int actionType) {
    return false;
  }

  @Override
  public void recycle() {
    // Requires at least one prior addAction, since the inner processor is created there.
    mActionProcessor.recycle();
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();
    sb.append("mActionId=").append(mActionId);
    return sb.toString();
  }
}
