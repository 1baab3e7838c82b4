package com.cyvirix.android.ui.components;

import android.view.View;

import butterknife.ButterKnife;

import com.cyvirix.android.R;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Sets drawerLayout on the component from the view with id drawer in source.
 */
public class StatusBarTintComponent$$ViewBinder<T extends StatusBarTintComponent> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder,final T target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.drawer, "field 'drawerLayout'");
    target.drawerLayout = (DrawerLayout) view;
  }

  /**
   * Drops the view reference held by the component.
   */
  @Override public void unbind(T target) {
    target.drawerLayout = null;
  }
}
