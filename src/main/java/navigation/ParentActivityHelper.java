/*
 * Resolves an activity's parent for Up navigation from its manifest entry. getParentActivityName
 * reads parentActivityName and falls back to the android.support.PARENT_ACTIVITY meta-data; both
 * getParentActivityIntent overloads build on it. Each overload makes a ComponentName from the
 * parent name and looks that parent up again. If the parent has no parent of its own, the intent
 * is a main-activity intent; otherwise it is a plain explicit intent for the parent.
 */
package navigation;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public final class ParentActivityHelper {

    public static Intent getParentActivityIntent(Activity activity) {
        // The platform's own parent intent wins; the manifest lookup below runs only when it
        // returns null.
        Intent parentActivityIntent = activity.getParentActivityIntent();
        if (parentActivityIntent != null) {
            return parentActivityIntent;
        }
        // There are two catch levels. A failed lookup of the calling activity itself becomes
        // IllegalArgumentException, while a failed lookup of the named parent is logged and yields
        // null.
        try {
            String parentName = getParentActivityName(activity, activity.getComponentName());
            if (parentName == null) {
                return null;
            }
            // ComponentName(activity, name) takes its package from the activity, so the parent is
            // looked up in the caller's own package.
            ComponentName componentName = new ComponentName(activity, parentName);
            try {
                // Example: if A names B as parent and B names none, the result is
                // makeMainActivity(B); if B names C, it is an explicit intent for B.
                return getParentActivityName(activity, componentName) == null ? Intent.makeMainActivity(componentName) : new Intent().setComponent(componentName);
            } catch (PackageManager.NameNotFoundException e) {
                StringBuilder sb = new StringBuilder();
                sb.append("getParentActivityIntent: bad parentActivityName '");
                sb.append(parentName);
                sb.append("' in manifest");
                Log.e("NavUtils", sb.toString());
                return null;
            }
        } catch (PackageManager.NameNotFoundException e2) {
            throw new IllegalArgumentException(e2);
        }
    }

    /**
     * Unlike the Activity overload, this one lets NameNotFoundException escape from both lookups
     * and takes the package from the given component.
     */
    public static Intent getParentActivityIntent(Context context, ComponentName componentName) throws PackageManager.NameNotFoundException {
        String parentName = getParentActivityName(context, componentName);
        if (parentName == null) {
            return null;
        }
        ComponentName componentName2 = new ComponentName(componentName.getPackageName(), parentName);
        return getParentActivityName(context, componentName2) == null ? Intent.makeMainActivity(componentName2) : new Intent().setComponent(componentName2);
    }

    public static String getParentActivityName(Context context, ComponentName componentName) throws PackageManager.NameNotFoundException {
        String str;
        // A component that cannot be found makes getActivityInfo throw NameNotFoundException,
        // which this method passes on to its caller.
        ActivityInfo activityInfo = context.getPackageManager().getActivityInfo(componentName, 269222528);
        if ((str = activityInfo.parentActivityName) != null) {
            return str;
        }
        Bundle bundle = activityInfo.metaData;
        if (bundle == null) {
            return null;
        }
        String string = bundle.getString("android.support.PARENT_ACTIVITY");
        if (string == null) {
            return null;
        }
        // A leading dot means the name is relative to this package
        if (string.charAt(0) == '.') {
            // The prefix is the context's package, not the component's. For example, package
            // com.example.app with ".Main" gives "com.example.app.Main".
            return context.getPackageName() + string;
        }
        return string;
    }
}
