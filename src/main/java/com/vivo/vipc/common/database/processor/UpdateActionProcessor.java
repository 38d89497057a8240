/*
 * Batch processor for update actions that sums the row counts they report into an Integer starting
 * at 0. Instances come only from create, and match accepts the ids 2001 and 2002.
 */
package com.vivo.vipc.common.database.processor;

import app.device.DevicePowerUtils;

import com.vivo.vipc.common.database.action.update.UpdateAction;

public class UpdateActionProcessor<UA extends UpdateAction>
        extends AbstractBatchActionProcessor<UpdateActionProcessor, UA, Integer, Integer> {

    // region Fields

    private static final String TAG = "UpdateActionProcessor";

    // endregion

    // region Constructors

    private UpdateActionProcessor(int actionId) {
        super(actionId);
        mBatchResult = Integer.valueOf(0);
    }

    // endregion

    @Override
    public void combineResult(Integer integer) {
        DevicePowerUtils.logVipcDebug(TAG, "combineResult integer=" + integer);

        // Null, zero and negative counts are ignored; for example, results 1, 0 and 4 give a batch
        // result of 5.
        if (integer == null || integer <= 0) {
            return;
        }

        DevicePowerUtils.logVipcDebug(TAG, "combineResult mBatchResult before=" + mBatchResult);
        mBatchResult += integer;
        DevicePowerUtils.logVipcDebug(TAG, "combineResult mBatchResult after =" + mBatchResult);
    }

    // region Export Methods

    @Override
    public boolean match(int actionId) {
        return actionId == 2001
                || actionId == 2002;
    }

    @Override
    public String toString() {
        return "UpdateActionProcessor{" + "mActionId=" + mActionId + '}';
    }

    public static <T extends UpdateAction> UpdateActionProcessor<T> create(int actionId) {
        return new UpdateActionProcessor<>(actionId);
    }

    // endregion
}
