/*
 * A floating action button whose icon and click action depend on the push it is shown for. Link
 * pushes that have a URL get an open-in-browser action. File pushes get an open action when a
 * chooser intent exists and the file is not an image, and a download action when there is no
 * chooser intent. Every other case hides the button.
 */
package com.cyvirix.android.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.melnykov.fab.FloatingActionButton;
import com.cyvirix.android.R;
import com.cyvirix.android.etc.ApproveDownloadService;
import com.cyvirix.android.models.pushes.Push;
import com.cyvirix.android.models.pushes.PushType;
import com.cyvirix.substruct.app.BaseActivity;
import com.cyvirix.substruct.util.KV;
import com.cyvirix.substruct.util.Strings;

public class PushPromotedAction extends FloatingActionButton {

    public PushPromotedAction(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * The button is made visible first, and each branch that has no action sets it back to GONE.
     */
    public void showAction(final Push push, final BaseActivity activity) {
        setVisibility(VISIBLE);
        if (push.type == PushType.LINK) {
            if (!Strings.isEmpty(push.url)) {
                setIconAndClick(R.drawable.ic_action_open_in_browser, new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.startActivity(push.getOpenIntent());
                    }
                });
            } else {
                setVisibility(GONE);
            }
        } else if (push.type == PushType.FILE) {
            final Intent intent = push.getChooserIntent();
            // The image test runs only when an intent exists. A FILE push that is an image and has
            // an intent falls through to the final else and is hidden.
            if (intent != null && !push.fileType.contains("image")) {
                setIconAndClick(R.drawable.ic_action_open, new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.startActivity(intent);
                    }
                });
            } else if (intent == null) {

                setIconAndClick(R.drawable.ic_action_download, new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The flag key is "approved_" plus the iden, so iden "abc" gives
                        // "approved_abc". It is written before ApproveDownloadService shows the
                        // notification, so the flag is already stored then.
                        KV.putBoolean((new StringBuilder()).append("approved_").append(push.iden).toString(), true);
                        // The service receives the push's URI as the intent data.
                        activity.startService(new Intent(activity, ApproveDownloadService.class).setData(push.getUri()));
                    }
                });
            } else {
                setVisibility(GONE);
            }
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * Replaces any earlier listener, so calling showAction again for another push leaves only the
     * new action.
     */
    private void setIconAndClick(int iconResId, OnClickListener listener) {
        setImageResource(iconResId);
        setOnClickListener(listener);
    }

}
