/*
 * Batch processor for query actions that concatenates each action's list of table entities into
 * one ArrayList, empty at construction. Instances come from createRegister or createNotification,
 * anonymous subclasses whose match accepts only 3001 or only 3002. The base match accepts both
 * ids.
 */
package com.vivo.vipc.common.database.processor;

import app.device.DevicePowerUtils;

import com.vivo.vipc.common.database.action.query.NotificationTableQueryAction;
import com.vivo.vipc.common.database.action.query.QueryAction;
import com.vivo.vipc.common.database.action.query.RegisterTableQueryAction;
import com.vivo.vipc.common.database.entity.NotificationTableEntity;
import com.vivo.vipc.common.database.entity.RegisterTableEntity;
import com.vivo.vipc.common.database.entity.TableEntity;

import java.util.ArrayList;

public class QueryActionProcessor<QA extends QueryAction, TE extends TableEntity>
        extends AbstractBatchActionProcessor<QueryActionProcessor, QA, ArrayList<TE>, ArrayList<TE>> {

    // region Fields

    private static final String TAG = "QueryActionProcessor";

    // endregion

    // region Constructors

    private QueryActionProcessor(int actionId) {
        super(actionId);
        mBatchResult = new ArrayList<>();
    }

    // endregion

    @Override
    public void combineResult(ArrayList<TE> tableEntities) {
        DevicePowerUtils.logVipcDebug(TAG, "combineResult tableEntities=" + tableEntities);

        // Null and empty lists are skipped; results [a], null and [b, c] give [a, b, c] in action
        // order.
        if (tableEntities != null && tableEntities.size() != 0)
            mBatchResult.addAll(tableEntities);
    }

    // region Export Methods

    @Override
    public boolean match(int actionId) {
        return actionId == 3001
                || actionId == 3002;
    }

    @Override
    public String toString() {
        return "QueryActionProcessor{" + "mActionId=" + mActionId + '}';
    }

    public static QueryActionProcessor<RegisterTableQueryAction, RegisterTableEntity> createRegister(
            int actionId) {
        // Anonymous subclass narrowing match to 3001 only; the actionId argument is stored as
        // mActionId and does not affect what match accepts.
        return new QueryActionProcessor<RegisterTableQueryAction, RegisterTableEntity>(actionId) {
            @Override
            public boolean match(int actionId) {
                return actionId
                        == 3001;
            }
        };
    }

    public static QueryActionProcessor<NotificationTableQueryAction, NotificationTableEntity> createNotification(
            int actionId) {
        // Same pattern as createRegister, narrowing match to 3002 for notification-table queries.
        return new QueryActionProcessor<NotificationTableQueryAction, NotificationTableEntity>(actionId) {
            @Override
            public boolean match(int actionId) {
                return actionId
                        == 3002;
            }
        };
    }

    // endregion
}
