/*
 * Plays a sound and reports an analytics event on every third tap of the danger zone, unless the
 * sound is already playing.
 */
package com.cyvirix.android;

import android.media.MediaPlayer;
import com.cyvirix.substruct.app.BaseApplication;
import com.cyvirix.substruct.track.Analytics;

/**
 * Empty holder; the behaviour is in EasterEggs.DangerZone.
 */
public class EasterEggs {

    public static class DangerZone {
    	private static int clickCount;
    	private static final MediaPlayer player;

    	static {
    		player = MediaPlayer.create(BaseApplication.instance, 0x7F060000);
    	}

    	public static void onTap() {
    		// The post-increment compares the old count, so taps read 0, 1 and 2 and only the
    		// third tap passes. The count then resets to 0 whether or not the sound started.
    		if(DangerZone.clickCount++ > 1) {
    			if(!DangerZone.player.isPlaying()) {
    				Analytics.newEvent("easteregg").putString("name", "danger_zone").report();
    				DangerZone.player.start();
    			}

    			DangerZone.clickCount = 0;
    		}
    	}
    }
}
