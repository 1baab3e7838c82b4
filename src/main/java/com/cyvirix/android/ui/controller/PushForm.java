/*
 * Drives the push composer. It holds the target stream and an optional attachment, shows both in
 * PushFormView, and turns the typed text or the attachment into a SendPushService intent.
 * showAttachmentPicker starts the camera, gallery or file picker under request codes 17, 12 or 13,
 * and handleActivityResult checks results for those codes to see whether they hold content.
 * setShareIntent converts a share into the attachment shown in the view. sendPush needs setStream
 * to have been called first; it sends once, clears the form and may close a ShareActivity.
 */
package com.cyvirix.android.ui.controller;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.R;
import com.cyvirix.android.etc.CopyFileService;
import com.cyvirix.android.etc.SendPushService.IntentBuilder;
import com.cyvirix.android.models.pushes.PushType;
import com.cyvirix.android.models.streams.Me;
import com.cyvirix.android.models.streams.Stream;
import com.cyvirix.android.models.ui.PushFormAttachment;
import com.cyvirix.android.ui.ShareActivity;
import com.cyvirix.android.ui.StreamFragment;
import com.cyvirix.android.ui.widget.PushFormView;
import com.cyvirix.substruct.app.ShareIntent;
import com.cyvirix.substruct.track.Analytics;
import com.cyvirix.substruct.util.L;
import com.cyvirix.substruct.util.MorePreconditions;
import com.cyvirix.substruct.util.Strings;

import android.util.Patterns;

import java.io.File;
import java.util.regex.Matcher;

public class PushForm
{
    final StreamFragment fragment;
    private final PushFormView view;
    private Stream stream;
    public ShareIntent shareIntent;
    private PushFormAttachment attachment;

    public PushForm(StreamFragment fragment, PushFormView view)
    {
        this.fragment = fragment;
        this.view = view;
        // The view receives this controller at construction so it can call back into it.
        this.view.setController(this);
    }

    /**
     * Inspects the activity result and reports if the result has some sort of content in it
     *
     * @return true if the result holds content, false if it was canceled or holds none
     */
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        // 17 is the camera capture code; the photo is written to the capture file, so whether that
        // file exists, rather than data, decides the result.
        if (requestCode == 17 && resultCode == Activity.RESULT_OK)
        {
            return CopyFileService.getCameraCaptureFile().exists();
        }
        else if (requestCode == 13 && resultCode == Activity.RESULT_OK || requestCode == 12 && resultCode == Activity.RESULT_OK)
        {
            ShareIntent shareIntent = new ShareIntent(data);
            return shareIntent.hasContent();
        }
        else
        {
            return false;
        }
    }

    public final void setShareIntent(ShareIntent shareIntent)
    {
        this.shareIntent = shareIntent;
        // When fromShareIntent yields null, the view is left as it was.
        this.attachment = PushFormAttachment.fromShareIntent(shareIntent);

        if (attachment != null)
        {
            view.showAttachment(attachment);
        }
    }

    public final void setStream(Stream stream)
    {
        this.stream = stream;
        view.setStream(stream);
    }

    public final void showAttachmentPicker()
    {
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final boolean hasCamera;
        // The camera option is offered only when some activity can handle ACTION_IMAGE_CAPTURE.
        if (captureIntent.resolveActivity(CyvirixApplication.instance.getPackageManager()) != null)
        {
            hasCamera = true;
        }
        else
        {
            hasCamera = false;
        }

        final String captureItem = view.getContext().getString(R.string.action_push_capture_photo);
        final String galleryItem = view.getContext().getString(R.string.action_push_select_photo);
        final String filesItem = view.getContext().getString(R.string.action_push_select_file);


        new MaterialDialog.Builder(fragment.getActivity())
                .itemsColorRes(R.color.cyvirix_green)
                .items(hasCamera ? new CharSequence[]{captureItem, galleryItem, filesItem}
                        : new CharSequence[]{galleryItem, filesItem})
                .itemsCallback(new MaterialDialog.ListCallback()
                {
                    @Override
                    public final void onSelection(MaterialDialog dialog, View itemView, int i, CharSequence text)
                    {
                        // Positions shift with the camera item. With a camera, 0 is capture, 1 is
                        // gallery and 2 is files; without one, 0 is gallery and 1 is files. The
                        // final else therefore covers the files entry in both lists.
                        if (hasCamera && i == 0)
                        {
                            Analytics.newEvent("push_form_attach_confirmed")
                                    .putString("type", "capture_photo")
                                    .report();
                            File file = CopyFileService.getCameraCaptureFile();
                            // EXTRA_OUTPUT points the camera at the capture file that
                            // handleActivityResult checks for code 17.
                            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                            fragment.startActivityForResult(captureIntent, 17);
                        }
                        else if ((hasCamera && i == 1) || (!hasCamera && i == 0))
                        {
                            Analytics.newEvent("push_form_attach_confirmed")
                                    .putString("type", "gallery")
                                    .report();
                            Intent intent = new Intent(Intent.ACTION_PICK);
                            intent.setType("image/*");
                            fragment.startActivityForResult(Intent.createChooser(intent, fragment.getString(R.string.intent_photo_title)), 12);
                        }
                        else
                        {
                            Analytics.newEvent("push_form_attach_confirmed")
                                    .putString("type", "files")
                                    .report();
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("*/*");
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            fragment.startActivityForResult(Intent.createChooser(intent, fragment.getString(R.string.intent_file_title)), 13);
                        }
                    }
                })
                .build()
                .show();
    }

    public final void clearForm()
    {
        shareIntent = null;
        attachment = null;
        // Empties the text, re-enables the input and attach button and hides the attachment views,
        // which leaves an empty, editable form.
        view.messageInput.setText("");
        view.messageInput.setEnabled(true);
        view.attachButton.setEnabled(true);
        view.attachButton.setAlpha(1.0F);
        view.attachmentParent.removeAllViews();
        view.attachmentRoot.setVisibility(View.GONE);
    }

    public final void sendPush(String pushSender)
    {
        // setStream must have been called first, because stream is dereferenced below.
        MorePreconditions.checkNotNull(stream);
        L.log("Attempting to send push");

        String message = view.messageInput.getText().toString();

        // With neither an attachment nor text there is nothing to send, so no intent is built.
        if (attachment == null && Strings.isEmpty(message))
        {
            L.log("No attachment or message, aborting");
            return;
        }

        IntentBuilder intentBuilder = new IntentBuilder();

        // URLs & Text
        if (attachment == null && !Strings.isEmpty(message))
        {
            Matcher matcher = Patterns.WEB_URL.matcher(message);
            // matches() requires the whole message to be a web address; a message with other words
            // around an address is sent as a NOTE.
            if (matcher.matches())
            {
                intentBuilder.setUrl(message);
                intentBuilder.setType(PushType.LINK);
            }
            else
            {
                intentBuilder.setBody(message);
                intentBuilder.setType(PushType.NOTE);
            }
        }
        // Attachments
        else if (attachment != null)
        {
            // When an attachment exists, the typed message is not used. The attachment's file
            // takes priority over its link, and the link over its text.
            if (attachment.file != null)
            {
                intentBuilder.setFile(attachment.file.uri);
                intentBuilder.setType(PushType.FILE);
            }
            else if (attachment.link != null)
            {
                intentBuilder.setUrl(attachment.link.url);
                intentBuilder.setTitle(attachment.link.title);
                intentBuilder.setType(PushType.LINK);
            }
            else if (!Strings.isEmpty(attachment.text))
            {
                intentBuilder.setBody(attachment.text);
                intentBuilder.setType(PushType.NOTE);
            }
        }
        else
        {
            // No attachment and no message; already handled above
            return;
        }

        // The push goes to a device iden only when the stream equals a fresh Me and pushSender is
        // non-empty; otherwise the whole stream is the target.
        if (stream.equals(new Me()) && !Strings.isEmpty(pushSender))
        {
            L.log("Target set to device iden : %s", pushSender);
            intentBuilder.setDeviceIden(pushSender);
        }
        else
        {
            intentBuilder.setStream(stream);
            L.log("Target set to stream %s", stream.getIden());
        }

        L.log("Starting SendPush");

        intentBuilder.send();

        // The form is cleared only after send, so the push is built from the entered content
        // first.
        clearForm();

        // In a share flow aimed at Me, the activity is closed whether a device or the stream was
        // the target.
        if (fragment.getActivity() instanceof ShareActivity && stream.equals(new Me()))
        {
            fragment.getActivity().finish();
        }
    }
}
