package com.cyvirix.android.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyvirix.android.R;
import com.cyvirix.substruct.ui.widget.PushPreviewImageView;

/**
 * Binds each view id of the inflated layout into the matching PushView field. Each field's type
 * must match the view the layout defines for that id.
 */
public class PushView$$ViewBinder<T extends PushView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.root, "field 'mRoot'");
    target.root = view;
    view = (View) finder.findRequiredView(source, R.id.thumbnail, "field 'mThumbnail'");
    target.thumbnail = (ImageView) view;
    view = (View) finder.findRequiredView(source, R.id.click_layer, "field 'mClickLayer'");
    target.clickLayer = view;
    view = (View) finder.findRequiredView(source, R.id.bubble_root, "field 'mBubbleRoot'");
    target.bubbleRoot = (RelativeLayout) view;
    view = (View) finder.findRequiredView(source, R.id.bubble_background, "field 'mBubbleBackground'");
    target.bubbleBackground = view;
    view = (View) finder.findRequiredView(source, R.id.bubble, "field 'mBubble'");
    target.bubble = (LinearLayout) view;
    view = (View) finder.findRequiredView(source, R.id.header_timestamp, "field 'mHeaderTimestamp'");
    target.headerTimestamp = (TextView) view;
    view = (View) finder.findRequiredView(source, R.id.footnote, "field 'mFootnote'");
    target.footnote = (TextView) view;
    view = (View) finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.title = (TextView) view;
    view = (View) finder.findRequiredView(source, R.id.body, "field 'mBody'");
    target.body = (TextView) view;
    view = (View) finder.findRequiredView(source, R.id.file_name, "field 'mFileName'");
    target.fileName = (TextView) view;
    view = (View) finder.findRequiredView(source, R.id.url, "field 'mUrl'");
    target.url = (TextView) view;
    view = (View) finder.findRequiredView(source, R.id.image_preview, "field 'mImagePreview'");
    target.imagePreview = (PushPreviewImageView) view;
    view = (View) finder.findRequiredView(source, R.id.file_name_icon, "field 'mFileNameIcon'");
    target.fileNameIcon = (ImageView) view;
    view = (View) finder.findRequiredView(source, R.id.share, "field 'mShare'");
    target.share = (ImageView) view;
    // Title, body, file name and url are bound both one by one and in this list. The list order
    // decides which field counts as first and last visible when bindContent sets the outer
    // margins.
    target.pushTextFields = ButterKnife.Finder.listOf(
        (TextView) finder.findRequiredView(source, R.id.title, "field 'mPushTextFields'"),
        (TextView) finder.findRequiredView(source, R.id.body, "field 'mPushTextFields'"),
        (TextView) finder.findRequiredView(source, R.id.file_name, "field 'mPushTextFields'"),
        (TextView) finder.findRequiredView(source, R.id.url, "field 'mPushTextFields'"));
  }

  /**
   * Clears every binding, the list included, so the view tree is no longer held after unbind.
   */
  @Override public void unbind(T target) {
    target.root = null;
    target.thumbnail = null;
    target.clickLayer = null;
    target.bubbleRoot = null;
    target.bubbleBackground = null;
    target.bubble = null;
    target.headerTimestamp = null;
    target.footnote = null;
    target.title = null;
    target.body = null;
    target.fileName = null;
    target.url = null;
    target.imagePreview = null;
    target.fileNameIcon = null;
    target.share = null;
    target.pushTextFields = null;
  }
}
