package com.cyvirix.android;

import android.media.MediaPlayer;

import com.cyvirix.substruct.app.BaseApplication;
import com.cyvirix.substruct.track.Analytics;

public class EasterEggs$DangerZone {
	private static int clickCount;
	private static final MediaPlayer player;

	static {
		// One player, created at class load.
		player = MediaPlayer.create(BaseApplication.context, 0x7F060000);
	}

	public static void onTap() {
		// Post-increment makes every third tap trigger; the count resets even while playing.
		if(EasterEggs$DangerZone.clickCount++ > 1) {
			if(!EasterEggs$DangerZone.player.isPlaying()) {
				Analytics.newEvent("easteregg").put("name", "danger_zone").send();
				EasterEggs$DangerZone.player.start();
			}

			EasterEggs$DangerZone.clickCount = 0;
		}
	}
}
