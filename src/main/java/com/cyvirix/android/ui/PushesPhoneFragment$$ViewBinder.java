/*
 * Finds the ViewPager with id R.id.pager in PushesPhoneFragment's layout and casts it into mPager,
 * failing at bind time if that view is absent.
 */
package com.cyvirix.android.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.cyvirix.android.R;

public class PushesPhoneFragment$$ViewBinder<T extends PushesPhoneFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pager, "field 'mPager'");
    target.mPager = finder.castView(view, R.id.pager, "field 'mPager'");
  }

  /**
   * Dropping the pager reference lets the fragment outlive its view.
   */
  @Override public void unbind(T target) {
    target.mPager = null;
  }
}
