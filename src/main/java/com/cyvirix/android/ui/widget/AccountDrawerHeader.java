/*
 * Shows the account's thumbnail, account name and real name in the navigation drawer header. The
 * views are filled once at construction and again on each AccountDataChangedEvent, which is
 * received on the main thread. The event subscription follows window attachment: it registers on
 * attach and unregisters on detach. With no account, the thumbnail is made invisible and both
 * texts are cleared.
 */
package com.cyvirix.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyvirix.android.R;
import com.cyvirix.android.auth.User;
import com.cyvirix.android.util.ThumbnailUtils;
import com.cyvirix.substruct.util.EventBus;

/**
 * <p>
 * Description: header for display under the nav drawer, with information about the current user.
 * <p>
 * Features:
 * <ul>
 * <li>Shows current user thumbnail, display name and account name
 * </ul>
 */
public class AccountDrawerHeader extends RelativeLayout {
    protected ImageView thumbnail;
    protected TextView userName;
    protected TextView accountName;

    public AccountDrawerHeader(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.view_account_drawer_header, this);
        // Binding runs after the inflate so that the view fields exist before updateViews reads
        // them.
        ButterKnife.bind(this);

        updateViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.unregisterIfRegistered(this);
    }

    public void onEventMainThread(com.cyvirix.android.auth.User.AccountDataChangedEvent event) {
        updateViews();
    }

    void updateViews() {
        if (User.hasAccount()) {
            // Loading the image is left to ThumbnailUtils, which is handed the image view.
            ThumbnailUtils.loadUserThumbnail(thumbnail);

            accountName.setText(User.getAccount().name);
            userName.setText(User.getRealName());
        } else {
            thumbnail.setVisibility(INVISIBLE);

            accountName.setText("");
            userName.setText("");
        }
    }
}
