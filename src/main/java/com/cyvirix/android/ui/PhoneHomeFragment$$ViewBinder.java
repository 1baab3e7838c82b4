package com.cyvirix.android.ui;

import androidx.viewpager.widget.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.cyvirix.android.R;

/**
 * Binds the pager view into the fragment's field. This must run before onCreateView uses pager,
 * and unbind clears it again.
 */
public class PhoneHomeFragment$$ViewBinder<T extends PhoneHomeFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pager, "field 'mPager'");
    target.pager = (ViewPager) view;
  }

  @Override public void unbind(T target) {
    target.pager = null;
  }
}
