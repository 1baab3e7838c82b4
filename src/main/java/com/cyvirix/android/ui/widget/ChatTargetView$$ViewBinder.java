package com.cyvirix.android.ui.widget;

import android.view.View;

import butterknife.ButterKnife;

import com.cyvirix.android.R;

public class ChatTargetView$$ViewBinder<T extends ChatTargetView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    target.thumbnail = finder.castView((View) finder.findRequiredView(source, R.id.thumbnail, "field 'mThumbnail'"), R.id.thumbnail, "field 'mThumbnail'");
    target.text1 = finder.castView((View) finder.findRequiredView(source, R.id.text_1, "field 'mText1'"), R.id.text_1, "field 'mText1'");
    target.text2 = finder.castView((View) finder.findRequiredView(source, R.id.text_2, "field 'mText2'"), R.id.text_2, "field 'mText2'");
    target.usesCyvirix = finder.castView((View) finder.findRequiredView(source, R.id.uses_cyvirix, "field 'mUsesCyvirix'"), R.id.uses_cyvirix, "field 'mUsesCyvirix'");
    // ChatTargetView null-checks timestamp, so a layout may leave it out.
    target.timestamp = finder.findOptionalView(source, R.id.timestamp, "field 'mTimestamp'");
  }

  /**
   * Nulls every bound view, including the optional timestamp.
   */
  @Override public void unbind(T target) {
    target.thumbnail = null;
    target.text1 = null;
    target.text2 = null;
    target.usesCyvirix = null;
    target.timestamp = null;
  }
}
