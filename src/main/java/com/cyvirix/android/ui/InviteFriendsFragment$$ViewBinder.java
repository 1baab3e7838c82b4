package com.cyvirix.android.ui;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Binds the list, empty, loading and invite views. Unbind nulls all four so that no view references
 * remain.
 */
public class InviteFriendsFragment$$ViewBinder<T extends InviteFriendsFragment>
    implements ButterKnife.ViewBinder<T>
{

    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source)
    {
        target.contactList = (RecyclerView)finder.findRequiredView(source, 2131624159, "field 'mList'");
        target.emptyView = (View)finder.findRequiredView(source, 2131624162, "field 'mEmpty'");
        target.loadingView = (View)finder.findRequiredView(source, 2131624107, "field 'mLoading'");
        target.inviteButton = (FloatingActionButton)finder.findRequiredView(source, 2131624163, "field 'mInvite'");
    }

    @Override
    public void unbind(T target)
    {
        target.contactList = null;
        target.emptyView = null;
        target.loadingView = null;
        target.inviteButton = null;
    }
}
