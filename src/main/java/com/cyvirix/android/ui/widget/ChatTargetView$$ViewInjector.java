package com.cyvirix.android.ui.widget;

import android.view.View;

import butterknife.ButterKnife;

import com.cyvirix.android.R;

public class ChatTargetView$$ViewInjector<T extends ChatTargetView> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    target.thumbnail = finder.a((View) finder.a(source, R.id.thumbnail, "field 'mThumbnail'"));
    target.text1 = finder.a((View) finder.a(source, R.id.text_1, "field 'mText1'"));
    target.text2 = finder.a((View) finder.a(source, R.id.text_2, "field 'mText2'"));
    target.usesCyvirix = finder.a((View) finder.a(source, R.id.uses_cyvirix, "field 'mUsesCyvirix'"));
    // ChatTargetView null-checks timestamp, so a layout may leave it out.
    target.timestamp = finder.a((View) finder.a(source, R.id.timestamp));
  }

  /**
   * Nulls every bound view, including the optional timestamp.
   */
  @Override public void reset(T target) {
    target.thumbnail = null;
    target.text1 = null;
    target.text2 = null;
    target.usesCyvirix = null;
    target.timestamp = null;
  }
}
