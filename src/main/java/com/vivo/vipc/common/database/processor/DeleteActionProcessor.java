/*
 * Batch processor for delete actions that sums the row counts they report into an Integer starting
 * at 0. Instances come only from create, and match accepts the ids 4001 and 4002.
 */
package com.vivo.vipc.common.database.processor;

import app.device.DevicePowerUtils;

import com.vivo.vipc.common.database.action.delete.DeleteAction;

public class DeleteActionProcessor<DA extends DeleteAction>
        extends AbstractBatchActionProcessor<DeleteActionProcessor, DA, Integer, Integer> {

    // region Fields

    private static final String TAG = "DeleteActionProcessor";

    // endregion

    // region Constructors

    private DeleteActionProcessor(int actionId) {
        super(actionId);
        mBatchResult = Integer.valueOf(0);
    }

    // endregion

    @Override
    public void combineResult(Integer integer) {
        DevicePowerUtils.logVipcDebug(TAG, "combineResult integer=" + integer);

        // Null, zero and negative counts are ignored; for example, results 2, null and 3 give a
        // batch result of 5.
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
        return actionId == 4001
                || actionId == 4002;
    }

    @Override
    public String toString() {
        return "DeleteActionProcessor{" + "mActionId=" + mActionId + '}';
    }

    public static <T extends DeleteAction> DeleteActionProcessor<T> create(int actionId) {
        return new DeleteActionProcessor<>(actionId);
    }

    // endregion
}
