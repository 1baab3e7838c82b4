/*
 * Starts a download for a file push that has no local file yet: the action is tracked, then a
 * download-approval service is started with the push's URI as intent data.
 */
package com.cyvirix.android.models.pushes.actions;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

import com.cyvirix.android.R;
import com.cyvirix.android.etc.ApproveDownloadService;
import com.cyvirix.android.models.pushes.Push;
import com.cyvirix.substruct.app.BaseApplication;

public class DownloadAction extends BasePushAction {
    public DownloadAction(Push push) {
        super(push);
    }

    @Override
    public final String getTitle(Context context) {
        // The title comes from one fixed resource, the same for every push.
        return context.getString(2131165342);
    }

    @Override
    protected final String getActionType() {
        return "download";
    }

    @Override
    public final MenuAttributes getMenuAttributes() {
        return new MenuAttributes() {
            @Override
            public final int getId() {
                return R.id.a_download_file;
            }

            @Override
            public final int getShowAsAction() {
                // Appears on the action bar when there is room, otherwise in the overflow.
                return MenuItem.SHOW_AS_ACTION_IF_ROOM;
            }

            @Override
            public final int getIcon() {
                return 2130837658;
            }
        };
    }

    @Override
    public final void perform(Context context, String from) {
        super.perform(context, from);

        Intent i = new Intent(BaseApplication.instance, ApproveDownloadService.class);
        // The service gets the push only through this URI; no extras are added.
        i.setData(getPush().getUri());
        context.startService(i);
    }
}
