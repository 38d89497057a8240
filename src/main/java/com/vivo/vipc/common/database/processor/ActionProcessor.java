package com.vivo.vipc.common.database.processor;

import com.vivo.vipc.common.database.action.base.DatabaseAction;

import java.util.List;

/**
 * Runs a chain of database actions under one action id, on the current thread or on the
 * background executor.
 */
public interface ActionProcessor<AP extends ActionProcessor, DA extends DatabaseAction, Result> {
    AP addAction(DA action);

    AP addAllActions(List<DA> actions);

    int executeOnBackgroundThread();

    int executeOnBackgroundThread(int maxRetryTimes);

    Result executeOnCurrentThread();

    Result executeOnCurrentThread(int maxRetryTimes);

    int getActionId();

    List<DA> getAllActions();

    boolean match(int actionType);

    void recycle();
}
