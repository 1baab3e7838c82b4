package com.cyvirix.android.ui.widget;

import android.view.View;

import butterknife.ButterKnife;

import com.cyvirix.android.R;

public class ChipView$$ViewBinder<T extends ChipView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    // Binds the chip root and its three children. ChipView uses root and label right after this
    // binding.
    target.root = finder.findRequiredView(source, R.id.chip_layout, "field 'mRoot'");
    target.thumbnail = finder.findRequiredView(source, R.id.thumbnail, "field 'mThumbnail'");
    target.label = finder.findRequiredView(source, R.id.label, "field 'mLabel'");
    target.description = finder.findRequiredView(source, R.id.description, "field 'mDescription'");
  }

  @Override public void unbind(T target) {
    target.root = null;
    target.thumbnail = null;
    target.label = null;
    target.description = null;
  }
}
