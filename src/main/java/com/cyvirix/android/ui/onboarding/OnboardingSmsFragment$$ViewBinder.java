/*
 * Binds two buttons of an OnboardingSmsFragment view through debouncing click listeners:
 * enable_sms calls enable and skip calls skip. Both views are required, so the lookup fails if
 * either id is missing from the layout. The local variable view is reused for the second lookup
 * because each listener captures only the target.
 */
package com.cyvirix.android.ui.onboarding;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyvirix.android.R;

public class OnboardingSmsFragment$$ViewBinder<T extends OnboardingSmsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.enable_sms, "method 'enable'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View clicked
      ) {
        target.enable();
      }
    });
    view = finder.findRequiredView(source, R.id.skip, "method 'skip'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View clicked
      ) {
        target.skip();
      }
    });
  }

  @Override public void unbind(T target) {
  }
}
