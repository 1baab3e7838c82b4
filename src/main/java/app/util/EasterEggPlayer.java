package app.util;

import android.media.MediaPlayer;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.R;

import app.analytics.Analytics;

/**
 * Plays a short sound on every third tap of a hidden spot in settings.
 */
public final class EasterEggPlayer {
    private static int clickCount;
    private static MediaPlayer player;

    public static void onTap() {
        // Post-increment makes every third tap trigger; the count resets even while playing.
        if (clickCount++ > 1) {
            if (player == null) {
                player = MediaPlayer.create(CyvirixApplication.instance, R.raw.danger_zone);
            }

            if (player != null && !player.isPlaying()) {
                Analytics.newEvent("easteregg").putString("name", "danger_zone").send();
                player.start();
            }

            clickCount = 0;
        }
    }
}
