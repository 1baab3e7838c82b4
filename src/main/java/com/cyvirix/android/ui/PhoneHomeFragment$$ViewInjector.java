package com.cyvirix.android.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife$Finder;
import butterknife.ButterKnife$Injector;

import com.cyvirix.android.R;

/**
 * Binds the pager view into the fragment's field. This must run before onCreateView uses pager,
 * and reset clears it again.
 */
public class PhoneHomeFragment$$ViewInjector<T extends PhoneHomeFragment> implements ButterKnife$Injector<T> {
  @Override public void inject(ButterKnife$Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.a(source, R.id.pager, "field 'mPager'");
    target.pager = (ViewPager) ButterKnife$Finder.a(view);
  }

  @Override public void reset(T target) {
    target.pager = null;
  }
}
