package plugin;

import android.os.Bundle;
import android.text.TextUtils;

import app.util.Logger;

/**
 * Checks a bundle saved by a PluginActivity before it is acted on.
 */
public final class PluginBundles {
    public static final String KEY_VERSION_CODE = "com.cyvirix.android.tasker.VERSION_CODE";
    public static final String KEY_ACCOUNT_NAME = "com.cyvirix.android.tasker.ACCOUNT_NAME";

    /**
     * Valid only for a non-null bundle with a non-zero version code and a non-empty account name.
     */
    public static boolean isValid(Bundle bundle) {
        if (bundle == null) {
            return false;
        }

        if (bundle.getInt(KEY_VERSION_CODE) == 0) {
            Logger.logError("Plugin bundle must contain the version code");
            return false;
        }

        if (TextUtils.isEmpty(bundle.getString(KEY_ACCOUNT_NAME))) {
            Logger.logError("Plugin bundle must contain an account name");
            return false;
        }

        return true;
    }
}
