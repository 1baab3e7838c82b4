/*
 * Splits the URL-decoded 'referrer' extra of a broadcast on '&' and '=' and saves each pair as a
 * string in the default shared preferences.
 */
package com.cyvirix.substruct.etc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.net.URLDecoder;

public final class ReferrerReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			String r = URLDecoder.decode(intent.getExtras().getString("referrer"), "UTF-8");
			if (r == null) {
				return;
			}

			String[] keyVals = r.split("&");

			// write the keyValues into the shared preferences
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sp.edit();

			for (String keyVal : keyVals) {
				String[] content = keyVal.split("=");
				// Pairs without '=' are skipped, and for a pair like a=b=c only 'b' is stored
				// under 'a'.
				if (content.length < 2) {
					continue;
				}
				editor.putString(content[0], content[1]);
			}

			editor.apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
