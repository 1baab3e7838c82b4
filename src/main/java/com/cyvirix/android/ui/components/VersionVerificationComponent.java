/*
 * Checks the installed build against KV.latestVersionCode in onCreate. When the installed build is
 * older, it opens the app's store listing through a market URI, shows an update-required toast and
 * returns true; otherwise it returns false.
 */
package com.cyvirix.android.ui.components;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.cyvirix.android.R;
import com.cyvirix.substruct.app.BaseActivity;
import com.cyvirix.substruct.components.Component;
import com.cyvirix.substruct.util.AndroidUtils;
import com.cyvirix.substruct.util.KV;

public class VersionVerificationComponent extends Component
{
    public VersionVerificationComponent(BaseActivity activity)
    {
        super(activity);
    }

    @Override
    public final boolean onCreate(Bundle savedInstanceBundle)
    {
        PackageInfo packageInfo = AndroidUtils.getPackageInfo2();
        // For example, installed 40 with latest 42 takes the update path, while an installed 42 or
        // higher passes through.
        if (packageInfo.versionCode < KV.latestVersionCode.get().intValue())
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.cyvirix.android"));
            // NEW_TASK lets the store activity start outside this activity's task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            Toast.makeText(activity, R.string.notice_update_required, Toast.LENGTH_LONG).show();
            return true;
        }
        return false;
    }
}
