/*
 * Provides the compose bar for sending a push to the stream shown by a StreamFragment. setUp must
 * run first: it stores the host, reads any shared content from the host activity's intent, picks
 * which controls to show, and draws the attachment preview. Sending builds one SendPushReceiver
 * intent per file, or one for a link or typed text, and records each returned iden in
 * pendingPushes. It then resets the form, which also strips the share extras from the activity
 * intent. While attached, the view listens for PushSentEvent so it can drop idens and close a
 * ShareActivity once nothing is pending.
 */
package com.cyvirix.android.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.analytics.Analytics;
import com.afollestad.materialdialogs.MaterialDialog;
import app.sync2.FileCopyTask;
import app.fragments.PushFormClickListener;
import app.fragments.PushFormItemListener;
import app.model.push.Account2;
import app.model.push.Channel2;
import app.model.push.Chat2;
import app.model.push.DefaultUser;
import app.model.push.PushTarget;
import app.sync.SyncCache;
import app.util.Events;
import app.util.AccountUtil;
import app.util.SharedContent;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.R;
import com.cyvirix.android.etc.SendPushReceiver;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PushForm extends FrameLayout {
    private final View root;
    private final View devicesSpinnerHolder;
    private final Spinner devicesSpinner;
    private final EditText message;
    private final View attachButton;
    private final View attachmentHolder;
    private final ViewGroup attachmentContainer;
    /**
     * Holds the idens returned by builder.send() for pushes not yet reported sent;
     * onEventMainThread removes them one by one.
     */
    private final List<String> pendingPushes = new ArrayList<>();
    /**
     * Null until setUp runs; afterwards it is rebuilt from the activity intent by resetForm, so it
     * always mirrors what that intent still carries.
     */
    private SharedContent shareData;
    /**
     * Set only by setUp; the click handlers, resetForm and the event handler all dereference it,
     * so setUp must be called before the form is used.
     */
    private StreamFragment host;
    private StreamSpinnerAdapter deviceAdapter;

    public PushForm(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_push_form, this);

        root = findViewById(R.id.root);
        devicesSpinnerHolder = findViewById(R.id.devices_spinner_holder);
        devicesSpinner = findViewById(R.id.devices_spinner);
        attachButton = findViewById(R.id.attach);
        message = findViewById(R.id.message);
        attachmentHolder = findViewById(R.id.attachment_holder);
        attachmentContainer = findViewById(R.id.attachment);

        attachButton.setOnClickListener((View view) -> {
            onAttachClicked(view);
        });
        findViewById(R.id.send).setOnClickListener(new PushFormClickListener(this));
        findViewById(R.id.clear).setOnClickListener((View view) -> {
            onClearClicked(view);
        });
    }

    // Entry points used by the listeners created for this form
    public static void onAttachOptionSelected(PushForm form, Intent intent, MaterialDialog dialog, View view,
            int which, CharSequence label) {
        form.startAttachmentIntent(intent, dialog, view, which, label);
    }

    public static void onSendButtonClicked(PushForm form, View view) {
        form.onSendClick(view);
    }

    /**
     * Returns every control to its empty, editable state, undoing the disabling that
     * updateAttachmentViews applies for files and links.
     */
    private void resetForm() {
        message.setText("");
        message.setEnabled(true);
        attachButton.setEnabled(true);
        attachButton.setAlpha(1f);
        attachmentContainer.removeAllViews();
        attachmentHolder.setVisibility(GONE);

        // Drop the shared content from the activity's intent
        host.requireActivity().getIntent().removeExtra(Intent.EXTRA_STREAM);
        host.requireActivity().getIntent().removeExtra(Intent.EXTRA_SUBJECT);
        host.requireActivity().getIntent().removeExtra(Intent.EXTRA_TEXT);
        host.requireActivity().getIntent().setClipData(null);

        // Rebuilt from the stripped intent so that sendPush and updateAttachmentViews see the
        // cleared state rather than the old attachment.
        shareData = new SharedContent(host.requireActivity().getIntent());
    }

    /**
     * Scans the spinner adapter linearly for a matching iden and falls back to 0, which is the
     * DefaultUser entry that setUp inserts first.
     */
    private int indexOfDevice(String iden) {
        for (int i = 0; i < deviceAdapter.getCount(); i++) {
            if (deviceAdapter.getItem(i).getIden().equals(iden)) {
                return i;
            }
        }

        return 0;
    }

    private void startAttachmentIntent(Intent intent, MaterialDialog dialog, View view, int which,
            CharSequence label) {

        // The index is the position picked in the attach dialog, as passed on by
        // PushFormItemListener.
        // Without a camera the dialog lists no capture entry, so its positions start at the gallery.
        if (intent.resolveActivity(getContext().getPackageManager()) == null) {
            // Worked example: with no camera the dialog shows only photo and file, so picking file
            // gives which = 1, which becomes 2 and takes the file branch.
            which++;
        }
        if (which == 0) {
            Analytics.newEvent("push_form_attach_confirmed").add("type",
                "capture_photo").send();

            // From API 24 a file URI handed to another app is rejected, so the capture target is
            // shared through the FileProvider authority as a content URI.
            if (Build.VERSION.SDK_INT >= 24) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(CyvirixApplication.instance,
                    "com.cyvirix.fileprovider", FileCopyTask.getCameraCaptureFile()));
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(FileCopyTask.getCameraCaptureFile()));
            }

            // Results go to the parent fragment's onActivityResult; request codes 17, 12 and 13
            // tell capture, gallery and file picks apart.
            host.getParentFragment().startActivityForResult(intent, 17);
        } else if (which == 1) {
            Analytics.newEvent("push_form_attach_confirmed").add("type",
                "gallery").send();

            Intent pickIntent = new Intent(Intent.ACTION_PICK);
            pickIntent.setType("image/*");
            // Lets the picker return several images, and each one later becomes its own push in
            // sendPush.
            pickIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            Intent chooser = Intent.createChooser(pickIntent, getResources().getString(
                R.string.label_select_picture_from));
            host.getParentFragment().startActivityForResult(chooser, 12);
        } else if (which == 2) {
            Analytics.newEvent("push_form_attach_confirmed").add("type",
                "files").send();

            Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
            pickIntent.setType("*/*");
            // CATEGORY_OPENABLE limits results to content that can be opened as a stream, while
            // the wildcard type allows any MIME type.
            pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
            pickIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            Intent chooser = Intent.createChooser(pickIntent, getContext().getString(
                R.string.label_select_file_from));
            host.getParentFragment().startActivityForResult(chooser, 13);
        }
    }

    private void onAttachClicked(View view) {
        showAttachMenu();
    }

    private void onSendClick(View view) {
        sendPush(false);
    }

    private void onClearClicked(View view) {
        Analytics.trackEvent("push_form_attachment_clear");

        resetForm();
    }

    /**
     * Handles three cases: no content clears the holder, text alone only pre-fills the message,
     * and files or a URL show a preview stub and lock the message field.
     */
    private void updateAttachmentViews() {
        attachmentContainer.removeAllViews();

        if (!shareData.hasContent()) {
            attachmentHolder.setVisibility(GONE);
            message.setEnabled(true);

            return;
        }

        // Text only
        if (shareData.uris.size() == 0 && TextUtils.isEmpty(shareData.url)) {
            message.setText(shareData.text);
            return;
        }

        // File(s) or a URL
        attachmentHolder.setVisibility(VISIBLE);
        // The message is locked because sendPush ignores the typed text whenever URIs or a URL are
        // present.
        message.setEnabled(false);
        attachButton.setEnabled(false);
        attachButton.setAlpha(0.54f);

        if (shareData.uris.size() > 0) {
            View stub = LayoutInflater.from(getContext()).inflate(R.layout.stub_attachment_file,
                attachmentContainer, false);
            TextView fileName = stub.findViewById(R.id.file_name);
            ImageView fileIcon = stub.findViewById(R.id.file_icon);

            if (shareData.uris.size() == 1) {
                // Only attaching one file
                Uri uri = shareData.uris.get(0);
                String type = FileCopyTask.getMimeType(uri);

                if (type.contains("image")) {
                    // Show preview for images
                    ImageView image = stub.findViewById(
                            R.id.preview);
                    image.setVisibility(VISIBLE);
                    // Drops any cached bitmap for this URI, so a file whose content has changed at
                    // the same URI is decoded again.
                    Picasso.get().invalidate(uri);
                    Picasso.get().load(
                            uri).fit().centerCrop().into(image);
                    message.setText(getContext().getString(R.string.label_push_image_hint));
                } else {
                    // Otherwise show filename and an icon
                    fileName.setText(FileCopyTask.getFileName(uri));

                    if (type.contains("audio")) {
                        fileIcon.setImageResource(R.drawable.ic_music);
                    } else if (type.contains("video")) {
                        fileIcon.setImageResource(R.drawable.ic_video);
                    } else {
                        fileIcon.setImageResource(R.drawable.ic_insert_file);
                    }

                    message.setText(getContext().getString(R.string.label_push_file_hint));
                }
            } else {
                fileIcon.setImageResource(R.drawable.ic_insert_file);
                int itemCount = shareData.uris.size();
                // The count is passed both as the plural quantity and as the format argument, so
                // for example 3 selects the plural form and prints "3".
                fileName.setText(getResources().getQuantityString(R.plurals.label_items_selected,
                    itemCount, itemCount));
                message.setText(getContext().getString(R.string.label_push_files_hint,
                        shareData.uris.size()));
            }

            attachmentContainer.addView(stub);
        } else {
            View stub = LayoutInflater.from(getContext()).inflate(R.layout.stub_attachment_link,
                attachmentContainer, false);
            TextView title = stub.findViewById(R.id.title);
            TextView url = stub.findViewById(R.id.url);
            title.setText(shareData.title);
            url.setText(shareData.url);

            attachmentContainer.addView(stub);
            message.setText(getContext().getString(R.string.label_push_link_hint));
        }
    }

    public void showAttachMenu() {
        Analytics.trackEvent("push_form_attach_clicked");

        Intent cameraCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        boolean showCamera = cameraCaptureIntent.resolveActivity(getContext().getPackageManager()) !=
                null;

        String captureLabel = getContext().getString(R.string.label_take_photo);
        String imageLabel = getContext().getString(R.string.label_send_photo);
        String fileLabel = getContext().getString(R.string.label_send_file);
        CharSequence[] dialogChoices = showCamera ? new CharSequence[]{captureLabel, imageLabel,
                fileLabel} : new CharSequence[]{imageLabel, fileLabel};

        new MaterialDialog.Builder(getContext())
            .itemsColorRes(R.color.text_primary)
            .items(dialogChoices)
            .itemsCallback(new PushFormItemListener(this, cameraCaptureIntent)).build()
            .show();
    }

    /**
     * isConfirmed only controls the toast; it picks files first, then a link, then the typed text,
     * and at most one of these branches runs.
     */
    public void sendPush(boolean isConfirmed) {
        PushTarget target = host.getCurrentStream();
        if (target == null) {
            return;
        }

        SendPushReceiver.PushIntentBuilder builder = new SendPushReceiver.PushIntentBuilder();
        builder.setShowToast(isConfirmed);

        if (target instanceof Account2) {
            // For an Account2 target the push goes to the device chosen in the spinner, which may
            // be the DefaultUser entry, and not to the account itself.
            builder.setStream((PushTarget)devicesSpinner.getSelectedItem());
        } else {
            builder.setStream(target);
        }

        if (shareData.uris.size() != 0) {
            // The same builder is reused with a new file URI each time, so three URIs produce
            // three sends and three idens in pendingPushes.
            for (Uri uri : shareData.uris) {
                builder.setFileUri(uri);
                pendingPushes.add(builder.send());
            }
        } else if (!TextUtils.isEmpty(shareData.url)) {
            builder.setTitle(shareData.title);
            builder.setLinkUrl(shareData.url);
            pendingPushes.add(builder.send());
        } else {
            String text = message.getText().toString();

            if (TextUtils.isEmpty(text)) {
                // An empty message returns early, so nothing is sent and the form is not reset.
                return;
            }

            // Only text that is a URL in its entirety is sent as a link; a URL with other words
            // around it goes as a body.
            if (Patterns.WEB_URL.matcher(text).matches()) {
                builder.setLinkUrl(text);
            } else {
                builder.setBody(text);
            }

            pendingPushes.add(builder.send());
        }

        resetForm();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The register and unregister calls are paired with attach and detach, so PushSentEvent is
        // delivered only while the view is on screen.
        Events.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Events.unregister(this);
    }

    public void onEventMainThread(SendPushReceiver.PushSentEvent event) {
        // A list removal simply returns false for an iden this form never sent, so events from
        // other senders do nothing here.
        pendingPushes.remove(event.iden);

        // Close the share screen once every pending push from it has been sent
        if (host.requireActivity() instanceof ShareActivity && (host.requireActivity().getIntent().hasExtra(
                "stream_key") || host.requireActivity().getIntent().hasExtra("android.intent.extra.shortcut.ID")) &&
                pendingPushes.size() == 0) {
            host.requireActivity().finish();
        }
    }

    /**
     * Configures the form for the host's current stream and must run before any other method that
     * uses host or shareData.
     */
    public void setUp(StreamFragment host) {
        this.host = host;
        shareData = new SharedContent(this.host.requireActivity().getIntent());
        root.setVisibility(VISIBLE);

        PushTarget target = this.host.getCurrentStream();

        if (target instanceof Channel2 || target instanceof Chat2) {
            // Channel and chat targets hide the whole form, including the spinner holder inside
            // root.
            root.setVisibility(GONE);
        } else if (target instanceof Account2) {
            devicesSpinnerHolder.setVisibility(VISIBLE);
            List<PushTarget> devices = new ArrayList<>();
            devices.addAll(SyncCache.devices.copyAll());
            // DefaultUser is inserted at index 0 after copying the cached devices, which makes it
            // the fallback selection of indexOfDevice.
            devices.add(0, DefaultUser.INSTANCE);

            deviceAdapter = new StreamSpinnerAdapter(getContext());
            deviceAdapter.setStreams(devices);
            devicesSpinner.setAdapter(deviceAdapter);
            devicesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Saves the chosen device so that the next setUp can restore the same
                    // selection.
                    AccountUtil.UserSettings.putString("last_device_iden", deviceAdapter.getItem(position).getIden());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) { }
            });
            // The listener is already in place here, so this restore may fire onItemSelected and
            // write the same iden back.
            devicesSpinner.setSelection(indexOfDevice(AccountUtil.UserSettings.getString("last_device_iden")));
        } else {
            devicesSpinnerHolder.setVisibility(GONE);
        }

        // Runs last because it needs the shareData that was just read from the host's intent.
        updateAttachmentViews();
    }
}
