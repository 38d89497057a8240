/*
 * Batch processor that accepts any kind of action and keeps no combined result. match returns true
 * for every id and combineResult only logs. mBatchResult stays null, so executeOnCurrentThread
 * returns null.
 */
package com.vivo.vipc.common.database.processor;

import app.device.DevicePowerUtils;

import com.vivo.vipc.common.database.action.base.DatabaseAction;

public class MixedActionProcessor
        extends AbstractBatchActionProcessor<MixedActionProcessor, DatabaseAction, Object, Void> {

    // region Fields

    private static final String TAG = "MixedActionProcessor";

    // endregion

    // region Constructors

    private MixedActionProcessor(int actionId) {
        super(actionId);
    }

    // endregion

    @Override
    public void combineResult(Object integer) {
        DevicePowerUtils.logVipcDebug(TAG, "combineResult: ignore:" + integer);
    }

    public static MixedActionProcessor from(int actionId, ActionProcessor processor) {
        // Copies the other processor's action references into a new processor under the given id.
        // Both lists then hold the same action objects, so recycling either processor recycles
        // them.
        return MixedActionProcessor.create(actionId).addAllActions(processor.getAllActions());
    }

    // region Export Methods

    @Override
    public boolean match(int actionId) {
        return true;
    }

    @Override
    public String toString() {
        return "MixedActionProcessor{" + "mActionId=" + mActionId + '}';
    }

    public static MixedActionProcessor create(int actionId) {
        return new MixedActionProcessor(actionId);
    }

    // endregion
}
