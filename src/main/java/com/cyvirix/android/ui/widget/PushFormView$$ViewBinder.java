/*
 * Connects the compose bar's child views to a PushFormView and gives its three buttons click
 * handlers. bind looks up each id in the source, casts the view where the field needs a Spinner,
 * EditText or FrameLayout, and assigns the field. For the attach, send and clear views it also
 * installs a DebouncingOnClickListener that calls attachToPush, sendPush or clearPush on the
 * target. bind must run before the target touches any of these fields, and unbind sets every one
 * of them back to null.
 */
package com.cyvirix.android.ui.widget;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyvirix.android.R;

public class PushFormView$$ViewBinder<T extends PushFormView> implements ButterKnife.ViewBinder<T> {
  /**
   * target is final so the anonymous listeners can capture it, and each listener keeps a reference
   * to the target for as long as its view holds it.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the inflated layout; the quoted string is
    // only the description used in that failure message.
    view = finder.findRequiredView(source, R.id.composer_spinner, "field 'mDevicePickerRoot'");
    target.devicePickerRoot = view;
    view = finder.findRequiredView(source, R.id.device_picker, "field 'mDevicePicker'");
    // A plain cast, so a view of another type under this id throws ClassCastException here rather
    // than a message naming the field.
    target.devicePicker = (android.widget.Spinner) view;
    view = finder.findRequiredView(source, R.id.push_attach, "field 'mPushAttach' and method 'attachToPush'");
    target.attachButton = view;
    // The debouncing listener suppresses rapid repeated taps, so a double tap on attach does not
    // open the picker twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public final void doClick(View v) {
        target.attachToPush();
      }
    });
    view = finder.findRequiredView(source, R.id.push_message, "field 'mPushMessage'");
    target.messageInput = (android.widget.EditText) view;
    view = finder.findRequiredView(source, R.id.push_send, "field 'mPushSend' and method 'sendPush'");
    target.sendButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public final void doClick(View v) {
        target.sendPush();
      }
    });
    view = finder.findRequiredView(source, R.id.attachment_root, "field 'mAttachmentRoot'");
    target.attachmentRoot = view;
    view = finder.findRequiredView(source, R.id.attachment_parent, "field 'mAttachmentParent'");
    target.attachmentParent = (android.widget.FrameLayout) view;
    view = finder.findRequiredView(source, R.id.attachment_clear, "field 'mAttachmentClear' and method 'clearPush'");
    target.attachmentClear = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public final void doClick(View v) {
        target.clearPush();
      }
    });
  }

  /**
   * Drops every view reference. Any later use of the fields before another bind throws a
   * NullPointerException.
   */
  @Override public void unbind(T target) {
    target.devicePickerRoot = null;
    target.devicePicker = null;
    target.attachButton = null;
    target.messageInput = null;
    target.sendButton = null;
    target.attachmentRoot = null;
    target.attachmentParent = null;
    target.attachmentClear = null;
  }
}
