package com.cyvirix.android.ui.widget;

import android.view.View;

import butterknife.ButterKnife;

import com.cyvirix.android.R;

public class AccountDrawerHeader$$ViewBinder<T extends AccountDrawerHeader> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    // Binds the three views by id. unbind() nulls them again.
    target.thumbnail = finder.castView((View) finder.findRequiredView(source, R.id.account_thumbnail, "field 'mThumbnail'"), R.id.account_thumbnail, "field 'mThumbnail'");
    target.userName = finder.castView((View) finder.findRequiredView(source, R.id.user_name, "field 'mUserName'"), R.id.user_name, "field 'mUserName'");
    target.accountName = finder.castView((View) finder.findRequiredView(source, R.id.account_name, "field 'mAccountName'"), R.id.account_name, "field 'mAccountName'");
  }

  @Override public void unbind(T target) {
    target.thumbnail = null;
    target.userName = null;
    target.accountName = null;
  }
}
