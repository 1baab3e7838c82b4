package com.cyvirix.android.ui;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife$Finder;
import butterknife.ButterKnife$Injector;

/**
 * Binds the list, empty, loading and invite views. Reset nulls all four so that no view references
 * remain.
 */
public class InviteFriendsFragment$$ViewInjector<T extends InviteFriendsFragment>
    implements ButterKnife$Injector<T>
{

    @Override
    public void inject(ButterKnife$Finder finder, T target, Object source)
    {
        target.contactList = (RecyclerView)ButterKnife$Finder.a((View)finder.a(source, 2131624159, "field 'mList'"));
        target.emptyView = (View)finder.a(source, 2131624162, "field 'mEmpty'");
        target.loadingView = (View)finder.a(source, 2131624107, "field 'mLoading'");
        target.inviteButton = (FloatingActionButton)ButterKnife$Finder.a((View)finder.a(source, 2131624163, "field 'mInvite'"));
    }

    @Override
    public void reset(T target)
    {
        target.contactList = null;
        target.emptyView = null;
        target.loadingView = null;
        target.inviteButton = null;
    }
}
