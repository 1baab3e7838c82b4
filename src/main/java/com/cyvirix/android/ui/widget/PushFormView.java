/*
 * Compose bar that lets the user pick a target device, type a message or see an attachment
 * summary, and hands attach, send and clear taps to a PushForm controller. The constructor
 * inflates the layout and binds the views. setStream shows the bar and, for the Me stream only,
 * fills the device spinner and restores the last chosen device. The spinner listener writes
 * selectedDeviceIden and saves it in user data, and sendPush later passes that field to the
 * controller. showAttachment either drops text into the message field or locks the input and
 * builds a link or file summary inside attachmentParent.
 */
package com.cyvirix.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.R;
import com.cyvirix.android.auth.User;
import com.cyvirix.android.models.streams.Device;
import com.cyvirix.android.models.streams.Me;
import com.cyvirix.android.models.streams.Stream;
import com.cyvirix.android.models.streams.Subscription;
import com.cyvirix.android.models.ui.PushFormAttachment;
import com.cyvirix.android.sync.SyncableCache;
import com.cyvirix.android.ui.PickerStreamsAdapter;
import com.cyvirix.android.ui.controller.PushForm;
import com.cyvirix.android.util.TextFormatters;
import com.cyvirix.substruct.track.Analytics;
import com.cyvirix.substruct.util.DeviceUtils;
import com.cyvirix.substruct.util.MorePreconditions;
import com.squareup.picasso.Picasso;

/**
 * Compose bar for sending a push. Bound views are filled by PushFormView$$ViewBinder during the
 * constructor. The controller must be set before any button is tapped, because every handler calls
 * it.
 */
public class PushFormView extends FrameLayout {
    /**
     * These fields are assigned by the binder, so they are null before binding and after unbind.
     */
    public View devicePickerRoot;
    public Spinner devicePicker;
    public View attachButton;
    public EditText messageInput;
    public View sendButton;

    public View attachmentRoot;
    public FrameLayout attachmentParent;
    public View attachmentClear;

    /**
     * Only created when setStream receives the Me stream, so it stays null for every other stream.
     */
    PickerStreamsAdapter streamAdapter;

    /**
     * Null until the spinner reports a selection, empty when a non-device row is picked, otherwise
     * the chosen device's iden.
     */
    String selectedDeviceIden;

    private PushForm controller;

    // Texts shown in the message field
    static class PushFormStrings {
        /**
         * These strings are read once, when the nested class is first used, so the application
         * instance must already exist at that point.
         */
        public static final String messageHint = CyvirixApplication.instance.getString(2131165402);
        public static final String imagePlaceholder = CyvirixApplication.instance.getString(2131165400);
        public static final String filePlaceholder = CyvirixApplication.instance.getString(2131165399);
        public static final String linkPlaceholder = CyvirixApplication.instance.getString(2131165401);
    }

    public PushFormView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Push form layout
        inflate(context, 2130903196, this);
        // Binding has to follow inflate, because the binder finds the children by id inside this
        // view.
        ButterKnife.bind(this);
    }

    public void setController(PushForm controller) {
        this.controller = controller;
    }

    public void setStream(Stream stream) {
        // && binds tighter than ||, so this reads as "a Subscription, or a Device that is not
        // pushable". Either case returns without touching visibility.
        if (stream instanceof Subscription || stream instanceof Device && !((Device) stream).pushable) {
            return;
        }

        setVisibility(View.VISIBLE);

        // Streams other than Me leave the picker root's visibility unchanged and create no
        // adapter, so selectedDeviceIden keeps its previous value.
        if (stream.equals(new Me())) {
            devicePickerRoot.setVisibility(View.VISIBLE);

            // Create adapter with callback to rebuild
            streamAdapter = new PickerStreamsAdapter(getContext()) {
                @Override
                protected boolean rebuild() {
                    return true;
                }
            };

            // Devices are taken from the cache at this moment, and nothing here refreshes the
            // spinner when the cache changes later.
            streamAdapter.setDevices(SyncableCache.devices.getItemsCopy());
            devicePicker.setAdapter(streamAdapter);
            devicePicker.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // If a specific device is selected, remember which one, otherwise leave the selected iden as blank
                    Stream stream = streamAdapter.getStream(position);
                    // Non-device rows store the empty string, both in the field and in the saved
                    // preference read back below.
                    selectedDeviceIden = stream instanceof Device ? stream.getIden() : "";
                    User.Data.putString("last_device_iden", selectedDeviceIden);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // Reselect last device
            String lastDeviceIden = User.Data.getString("last_device_iden");
            // Example: if the saved iden matches the row at index 3, the loop stops there and
            // selects it. With no match, or nothing saved, row 0 is selected.
            int position = 0;
            for (int i = 0; i < streamAdapter.getCount(); i++) {
                if (streamAdapter.getStream(i).getIden().equals(lastDeviceIden)) {
                    position = i;
                    break;
                }
            }
            devicePicker.setSelection(position);
        }
    }

    // Butterknife event handlers

    public final void attachToPush() {
        Analytics.trackEvent("push_form_attach_clicked");

        controller.showAttachmentPicker();
    }

    public final void sendPush() {
        // Passes whatever the spinner last set, which may be null, empty or a device iden.
        controller.sendPush(selectedDeviceIden);
    }

    public final void clearPush() {
        Analytics.trackEvent("push_form_attachment_clear");

        controller.clearForm();
    }

    public final void showAttachment(PushFormAttachment attachment) {
        MorePreconditions.checkNotNull(attachment);

        // Only a pure-text attachment takes this shortcut. An attachment with link, file and text
        // all null falls through, locks the input and shows an empty summary area.
        if (attachment.link == null && attachment.file == null && attachment.text != null) {
            messageInput.setText(attachment.text);
            return;
        }

        // Disable the attach button and the message input
        attachButton.setEnabled(false);
        attachButton.setAlpha(0.54f);
        messageInput.setEnabled(false);

        // Set up the attachment summary
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        attachmentRoot.setVisibility(View.VISIBLE);
        // Clears any earlier summary, so repeated calls show only the latest attachment.
        attachmentParent.removeAllViews();

        // When both a link and a file are set, the link wins and the file is ignored.
        if (attachment.link != null) {
            // Link summary layout
            final View root = inflater.inflate(2130903162, attachmentParent, false);
            final TextView title = (TextView) ButterKnife.findById(root, R.id.link_title);
            final TextView url = (TextView) ButterKnife.findById(root, R.id.link_url);

            title.setText(attachment.link.title);
            url.setText(TextFormatters.formatUrl(attachment.link.url));

            attachmentParent.addView(root);

            messageInput.setText(PushFormStrings.linkPlaceholder);
            messageInput.setEnabled(false);
        } else if (attachment.file != null) {
            // File summary layout
            final View root = inflater.inflate(2130903161, attachmentParent, false);
            final String contentType = attachment.file.mimeType;

            // Matching is by substring, so "image/png" takes the thumbnail path. A null type goes
            // to the file-details branch and gets the generic icon.
            if (contentType != null && contentType.contains("image")) {
                // Show a thumbnail for images instead of the file details
                ButterKnife.findById(root, 2131624230).setVisibility(View.GONE);

                final ImageView thumbnail = (ImageView) ButterKnife.findById(root, R.id.media_thumbnail);
                thumbnail.setVisibility(View.VISIBLE);

                // Picasso loads the uri asynchronously. fit() waits for the thumbnail's measured
                // size and centerCrop fills it.
                Picasso.get()
                        .load(attachment.file.uri)
                        .fit()
                        .centerCrop()
                        .into(thumbnail);

                messageInput.setText(PushFormStrings.imagePlaceholder);
                messageInput.setEnabled(false);
            } else {
                final TextView filename = (TextView) ButterKnife.findById(root, R.id.file_name);
                filename.setText(attachment.file.name);

                final ImageView icon = (ImageView) ButterKnife.findById(root, R.id.file_icon);

                // Example: "audio/mpeg" gets the audio icon, "video/mp4" skips the audio test and
                // gets the video icon, and "application/pdf" gets the generic one.
                if (contentType != null && contentType.contains("audio")) {
                    // Show an audio icon
                    icon.setImageResource(2130837690);
                } else if (contentType != null && contentType.contains("video")) {
                    // Show a video icon
                    icon.setImageResource(2130837702);
                } else {
                    // Show a generic icon
                    icon.setImageResource(2130837686);
                }

                messageInput.setText(PushFormStrings.filePlaceholder);
                messageInput.setEnabled(false);
            }

            // One addView serves both file branches, after either the thumbnail or the name and
            // icon are set.
            attachmentParent.addView(root);
        }

        // Hide the keyboard
        DeviceUtils.hideKeyboard(this);
    }
}
