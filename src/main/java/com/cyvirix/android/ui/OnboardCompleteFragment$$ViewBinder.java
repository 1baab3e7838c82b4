/*
 * Sends taps on the done button to the fragment's done method through a debouncing listener, which
 * drops rapid repeat taps; unbind has nothing to clear because no view fields are kept.
 */
package com.cyvirix.android.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyvirix.android.R;

public class OnboardCompleteFragment$$ViewBinder<T extends OnboardCompleteFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.done, "method 'done'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.done();
      }
    });
  }

  @Override public void unbind(T target) {
  }
}
