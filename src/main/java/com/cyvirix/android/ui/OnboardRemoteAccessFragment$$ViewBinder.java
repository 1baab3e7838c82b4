/*
 * Sends the remote-access step's enable and skip buttons to its methods of the same names through
 * debounced listeners. Binding fails if either required id is missing. Since nothing is stored on
 * the fragment, unbind leaves it untouched.
 */
package com.cyvirix.android.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyvirix.android.R;

public class OnboardRemoteAccessFragment$$ViewBinder<T extends OnboardRemoteAccessFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.enable, "method 'enable'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.enable();
      }
    });
    view = finder.findRequiredView(source, R.id.skip, "method 'skip'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.skip();
      }
    });
  }

  @Override public void unbind(T target) {
  }
}
