/*
 * Binds the four child views of a SettingOption by id, using castView to give each field its
 * declared type. unbind nulls the same four fields.
 */
package com.cyvirix.android.ui.widget;

import android.view.View;

import butterknife.ButterKnife;

import com.cyvirix.android.R;

public class SettingOption$$ViewBinder<T extends SettingOption> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.root, "field 'mRoot'");
    target.root = view;
    view = finder.findRequiredView(source, R.id.title, "field 'mTitleView'");
    // castView checks the found view against the field's type and reuses the quoted description in
    // its error if they differ.
    target.titleView = finder.castView(view, R.id.title, "field 'mTitleView'");
    view = finder.findRequiredView(source, R.id.description, "field 'mDescriptionView'");
    target.descriptionView = finder.castView(view, R.id.description, "field 'mDescriptionView'");
    view = finder.findRequiredView(source, R.id.enabled_switch, "field 'mSwitchView'");
    target.switchView = finder.castView(view, R.id.enabled_switch, "field 'mSwitchView'");
  }

  @Override public void unbind(T target) {
    target.root = null;
    target.titleView = null;
    target.descriptionView = null;
    target.switchView = null;
  }
}
