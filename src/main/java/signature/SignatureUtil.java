package signature;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

/**
 * A package's signing certificate, as a string callers can compare.
 */
public final class SignatureUtil {
    private SignatureUtil() {
    }

    /**
     * Null when the package or its signature can't be read.
     */
    public static String getSignature(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            return signatures == null || signatures.length == 0 ? null : signatures[0].toCharsString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
