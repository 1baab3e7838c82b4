package com.cyvirix.android.ui.components;

import android.view.View;

import butterknife.ButterKnife$Finder;
import butterknife.ButterKnife$Injector;

import com.cyvirix.android.R;
import com.cyvirix.substruct.ui.widget.DrawerLayout;

/**
 * Sets drawerLayout on the component from the view with id drawer in source.
 */
public class StatusBarTintComponent$$ViewInjector<T extends StatusBarTintComponent> implements ButterKnife$Injector<T> {
  @Override public void inject(ButterKnife$Finder finder,final T target, Object source) {
    View view;
    view = finder.a(source, R.id.drawer);
    target.drawerLayout = (DrawerLayout) ButterKnife$Finder.a(view);
  }

  /**
   * Drops the view reference held by the component.
   */
  @Override public void reset(T target) {
    target.drawerLayout = null;
  }
}
