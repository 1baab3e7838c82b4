/*
 * Lets the user pick a file and previews it. A tap on any selector posts a FileUriRequestedEvent
 * carrying the field's mode. setFile, called with the chosen result, stores the URI, type and name
 * and redraws the preview through refreshViews. The mode comes from the first styleable attribute;
 * in share mode it swaps the selector icons and shows the file name. URI, type and name survive
 * configuration changes in a Bundle that wraps the superclass state, and the preview is redrawn
 * after restoring.
 */
package com.cyvirix.android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyvirix.android.R;
import app.sync2.FileCopyTask;
import com.cyvirix.substruct.util.Event;
import com.cyvirix.substruct.util.EventBus;
import com.cyvirix.substruct.util.Strings;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FileSelectionField extends FrameLayout implements View.OnClickListener {
	View previewRoot;
	ImageView previewImage;
	TextView fileNameLabel;
	List<View> fileSelectors;
	List<ImageView> fileSelectorIcons;
	private Uri fileUri;
	private String fileType;
	private String fileName;
	private int mode;

        @SuppressWarnings("ConstantConditions") public FileSelectionField(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.widget_file_selection_field, this);
		ButterKnife.bind(this);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FileSelectionField, 0, 0);
		// Attribute index 0 of the FileSelectionField styleable; when it is unset the mode is 0,
		// which is not MODE_SHARE_FILE.
		mode = a.getInt(0, 0);
		a.recycle();

		if (mode == FileUriRequestedEvent.MODE_SHARE_FILE) {
			ButterKnife.apply(fileSelectorIcons, new ButterKnife.Action<ImageView>() {
				@Override
				public void apply(ImageView view, int index) {
					view.setImageResource(R.drawable.ic_action_share_file);
				}
			});
		}

		// Every selector shares the single onClick handler, so all of them post the same event.
		ButterKnife.apply(fileSelectors, new ButterKnife.Action<View>() {
			@Override
			public void apply(View view, int index) {
                view.setOnClickListener(FileSelectionField.this);
			}
		});
	}

	@Override
	public void onClick(View v) {
		EventBus.post(new FileUriRequestedEvent(mode));
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		bundle.putParcelable(STATE_URI, fileUri);
        bundle.putString(STATE_FILE_TYPE, fileType);
        bundle.putString(STATE_FILE_NAME, fileName);
		bundle.putParcelable(STATE_SUPER_STATE, super.onSaveInstanceState());
		return bundle;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Assumes the state is the Bundle built by onSaveInstanceState; a missing type or name
		// comes back as an empty string rather than null.
		Bundle bundle = (Bundle) state;
		fileUri = bundle.getParcelable(STATE_URI);
		fileType = bundle.getString(STATE_FILE_TYPE, "");
		fileName = bundle.getString(STATE_FILE_NAME, "");
		super.onRestoreInstanceState(bundle.getParcelable(STATE_SUPER_STATE));
		refreshViews();
	}

	public void setFile(Uri uri, String mimeType) {
		fileUri = uri;
		fileType = mimeType;

		// When no MIME type is given, the content resolver is asked for one, and a null answer
		// becomes an empty string so refreshViews can call contains on it.
		if (Strings.isEmpty(fileType)) {
			fileType = Strings.nullToEmpty(getContext().getContentResolver().getType(fileUri));
		}

		fileName = FileCopyTask.getFileName(uri);
		refreshViews();
	}

	private void refreshViews() {
		if (fileUri == null) {
			previewRoot.setVisibility(View.GONE);
		} else {
			previewRoot.setVisibility(View.VISIBLE);
		}

		// Any type containing "image", for example "image/png", fades the preview in from
		// transparent and loads the URI cropped to fit. Other types set the image slot to
		// INVISIBLE, which keeps its space so the layout does not shift.
		if (fileType.contains("image")) {
			previewRoot.setAlpha(0.0F);
			previewRoot.animate().alpha(1.0F).start();
			previewImage.setVisibility(View.VISIBLE);
			Picasso.get().load(fileUri).fit().centerCrop().into(previewImage);
		} else {
			previewImage.setVisibility(View.INVISIBLE);
		}

		// The name label is only touched in share mode; in other modes it keeps whatever state the
		// layout gave it.
		if (mode == FileUriRequestedEvent.MODE_SHARE_FILE) {
			fileNameLabel.setVisibility(View.VISIBLE);
			fileNameLabel.setText(fileName);
		}
	}

	public final Uri getFileUri() {
		return fileUri;
	}

	public final String getFileName() {
		return fileName;
	}

    public final String getFileType() {
		return fileType;
	}

	private final static String STATE_URI = "FileSelectionField.state.URI";
	private final static String STATE_FILE_TYPE = "FileSelectionField.state.FILE_TYPE";
	private final static String STATE_FILE_NAME = "FileSelectionField.state.FILE_NAME";
	private final static String STATE_SUPER_STATE = "FileSelectionField.state.SUPER_STATE";

	public static class FileUriRequestedEvent extends Event {
		public final static int MODE_SHARE_FILE = 1;
		public final int mode;

		public FileUriRequestedEvent(int mode) {
			this.mode = mode;
		}
	}
}
