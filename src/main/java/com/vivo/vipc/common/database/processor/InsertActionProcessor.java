/*
 * Batch processor for insert actions that collects the Uri each one returns into a list created
 * empty in the constructor. Instances come only from create, and match accepts 1001 and 1002.
 */
package com.vivo.vipc.common.database.processor;

import android.net.Uri;

import app.device.DevicePowerUtils;

import com.vivo.vipc.common.database.action.insert.InsertAction;

import java.util.ArrayList;

public class InsertActionProcessor<IA extends InsertAction>
        extends AbstractBatchActionProcessor<InsertActionProcessor, IA, Uri, ArrayList<Uri>> {

    // region Fields

    private static final String TAG = "InsertActionProcessor";

    // endregion

    // region Constructors

    private InsertActionProcessor(int actionId) {
        super(actionId);
        mBatchResult = new ArrayList<>();
    }

    // endregion

    @Override
    public void combineResult(Uri uri) {
        DevicePowerUtils.logVipcDebug(TAG, "combineResult uri=" + uri);

        // A null Uri is dropped, so the list can be shorter than the number of actions run.
        if (uri == null) {
            return;
        }

        mBatchResult.add(uri);
    }

    // region Export Methods

    @Override
    public boolean match(int actionId) {
        return actionId == 1001
                || actionId == 1002;
    }

    @Override
    public String toString() {
        return "InsertActionProcessor{" + "mActionId=" + mActionId + '}';
    }

    public static <T extends InsertAction> InsertActionProcessor<T> create(int actionId) {
        return new InsertActionProcessor<>(actionId);
    }

    // endregion
}
