package com.cyvirix.android.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyvirix.substruct.ui.ViewHolder;

/**
 * Looks up the row's views once per holder, so binding a row does no view searches.
 */
class InviteFriendsFragment$ContactViewHolder extends ViewHolder<View> {
    final InviteFriendsFragment fragment;
    public final TextView nameView;
    public final TextView numberView;
    public final ImageView photoView;
    public final CheckBox checkBox;

    private InviteFriendsFragment$ContactViewHolder(InviteFriendsFragment fragment, View view)
    {
        super(view);
        this.fragment=fragment;
        nameView = (TextView)ButterKnife.findById(view, 2131624126);
        numberView = (TextView)ButterKnife.findById(view, 2131624218);
        photoView = (ImageView)ButterKnife.findById(view, 2131624217);
        checkBox = (CheckBox)ButterKnife.findById(view, 2131624082);
    }

    /**
     * The extra byte parameter only distinguishes this package-visible constructor from the
     * private one; its value is unused.
     */
    InviteFriendsFragment$ContactViewHolder(InviteFriendsFragment inviteFriendsFragment, View view, byte byte0)
    {
        this(inviteFriendsFragment, view);
    }
}
