/*
 * Shows one stored push, loaded from the content URI in the fragment arguments, and offers share,
 * delete and restore-notification actions for it. onResume starts a cursor loader with those
 * arguments. onLoadFinished parses the first row into mPush, inflates a stub layout for the push
 * type into the activity's container view, and fills it through showDetails and the matching
 * display method. It then invalidates the options menu, because onCreateOptionsMenu adds nothing
 * while mPush is null. mPush is the state that the menu, sharing and display code all read.
 * Deleting, restoring notifications and checking list items are handed to services through intents
 * that carry the push id or URI.
 */
package com.cyvirix.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import androidx.loader.content.Loader;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvirix.android.R;
import com.cyvirix.android.accounts.AccountsUtils;
import com.cyvirix.android.models.pushes.AddressPush;
import com.cyvirix.android.models.pushes.FilePush;
import com.cyvirix.android.models.pushes.LinkPush;
import com.cyvirix.android.models.pushes.ListPush;
import com.cyvirix.android.models.pushes.NotePush;
import com.cyvirix.android.models.pushes.Push;
import com.cyvirix.android.notifications.NotificationService;
import com.cyvirix.android.pushes.services.MarkForDeletionService;
import com.cyvirix.android.pushes.services.MarkListItemCheckedService;
import com.cyvirix.substruct.analytics.Analytics;
import com.cyvirix.substruct.app.BaseActivity;
import com.cyvirix.substruct.etc.ErrorService;
import com.cyvirix.substruct.util.AndroidUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PushDetailsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    public static final String TAG = PushDetailsFragment.class.getSimpleName();
    public static final String ARG_PUSH_URI = "push_uri";

    private Push mPush;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view event is tracked only on first creation, so recreating the fragment after a
        // configuration change is not counted again.
        if (savedInstanceState == null) {
            Analytics.track("view_push");
        }
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_push_details, container, false);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // initLoader with id 0 reuses a loader that already exists, so each resume reconnects to
        // it instead of reloading. The arguments bundle reaches onCreateLoader as args and
        // supplies push_uri.
        getLoaderManager().initLoader(0, getArguments(), this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (mPush != null) {
            inflater.inflate(R.menu.fragment_push_details, menu);

            // A file push with no local file URI has no stream to attach, so the share item is
            // removed and the other items stay.
            if (mPush instanceof FilePush && ((FilePush) mPush).getFileUri() == null) {
                menu.removeItem(R.id.menu_share);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        final LaunchActivity activity = (LaunchActivity) getActivity();
        // The argument must be a URI ending in the numeric push id, because parseId reads the id
        // from its last path segment. The delete and restore actions both use that id.
        final Uri pushUri = (Uri) getArguments().getParcelable("push_uri");
        final long pushId = ContentUris.parseId(pushUri);
        switch (item.getItemId()) {
            case R.id.menu_share:
                Analytics.track("share_push");

                try {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    if (mPush instanceof NotePush) {
                        NotePush push = (NotePush) mPush;
                        share.setType("text/plain");
                        share.putExtra(Intent.EXTRA_SUBJECT, push.title);
                        share.putExtra(Intent.EXTRA_TEXT, push.body);
                    } else if (mPush instanceof AddressPush) {
                        AddressPush push = (AddressPush) mPush;
                        share.setType("text/plain");
                        share.putExtra(Intent.EXTRA_SUBJECT, push.title);
                        share.putExtra(Intent.EXTRA_TEXT, push.address);
                    } else if (mPush instanceof LinkPush) {
                        LinkPush push = (LinkPush) mPush;
                        share.setType("text/plain");
                        share.putExtra(Intent.EXTRA_SUBJECT, push.title);
                        share.putExtra(Intent.EXTRA_TEXT, push.url);
                    } else if (mPush instanceof ListPush) {
                        ListPush push = (ListPush) mPush;
                        StringBuilder builder = new StringBuilder();
                        // Each item's text is followed by a newline, so items "a" and "b" are
                        // shared as "a\nb\n".
                        final int n = push.items.size();
                        for (int i = 0; i < n; i++) {
                            builder.append(push.items.get(i).text + "\n");
                        }
                        share.setType("text/plain");
                        share.putExtra(Intent.EXTRA_SUBJECT, push.title);
                        share.putExtra(Intent.EXTRA_TEXT, builder.toString());
                    } else if (mPush instanceof FilePush) {
                        FilePush push = (FilePush) mPush;
                        share.setType(push.fileType);
                        share.putExtra(Intent.EXTRA_STREAM, push.getFileUri());
                        // The remote file_url travels with the local stream, so the receiver gets
                        // both.
                        share.putExtra("file_url", push.fileUrl);
                    } else {
                        // This throw is caught just below, like any failure while building or
                        // launching the chooser. Those failures are reported and the method still
                        // returns true.
                        throw new UnsupportedOperationException("Unable to share push " + mPush);
                    }
                    startActivity(Intent.createChooser(share, getString(R.string.label_share_with)));
                } catch (Exception e) {
                    ErrorService.reportError(e);
                }
                result = true;
                break;

            case R.id.menu_delete:
                Analytics.track("delete_push");

                Intent markForDeletion = new Intent(activity, MarkForDeletionService.class);
                markForDeletion.putExtra("push_id", pushId);
                // The service is started before leaving the screen, so marking the push for
                // deletion goes on after this fragment is gone.
                activity.startService(markForDeletion);
                activity.onBackPressed();
                break;

            case R.id.menu_restore_notification:
                Analytics.track("restore_notification");
                restoreNotification(pushId);
                break;

            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * Used by the restore menu item and by the download button in alertFileMissing. Both send the
     * push id to NotificationService.
     */
    private void restoreNotification(long pushId) {
        final Activity activity = getActivity();
        Intent restoreNotification = new Intent(activity, NotificationService.class);
        restoreNotification.putExtra("push_id", pushId);
        activity.startService(restoreNotification);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        final Uri pushUri = (Uri) args.getParcelable("push_uri");
        return new PushLoader(getActivity(), pushUri);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        final BaseActivity activity = (BaseActivity) getActivity();
        // An empty cursor means no row matched the URI. Going back and showing the toast are
        // posted to the activity's handler, so they run after this loader callback returns rather
        // than inside it.
        if (!cursor.moveToFirst()) {
            activity.handler.post(new Runnable() {
                @Override
                public void run() {
                    activity.onBackPressed();
                    Toast.makeText(activity, R.string.toast_error_loading_push, Toast.LENGTH_LONG).show();
                }
            });
        } else {
            try {
                mPush = Push.load(cursor);
            } catch (Exception e) {
                // A row that Push.load cannot parse is rethrown unchecked and is not reported
                // here.
                throw new RuntimeException("Unable to load push from cursor", e);
            }

            final LayoutInflater inflater = LayoutInflater.from(activity);
            // The stub goes into the activity's container view, not into this fragment's root.
            // Clearing it first stops a later reload from stacking a second stub on top.
            final ViewGroup container = (ViewGroup) activity.findViewById(R.id.container);
            container.removeAllViews();

            View details;
            if (mPush instanceof NotePush) {
                // With attachToRoot true, inflate returns the container itself, so findViewById
                // inside showDetails and the display methods searches the whole container.
                details = inflater.inflate(R.layout.stub_note, container, true);
            } else if (mPush instanceof AddressPush) {
                details = inflater.inflate(R.layout.stub_address, container, true);
            } else if (mPush instanceof LinkPush) {
                details = inflater.inflate(R.layout.stub_link, container, true);
            } else if (mPush instanceof ListPush) {
                details = inflater.inflate(R.layout.stub_list, container, true);
            } else if (mPush instanceof FilePush) {
                details = inflater.inflate(R.layout.stub_file, container, true);
            } else {
                throw new UnsupportedOperationException("Unable to display push details for push " + mPush);
            }
            showDetails(details);
            // Rebuilds the menu now that mPush is set, so onCreateOptionsMenu can add items and
            // remove share when needed.
            activity.invalidateOptionsMenu();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    private void showDetails(View details) {
        // modifiedMillis is formatted with the locale's medium date and time formats, and the two
        // parts are joined as "date @ time".
        final String modifiedDate = DateFormat.getMediumDateFormat(details.getContext()).format(mPush.modifiedMillis);
        final String modifiedTime = DateFormat.getTimeFormat(details.getContext()).format(mPush.modifiedMillis);
        final TextView date = (TextView) details.findViewById(R.id.date);
        date.setText(modifiedDate + " @ " + modifiedTime);

        String senderLabel;
        // sender_root is made visible only when a normalized sender email exists. Otherwise its
        // visibility is left as the layout sets it.
        if (TextUtils.isEmpty(mPush.senderEmailNormalized)) {
            senderLabel = "";
        } else {
            senderLabel = String.format(getString(R.string.label_sender), mPush.senderEmailNormalized);
        }
        if (!TextUtils.isEmpty(senderLabel)) {
            details.findViewById(R.id.sender_root).setVisibility(View.VISIBLE);
            final TextView from = (TextView) details.findViewById(R.id.from);
            from.setText(senderLabel);
        }

        if (mPush instanceof NotePush) {
            displayNote((NotePush) mPush, details);
        } else if (mPush instanceof AddressPush) {
            displayAddress((AddressPush) mPush, details);
        } else if (mPush instanceof LinkPush) {
            displayLink((LinkPush) mPush, details);
        } else if (mPush instanceof ListPush) {
            displayList((ListPush) mPush, details);
        } else if (mPush instanceof FilePush) {
            displayFile((FilePush) mPush, details);
        } else {
            throw new UnsupportedOperationException("Somehow got here for push " + mPush);
        }
    }

    private void displayNote(NotePush push, View details) {
        final TextView title = (TextView) details.findViewById(R.id.title);
        final TextView body = (TextView) details.findViewById(R.id.body);

        title.setText(push.title);
        body.setText(push.body);
        // Links found in the note body are drawn in the app's dark green.
        body.setLinkTextColor(details.getContext().getResources().getColor(R.color.dark_green));
    }

    private void displayLink(final LinkPush push, View details) {
        final TextView title = (TextView) details.findViewById(R.id.title);
        final TextView body = (TextView) details.findViewById(R.id.body);

        title.setText(push.title);
        body.setText(push.url);

        details.findViewById(R.id.link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri;
                if (push.url.startsWith("http://") || push.url.startsWith("https://")) {
                    uri = Uri.parse(push.url);
                } else {
                    uri = Uri.parse("http://" + push.url);
                }
                Intent openBrowser = new Intent(Intent.ACTION_VIEW, uri);
                openBrowser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(openBrowser);
            }
        });
    }

    private void displayAddress(final AddressPush push, View details) {
        final TextView title = (TextView) details.findViewById(R.id.title);
        final TextView body = (TextView) details.findViewById(R.id.body);

        title.setText(push.title);
        body.setText(push.address);

        details.findViewById(R.id.address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String address = push.address;
                    // Line breaks become spaces, and then the text is URL-encoded for the geo
                    // query. For example, "A\nB" becomes "A B" and then "A+B", giving
                    // "geo:0,0?q=A+B".
                    address = address.replace("\r\n", " ").replace("\r", " ").replace("\n", " ");
                    address = URLEncoder.encode(address, "utf-8");

                    Intent loadMap = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + address));
                    loadMap.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(loadMap);
                } catch (ActivityNotFoundException e) {
                    ErrorService.reportError(e);
                } catch (UnsupportedEncodingException e) {
                    ErrorService.reportError(e);
                }
            }
        });
    }

    private void displayList(final ListPush push, View details) {
        final Activity activity = getActivity();
        final LayoutInflater inflater = LayoutInflater.from(activity);
        // The push URI is sent as the intent data, so MarkListItemCheckedService knows which list
        // the changed item belongs to.
        final Uri pushUri = (Uri) getArguments().getParcelable("push_uri");

        final TextView title = (TextView) details.findViewById(R.id.title);
        title.setText(push.title);

        final ViewGroup list = (ViewGroup) details.findViewById(R.id.list);
        // Rows are rebuilt from push.items on every load, so old rows are removed first.
        list.removeAllViews();
        final int n = push.items.size();
        for (int i = 0; i < n; i++) {
            // A final copy of the loop index is needed so each listener reports its own item's
            // position in push.items.
            final int index = i;
            final ListPush.ListItem item = push.items.get(i);
            final View row = inflater.inflate(R.layout.row_checkbox, list, false);
            final CheckBox checkbox = (CheckBox) row.findViewById(R.id.item);
            checkbox.setText(item.text);
            checkbox.setLinkTextColor(activity.getResources().getColor(R.color.dark_green));

            // The saved checked state and the strikethrough are applied before the listener is
            // attached, so restoring them does not start the service.
            if (item.checked) {
                checkbox.setChecked(true);
                checkbox.setPaintFlags(checkbox.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }

            checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The strikethrough is added or removed as a paint-flag bit, which leaves the
                    // other paint flags unchanged.
                    if (isChecked) {
                        checkbox.setPaintFlags(checkbox.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    } else {
                        checkbox.setPaintFlags(checkbox.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    }

                    final Intent markChecked = new Intent(activity, MarkListItemCheckedService.class);
                    markChecked.setData(pushUri);
                    // The action carries the new state. Together with item_index and the active
                    // account's name, it tells the service which item to change and under which
                    // account.
                    markChecked.setAction(isChecked ? "com.cyvirix.android.pushes.action.CHECK" : "com.cyvirix.android.pushes.action.UNCHECK");
                    markChecked.putExtra("item_index", index);
                    markChecked.putExtra("authAccount", AccountsUtils.getActiveAccount().name);
                    activity.startService(markChecked);
                }
            });
            list.addView(row);
        }
    }

    private void displayFile(final FilePush push, final View details) {
        final TextView title = (TextView) details.findViewById(R.id.title);
        title.setText(push.fileName);

        details.findViewById(R.id.file).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri fileUri = push.getFileUri();
                // When no local copy exists, the user is offered the missing-file dialog instead
                // of a viewer.
                if (fileUri != null) {
                    Intent viewFile = new Intent(Intent.ACTION_VIEW);
                    viewFile.setDataAndType(fileUri, push.fileType);
                    viewFile.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(viewFile);
                    } catch (ActivityNotFoundException e) {
                        // If no installed app handles this MIME type, a toast is shown instead of
                        // letting the exception escape.
                        Toast.makeText(details.getContext(), R.string.toast_cannot_open_file, Toast.LENGTH_LONG).show();
                    }
                } else {
                    // The push id comes from the same ARG_PUSH_URI argument that the loader used.
                    alertFileMissing(ContentUris.parseId((Uri) getArguments().getParcelable(ARG_PUSH_URI)));
                }
            }
        });
    }

    private void alertFileMissing(final long pushId) {
        final BaseActivity activity = (BaseActivity) getActivity();
        final Spannable title = new SpannableString(getString(R.string.label_file_not_found));
        // The span covers the whole title, from 0 to its length, so the entire title is dark
        // green.
        title.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.dark_green)), 0, title.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(R.string.desc_file_not_found)
                .setPositiveButton(R.string.label_download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Sends the push id to NotificationService, the same request that the
                        // restore-notification menu item makes.
                        restoreNotification(pushId);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // The dialog is tinted with the app's dark green before it is shown.
        AndroidUtils.tintDialog(activity, dialog, activity.getResources().getColor(R.color.dark_green));
        dialog.show();
    }
}
