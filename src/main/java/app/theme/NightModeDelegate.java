package app.theme;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * The app-wide night mode (1 = MODE_NIGHT_NO, 2 = MODE_NIGHT_YES).
 */
public final class NightModeDelegate {
    public static void setDefaultNightMode(int mode) {
        AppCompatDelegate.setDefaultNightMode(mode);
    }
}
