/*
 * Assigns logo and copy as plain Views without any cast, and unbind sets both back to null.
 */
package com.cyvirix.android.ui.widget;

import android.view.View;

import butterknife.ButterKnife;

import com.cyvirix.android.R;

public class WelcomeView$$ViewBinder<T extends WelcomeView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.logo, "field 'mLogo'");
    target.logo = view;
    view = finder.findRequiredView(source, R.id.copy, "field 'mCopy'");
    target.copy = view;
  }

  @Override public void unbind(T target) {
    target.logo = null;
    target.copy = null;
  }
}
