package com.cyvirix.android.ui.widget;

import android.view.View;

import butterknife.ButterKnife;

import com.cyvirix.android.R;

/**
 * Binds the SettingOption fields. A missing id fails with the quoted field name.
 */
public class SettingOption$$ViewInjector<T extends SettingOption> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.root, "field 'mRoot'");
    target.root = view;
    view = finder.findRequiredView(source, R.id.title, "field 'mTitleView'");
    target.titleView = ButterKnife.Finder.a(view);
    view = finder.findRequiredView(source, R.id.description, "field 'mDescriptionView'");
    target.descriptionView = ButterKnife.Finder.a(view);
    view = finder.findRequiredView(source, R.id.enabled_switch, "field 'mSwitchView'");
    target.switchView = ButterKnife.Finder.a(view);
  }

  /**
   * Clears the references. The switch helpers would throw a NullPointerException afterwards.
   */
  @Override public void reset(T target) {
    target.root = null;
    target.titleView = null;
    target.descriptionView = null;
    target.switchView = null;
  }
}
