package com.cyvirix.android.ui.widget;

import android.view.View;

import butterknife.ButterKnife;

import com.cyvirix.android.R;

public class ChipView$$ViewInjector<T extends ChipView> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    // Binds the chip root and its three children. ChipView uses root and label right after this
    // binding.
    target.root = finder.a(source, R.id.chip_layout, "field 'mRoot'");
    target.thumbnail = finder.a((View) finder.a(source, R.id.thumbnail, "field 'mThumbnail'"));
    target.label = finder.a((View) finder.a(source, R.id.label, "field 'mLabel'"));
    target.description = finder.a((View) finder.a(source, R.id.description, "field 'mDescription'"));
  }

  @Override public void reset(T target) {
    target.root = null;
    target.thumbnail = null;
    target.label = null;
    target.description = null;
  }
}
