/*
 * Looks up the views that ProUpgradeFragment's annotated fields name, by resource id, in the
 * layout passed to ButterKnife.bind, and stores them in those fields; unbind drops the references
 * again.
 */
package com.cyvirix.android.ui;

import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.cyvirix.android.R;

public class ProUpgradeFragment$$ViewBinder<T extends ProUpgradeFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required, so a layout missing any of these ids fails at bind time with the
   * quoted field name; only mInAppPurchaseRoot is cast to its declared ViewGroup type.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.loading, "field 'mLoading'");
    target.mLoading = view;
    view = finder.findRequiredView(source, R.id.inapp_purchase_root, "field 'mInAppPurchaseRoot'");
    target.mInAppPurchaseRoot = finder.castView(view, R.id.inapp_purchase_root, "field 'mInAppPurchaseRoot'");
    view = finder.findRequiredView(source, R.id.monthly, "field 'mMonthly'");
    target.mMonthly = view;
  }

  /**
   * Clearing the fields lets the fragment outlive its view without holding the old view tree.
   */
  @Override public void unbind(T target) {
    target.mLoading = null;
    target.mInAppPurchaseRoot = null;
    target.mMonthly = null;
  }
}
