/*
 * Binds the done button of an OnboardingDoneFragment view to the fragment's done method through a
 * debouncing click listener, which ignores rapid repeat taps. Unbind has nothing to release
 * because no view fields are stored.
 */
package com.cyvirix.android.ui.onboarding;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyvirix.android.R;

public class OnboardingDoneFragment$$ViewBinder<T extends OnboardingDoneFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.done, "method 'done'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View clicked
      ) {
        target.done();
      }
    });
  }

  @Override public void unbind(T target) {
  }
}
