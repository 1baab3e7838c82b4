package com.cyvirix.android.ui.widget;

import android.view.View;

import butterknife.ButterKnife;

import com.cyvirix.android.R;

public class AccountDrawerHeader$$ViewInjector<T extends AccountDrawerHeader> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    // Binds the three views by id. reset() nulls them again.
    target.thumbnail = finder.a((View) finder.a(source, R.id.account_thumbnail, "field 'mThumbnail'"));
    target.userName = finder.a((View) finder.a(source, R.id.user_name, "field 'mUserName'"));
    target.accountName = finder.a((View) finder.a(source, R.id.account_name, "field 'mAccountName'"));
  }

  @Override public void reset(T target) {
    target.thumbnail = null;
    target.userName = null;
    target.accountName = null;
  }
}
