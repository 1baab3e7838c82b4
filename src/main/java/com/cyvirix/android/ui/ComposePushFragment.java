/*
 * Form for composing a note, link, picture or file push. The current ComposePushType lives in
 * selectedType, seeded from saved state, the selectedTabArg argument or NOTE, and it changes with
 * content shared from another app or with a ComposePushTypeChangedEvent, whose handler shows only
 * the fields for that type. Picture and file picking is requested through FileUriRequestedEvent
 * and answered in onActivityResult. The send item checks the field the type requires, then hands
 * title, body, target stream and URL or file to SendPushService's IntentBuilder; a
 * DismissPushFormEvent closes the activity.
 */
package com.cyvirix.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.cyvirix.android.R;
import com.cyvirix.android.etc.SendPushService.DismissPushFormEvent;
import com.cyvirix.android.etc.SendPushService.IntentBuilder;
import com.cyvirix.android.etc.SyncReceiver;
import com.cyvirix.android.models.pushes.PushType;
import com.cyvirix.android.models.streams.AllOfMyDevices;
import com.cyvirix.android.models.streams.Stream;
import com.cyvirix.android.ui.widget.FileSelectionField;
import com.cyvirix.android.ui.widget.FileSelectionField.FileUriRequestedEvent;
import com.cyvirix.android.ui.widget.ToStreamFieldView;
import com.cyvirix.substruct.services.ToastService;
import com.cyvirix.substruct.track.Analytics;
import com.cyvirix.substruct.util.AndroidConstants;
import com.cyvirix.substruct.util.EventBus;
import com.cyvirix.substruct.util.Strings;
import com.cyvirix.substruct.widget.FloatingHintEditText;
import com.cyvirix.substruct.util.Event;

import android.util.Patterns;

import base.BaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public class ComposePushFragment extends BaseFragment {
    /**
     * ComposePushActivity.start uses these keys as intent extras, which the activity copies into
     * this fragment's arguments.
     */
    public static final String selectedTabArg = AndroidConstants.extraKey("selected_tab");
    public static final String streamKeyArg = AndroidConstants.extraKey("stream_key");

    private static final String STATE_SELECTED_PUSH_TYPE = "composepushfragment.state.selectedpushtype";

    /**
     * The null check covers list entries for ids that were not found in the layout.
     */
    private static final ButterKnife.Action<View> showAction = new ButterKnife.Action<View>() {
        @Override
        public void apply(View view, int index) {
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }
    };

    private static final ButterKnife.Action<View> hideAction = new ButterKnife.Action<View>() {
        @Override
        public void apply(View view, int index) {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Current form mode; it decides which fields are shown, which field is required on send and
     * which PushType is sent.
     */
    private ComposePushType selectedType;

    ToStreamFieldView toField;

    FloatingHintEditText titleField;

    FloatingHintEditText messageField;

    FloatingHintEditText urlField;

    FileSelectionField pictureField;

    FileSelectionField fileField;

    /**
     * The type-change handler hides every view in this list before showing the ones for the new
     * type.
     */
    List<View> allFields;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // A restored type wins over the arguments, so recreation keeps a type changed by the
            // user or by shared content.
            selectedType = (ComposePushType)savedInstanceState.getSerializable(STATE_SELECTED_PUSH_TYPE);
        } else {
            // from_share is true when the launching intent carries shared text, a stream URI or a
            // non-empty subject; the event is reported only on a fresh create.
            Analytics.newEvent("new_push")
                .putBoolean("from_share", getActivity().getIntent().getCharSequenceExtra(Intent.EXTRA_TEXT) != null ||
                        getActivity().getIntent().getParcelableExtra(Intent.EXTRA_STREAM) != null ||
                        !Strings.isEmpty(getActivity().getIntent().getStringExtra(Intent.EXTRA_SUBJECT)))
                .report();

            if (getArguments() != null && getArguments().containsKey(selectedTabArg)) {
                selectedType = (ComposePushType)getArguments().getSerializable(selectedTabArg);
            } else {
                selectedType = ComposePushType.NOTE;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putSerializable(STATE_SELECTED_PUSH_TYPE, selectedType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_push, container, false);
        ButterKnife.bind(this, view);

        // Shared intent data is bound only on first creation; on recreation it is not read again.
        if (savedInstanceState == null) {
            CharSequence intentExtraText = getActivity().getIntent().getCharSequenceExtra(Intent.EXTRA_TEXT);
            String intentTitle = Strings.nullToEmpty(getActivity().getIntent().getStringExtra(Intent.EXTRA_SUBJECT));
            Uri intentFileUri = getActivity().getIntent().getParcelableExtra(Intent.EXTRA_STREAM);

            // Binds shared intent data passed from other apps
            try {
                // Share action with binary data
                if (intentFileUri != null && Strings.isEmpty(intentExtraText)) {
                    attachFile(intentFileUri);
                    return view;
                }

                // Share with plain text
                if (intentFileUri == null) {
                    if (!Strings.isEmpty(intentExtraText)) {
                        applySharedText(intentExtraText, intentTitle);
                        return view;
                    }

                    // Share with title only
                    if (!Strings.isEmpty(intentTitle)) {
                        titleField.setText(intentTitle);
                    }
                    return view;
                }

                // Received text and attached file: use the link if the text is only a link, otherwise attach the file
                IntentTextSpec intentTextSpec = parseIntentText(intentExtraText.toString());
                // Here both a file and non-empty text were shared. Text that is only a URL parses
                // to a set url and null text, so the link wins; words before a trailing URL leave
                // text set, so the file is attached instead.
                if (!Strings.isEmpty(intentTextSpec.url) && Strings.isEmpty(intentTextSpec.text)) {
                    applySharedText(intentExtraText, intentTitle);
                } else {
                    attachFile(intentFileUri);
                }

                return view;
            } catch (Exception e) {
                // Any exception while binding shared data shows an error toast and finishes the
                // activity; the inflated view is still returned below.
                ToastService.showFormatted(R.string.shared_clipboard_error);
                getActivity().finish();
            }
        }

        return view;
    }

    private void attachFile(Uri uri) {
        String contentType;
        // The intent's declared MIME type takes precedence and the content resolver is asked only
        // when it is absent; any type containing "image" switches the form to PICTURE, everything
        // else to FILE.
        if (getActivity().getIntent().getType() == null) {
            contentType = getActivity().getContentResolver().getType(uri);
        } else {
            contentType = getActivity().getIntent().getType();
        }

        if (contentType.contains("image")) {
            selectedType = ComposePushType.PICTURE;
            pictureField.setFile(uri, contentType);
        } else {
            selectedType = ComposePushType.FILE;
            fileField.setFile(uri, contentType);
        }
    }

    private void applySharedText(CharSequence intentExtraText, String intentTitle) {
        IntentTextSpec spec = parseIntentText(intentExtraText.toString());
        // Link case: the title gets the shared subject, or the text before the URL when the
        // subject is empty. That text goes to the message only when a subject exists and does not
        // already contain it, so it is not shown twice.
        if (!Strings.isEmpty(spec.url)) {
            selectedType = ComposePushType.LINK;
            titleField.setText(intentTitle);
            urlField.setText(spec.url);
            if (Strings.isEmpty(intentTitle)) {
                titleField.setText(spec.text);
            } else {
                if (!Strings.isEmpty(spec.text)) {
                    if (!intentTitle.contains(spec.text)) {
                        messageField.setText(spec.text);
                    }
                }
            }
        } else {
            // No URL found: the subject goes to the title and the whole shared text, unchanged, to
            // the message.
            titleField.setText(intentTitle);
            messageField.setText(intentExtraText);
        }
    }

    /**
     * Splits shared text into prose and one URL. Null or empty input comes back as url with null
     * text; input that is entirely a URL comes back as url with null text; a URL ending the input
     * is split off with the trimmed text before it. Example: "read this " followed by a URL yields
     * text "read this" plus that URL. A URL elsewhere, or none, gives the whole input as text with
     * a null url.
     */
    public static IntentTextSpec parseIntentText(String text) {
        if (Strings.isEmpty(text)) {
            // Empty
            return new IntentTextSpec(null, text);
        } else {
            Matcher matcher = Patterns.WEB_URL.matcher(text);
            if (matcher.matches()) {
                // Just URL
                return new IntentTextSpec(null, text);
            } else if (matcher.find()) {
                // Text w/ URL inside
                String url = matcher.group();
                int start = text.indexOf(url);
                int end = start + url.length();
                // Only a URL that runs to the very end of the input is split off; otherwise
                // control falls through to the plain-text result.
                boolean atEnd = end == text.length();

                if (atEnd) {
                    String newText = text.substring(0, start).trim();
                    text = url;
                    return new IntentTextSpec(newText, text);
                }
            }

            // Just text (no link).
            return new IntentTextSpec(text, null);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_push, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.send_push) {
            boolean formValid = true;

            // Each type's required field is checked and NOTE has none; a failed check shows a
            // toast and sends nothing, but the item is still reported as handled.
            if (selectedType == ComposePushType.LINK && Strings.isEmpty(urlField.getText().toString())) {
                Toast.makeText(getActivity(), getString(R.string.missing_push_url_toast), Toast.LENGTH_SHORT).show();
                formValid = false;
            } else if (selectedType == ComposePushType.PICTURE && pictureField.getFileUri() == null) {
                Toast.makeText(getActivity(), getString(R.string.missing_push_picture_toast), Toast.LENGTH_SHORT).show();
                formValid = false;
            } else if (selectedType == ComposePushType.FILE && fileField.getFileUri() == null) {
                Toast.makeText(getActivity(), getString(R.string.missing_push_file_toast), Toast.LENGTH_SHORT).show();
                formValid = false;
            }

            if (formValid) {
                ComposePushType composeType = this.selectedType;

                IntentBuilder intentBuilder = new IntentBuilder();

                Stream stream = toField.getSelectedStream();
                // For AllOfMyDevices the builder's stream is left unset, so no specific target is
                // attached.
                if (!(stream instanceof AllOfMyDevices)) {
                    intentBuilder.setStream(stream);
                }

                PushType pushType;
                // PICTURE and FILE both map to PushType.FILE; they differ only in which field
                // supplies the file URI below.
                if (composeType == ComposePushType.LINK) {
                    pushType = PushType.LINK;
                } else if (composeType == ComposePushType.PICTURE || composeType == ComposePushType.FILE) {
                    pushType = PushType.FILE;
                } else {
                    pushType = PushType.NOTE;
                }


                intentBuilder.setType(pushType);
                intentBuilder.setTitle(titleField.getText().toString());
                intentBuilder.setBody(messageField.getText().toString());

                if (composeType == ComposePushType.LINK) {
                    intentBuilder.setUrl(urlField.getText().toString());
                } else if (composeType == ComposePushType.PICTURE) {
                    intentBuilder.setFile(pictureField.getFileUri());
                } else if (composeType == ComposePushType.FILE) {
                    intentBuilder.setFile(fileField.getFileUri());
                }

                intentBuilder.send();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast requires the host activity to be an AuthenticatedActivity, as
        // ComposePushActivity is.
        AuthenticatedActivity activity = (AuthenticatedActivity)getActivity();
        toField.bindActivity(activity);

        // Re-posting the current type on each resume feeds this class's
        // ComposePushTypeChangedEvent handler, so field visibility matches selectedType, including
        // a type set from shared content in onCreateView.
        EventBus.post(new ComposePushTypeChangedEvent(selectedType));
    }

    public void onEventMainThread(ComposePushTypeChangedEvent event) {
        // The type is stored first so a later send uses it. Example: LINK shows title, URL and
        // message; NOTE shows only title and message.
        selectedType = event.type;
        ComposePushType type = event.type;
        View view = getView();
        List<View> visibleViews = new ArrayList<View>();
        int[] idArray;
        if (type == ComposePushType.LINK) {
            idArray = new int[] { R.id.title_field, R.id.url_field, R.id.message_field };
        } else if (type == ComposePushType.PICTURE) {
            idArray = new int[] { R.id.title_field, R.id.picture_field, R.id.message_field };
        } else if (type == ComposePushType.FILE) {
            idArray = new int[] { R.id.title_field, R.id.file_field, R.id.message_field };
        } else {
            idArray = new int[] { R.id.title_field, R.id.message_field };
        }
        for (int id : idArray) {
            visibleViews.add(ButterKnife.findById(view, id));
        }

        // Hiding everything before showing the chosen set matters; in the reverse order every
        // field would end up hidden.
        ButterKnife.apply(allFields, hideAction);
        ButterKnife.apply(visibleViews, showAction);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
        super.onActivityResult(requestCode, resultCode, returnIntent);

        // Codes 12 and 13 are the picture and file pickers started by the FileUriRequestedEvent
        // handler; cancelled or other results are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 12) {
            // Image
            Uri uri = returnIntent.getData();
            // The picked URI is also stored as the activity intent's EXTRA_STREAM, and the field
            // gets the type the content resolver reports.
            getActivity().getIntent().putExtra(Intent.EXTRA_STREAM, uri);
            pictureField.setFile(uri, getActivity().getContentResolver().getType(uri));
        } else if (resultCode == Activity.RESULT_OK && requestCode == 13) {
            // File
            Uri uri = returnIntent.getData();
            getActivity().getIntent().putExtra(Intent.EXTRA_STREAM, uri);
            fileField.setFile(uri, getActivity().getContentResolver().getType(uri));
        }
    }

    public void onEventMainThread(SyncReceiver.SyncEvent event) {
        // After a sync the recipient field reloads its stream choices.
        toField.refreshStreams();
    }

    public void onEventMainThread(FileUriRequestedEvent event) {
        // Mode 0 opens an image picker answered with code 12, mode 1 a picker for any openable
        // content answered with code 13; other modes do nothing.
        if (event.mode == 0) {
            Intent pickIntent = new Intent(Intent.ACTION_PICK);
            pickIntent.setType("image/*");
            startActivityForResult(Intent.createChooser(pickIntent, getString(R.string.file_select_picture)),
                    12);
        } else if (event.mode == 1) {
            Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
            pickIntent.setType("*/*");
            pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(Intent.createChooser(pickIntent, getString(R.string.file_select_file)),
                    13);
        }
    }

    public void onEventMainThread(DismissPushFormEvent event) {
        // Receiving this event closes the host activity and with it the form.
        getActivity().finish();
    }

    /**
     * Changes the form mode; the handler above updates selectedType and field visibility from it.
     */
    public static class ComposePushTypeChangedEvent extends Event {
        public final ComposePushType type;

        public ComposePushTypeChangedEvent(ComposePushType composePushType) {
            this.type = composePushType;
        }
    }

    /**
     * Result of parseIntentText; either field may be null, and url holds at most the one link
     * split from the text.
     */
    public static class IntentTextSpec {
        public final String text;
        public final String url;

        IntentTextSpec(String text, String url) {
            this.text = text;
            this.url = url;
        }
    }
}
