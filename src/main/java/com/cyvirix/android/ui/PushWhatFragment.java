/*
 * Push type picker shown before a push is composed: it builds five rows from row_account, each
 * with a label and a navy type icon, and places a divider after every row. The note, link and list
 * rows pass the chosen PushType to PushActivity.onPushTypeSelected. The picture and file rows
 * instead open a system chooser, and the chosen content comes back to the activity's
 * onActivityResult under the request code used.
 */
package com.cyvirix.android.ui;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvirix.android.R;
import com.cyvirix.android.models.pushes.PushType;

public class PushWhatFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires a PushActivity host. The title is set every time this view is created,
        // so returning to this step restores it.
        final PushActivity activity = (PushActivity) getActivity();
        activity.setTitle(R.string.activity_label_push_what);

        final ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_push_what, container, false);

        final ViewGroup views = (ViewGroup) root.findViewById(R.id.views);

        // Each row needs its own inflation, because a view can have only one parent. row_account's
        // root must be a TextView for these casts to succeed.
        final TextView pushNote = (TextView) inflater.inflate(R.layout.row_account, views, false);
        final TextView pushLink = (TextView) inflater.inflate(R.layout.row_account, views, false);
        final TextView pushList = (TextView) inflater.inflate(R.layout.row_account, views, false);
        final TextView pushPicture = (TextView) inflater.inflate(R.layout.row_account, views, false);
        final TextView pushFile = (TextView) inflater.inflate(R.layout.row_account, views, false);

        pushNote.setText(R.string.label_note);
        // The same dimension sets the gap between icon and label on all five rows.
        pushNote.setCompoundDrawablePadding(activity.getResources().getDimensionPixelOffset(R.dimen.push_details_colorbar_padding));
        pushNote.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.type_note_navy), null, null, null);

        pushLink.setText(R.string.label_link);
        pushLink.setCompoundDrawablePadding(activity.getResources().getDimensionPixelOffset(R.dimen.push_details_colorbar_padding));
        pushLink.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.type_link_navy), null, null, null);

        pushList.setText(R.string.label_list);
        pushList.setCompoundDrawablePadding(activity.getResources().getDimensionPixelOffset(R.dimen.push_details_colorbar_padding));
        pushList.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.type_list_navy), null, null, null);

        pushPicture.setText(R.string.label_picture);
        pushPicture.setCompoundDrawablePadding(activity.getResources().getDimensionPixelOffset(R.dimen.push_details_colorbar_padding));
        pushPicture.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.type_picture_navy), null, null, null);

        pushFile.setText(R.string.label_file);
        pushFile.setCompoundDrawablePadding(activity.getResources().getDimensionPixelOffset(R.dimen.push_details_colorbar_padding));
        pushFile.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.type_file_navy), null, null, null);

        pushNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These three types need no external content, so the activity is told directly
                // which one was chosen.
                activity.onPushTypeSelected(PushType.NOTE);
            }
        });
        pushLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onPushTypeSelected(PushType.LINK);
            }
        });
        pushList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onPushTypeSelected(PushType.LIST);
            }
        });
        pushPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent galleryIntent = new Intent(Intent.ACTION_PICK);
                galleryIntent.setType("image/*");
                Intent chooser = Intent.createChooser(galleryIntent, activity.getString(R.string.label_select_picture_from));
                activity.startActivityForResult(chooser, 38238);
            }
        });

        pushFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent filepickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
                filepickerIntent.setType("*/*");
                filepickerIntent.addCategory(Intent.CATEGORY_OPENABLE);
                Intent chooser = Intent.createChooser(filepickerIntent, activity.getString(R.string.label_select_file_from));
                activity.startActivityForResult(chooser, 38239);
            }
        });

        // The order of these addView calls is the order on screen. A divider follows every row,
        // the last one included.
        views.addView(pushNote);
        views.addView(inflater.inflate(R.layout.row_divider, views, false));
        views.addView(pushLink);
        views.addView(inflater.inflate(R.layout.row_divider, views, false));
        views.addView(pushList);
        views.addView(inflater.inflate(R.layout.row_divider, views, false));
        views.addView(pushPicture);
        views.addView(inflater.inflate(R.layout.row_divider, views, false));
        views.addView(pushFile);
        views.addView(inflater.inflate(R.layout.row_divider, views, false));

        return root;
    }
}
