/*
 * Acts as the builder callback ProducerManager calls to fill the entity when an existing live data
 * row is rewritten. It mirrors the insert in LiveDataDbHelper, with type fixed at 1 and expiry
 * fixed at -2.
 */
package app.livedata;

import com.vivo.vipc.common.database.action.update.NotificationTableUpdateAction;
import com.vivo.vipc.internal.livedata.SimpleLiveData;
import observer.BaseManager;

public class NotificationUpdateCallback implements BaseManager.UpdateAction2 {
    public final String jsonContent;
    public final String layoutPath;
    public final SimpleLiveData liveData;
    /**
     * Holds the packed value from LiveDataSyncTask, with errorCode in the upper 32 bits and
     * version in the lower 32 bits.
     */
    public final long reservedInt0;
    public final byte[] blobData;

    public NotificationUpdateCallback(String jsonContent, String layoutPath, SimpleLiveData liveData, long reservedInt0, byte[] blobData) {
        this.jsonContent = jsonContent;
        this.layoutPath = layoutPath;
        this.liveData = liveData;
        this.reservedInt0 = reservedInt0;
        this.blobData = blobData;
    }

    @Override
    public NotificationTableUpdateAction buildUpdate(NotificationTableUpdateAction update) {
        // Unlike the insert, reservedInt1 is reset to 0 rather than set to fetchId, and
        // reservedInt2 is left unset.
        return (NotificationTableUpdateAction) update.beginBuildEntity().
                setNuwaJsonContent(jsonContent)
                .setDeepLink("")
                .setReservedText0(layoutPath)
                .setProducerPkgName(liveData.getPackageName())
                .setReservedInt0(reservedInt0)
                .setReservedInt1(0L)
                .setReservedText1(liveData.fetchFromPkgName)
                .setReservedText2(liveData.errorMsg)
                .setBlobData(blobData)
                .setType(1)
                .setPriority(liveData.getCmd())
                .setExpiredTime(-2L)
                .endBuildEntity();
    }
}
