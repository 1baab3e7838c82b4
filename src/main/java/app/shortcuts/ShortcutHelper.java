package app.shortcuts;

import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Dynamic shortcuts through the platform ShortcutManager, which exists from API 25; below that
 * there are none.
 */
public final class ShortcutHelper {
    private static ShortcutManager getManager(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return null;
        }
        return context.getSystemService(ShortcutManager.class);
    }

    public static int getMaxShortcutCount(Context context) {
        ShortcutManager manager = getManager(context);
        return manager == null ? 0 : manager.getMaxShortcutCountPerActivity();
    }

    public static void clearShortcuts(Context context) {
        ShortcutManager manager = getManager(context);
        if (manager != null) {
            manager.removeAllDynamicShortcuts();
        }
    }

    public static boolean publishShortcuts(Context context, List<ShareShortcut> shortcuts) {
        ShortcutManager manager = getManager(context);
        if (manager == null) {
            return false;
        }
        List<ShortcutInfo> infos = new ArrayList<>();
        for (ShareShortcut shortcut : shortcuts) {
            infos.add(shortcut.toShortcutInfo());
        }
        return manager.addDynamicShortcuts(infos);
    }
}
