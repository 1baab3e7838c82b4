/*
 * Checks that a Bundle carries what a configured plugin action needs: a non-zero version code and
 * a non-empty account name, and logs which requirement failed.
 */
package com.cyvirix.android.tasker;

import android.os.Bundle;

import com.cyvirix.substruct.util.L;
import com.cyvirix.substruct.util.Strings;

public class PluginBundle {
	public static boolean isValid(Bundle bundle) {
		boolean valid = false;

		// A null bundle is reported invalid without logging anything.
		if (bundle != null) {
			if (bundle.containsKey("com.cyvirix.android.tasker.VERSION_CODE")
					&& bundle.getInt("com.cyvirix.android.tasker.VERSION_CODE") != 0) {
				if (bundle.containsKey("com.cyvirix.android.tasker.ACCOUNT_NAME")
						&& !Strings.isEmpty(bundle.getString("com.cyvirix.android.tasker.ACCOUNT_NAME"))) {
					valid = true;
				} else {
					L.e("Plugin bundle must contain an account name");
					L.e(bundle.getString("com.cyvirix.android.tasker.ACCOUNT_NAME"));
				}
			} else {
				L.e("Plugin bundle must contain the version code");
			}
		}

		return valid;
	}
}
