/*
 * Lists the FileEntry items of one remote folder for its owning RemoteFilesFragment, whose
 * streamDevice identifies the device. Folders and files get different click listeners. Image files
 * take a thumbnail from the fragment's static cache, keyed by device iden and path, and ask for
 * one on a miss. requestFile posts a FileRequestEvent that opens a new listing. handleFileClick
 * asks for confirmation first. Confirming either asks the fragment to fetch the file or, for a
 * non-pro account over the upload limit, shows a dialog that can lead to the upgrade screen.
 */
package com.cyvirix.android.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.analytics.Analytics;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cyvirix.android.R;

import app.fragments.DialogCallback2;
import app.fragments.ItemClickListener2;
import app.fragments.ParamClickListener;

import java.util.ArrayList;
import java.util.List;

import app.model.push.Device;
import app.model.push.FileEntry;

import app.util.AccountUtil;
import app.util.BaseEvent;
import app.util.Events;
import app.util.ItemViewHolder;

public class RemoteFileAdapter extends RecyclerView.Adapter<ItemViewHolder<SimpleRow>> {
	private final List<FileEntry> files = new ArrayList<>();
	private final RemoteFilesFragment fragment;

	RemoteFileAdapter(RemoteFilesFragment fragment) {
		this.fragment = fragment;
	}

	public FileEntry getFile(int pos) {
		return files.get(pos);
	}

	@Override
	public ItemViewHolder<SimpleRow> onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ItemViewHolder<>((SimpleRow)LayoutInflater.from(parent.getContext()).inflate(R.layout.stub_simple_row, parent, false));
	}

	@Override
	public void onBindViewHolder(ItemViewHolder<SimpleRow> h, int position) {
		FileEntry f = getFile(position);
		h.view.bindPush(f);
		if (f.isDirectory) {
			h.view.setOnClickListener(new ItemClickListener2(this, f));
		} else {
			h.view.setOnClickListener(new ParamClickListener(this, f));
		}
		// Only non-folder entries with an image MIME type get a thumbnail. For files, mimeType is
		// expected to be non-null.
		if (!f.isDirectory && f.mimeType.startsWith("image")) {
			// Example: iden "abc" and path "/a.jpg" give the key "abc_/a.jpg".
			Bitmap thumbnail = RemoteFilesFragment.thumbnailCache.get(fragment.streamDevice.iden + "_" + f.path);
			// A miss asks the fragment for a thumbnail. A cached placeholder, compared by
			// identity, leaves the row's current image as it is.
			if (thumbnail == null) {
				fragment.requestThumbnail(f.path);
			} else if (thumbnail != RemoteFilesFragment.placeholderBitmap) {
				// The tint and padding are removed so the bitmap shows untinted and fills the
				// view.
				h.view.thumbnail.setColorFilter(null);
				h.view.thumbnail.setPadding(0, 0, 0, 0);
				h.view.thumbnail.setImageBitmap(thumbnail);
			}
		}
	}

	/**
	 * The entries are copied into the adapter's own list, and a null argument empties it.
	 */
	void setFiles(List<FileEntry> files) {
		this.files.clear();
		if (files != null) {
			this.files.addAll(files);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return files.size();
	}

	private void requestFile(FileEntry entry, View view) {
		// The entry's path becomes the event's fileId.
		Events.post(new FileRequestEvent(fragment.streamDevice, entry.path));
	}

	public static class FileRequestEvent extends BaseEvent {
		public final Device device;
		public final String fileId;

		FileRequestEvent(Device device, String fileId) {
			this.device = device;
			this.fileId = fileId;
		}
	}

	private void startUpgradeActivity(MaterialDialog dialog, DialogAction action) {
		// FLAG_ACTIVITY_NEW_TASK is added to the intent, and the analytics event is sent only
		// after startActivity returns.
		Intent intent = new Intent("com.cyvirix.android.VIEW_PRO");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		fragment.getActivity().startActivity(intent);
		Analytics.newEvent("go_upgrade").put("source", "remote_file_size_limit").send();
	}

	private void onRequestPromptConfirmed(FileEntry file, MaterialDialog dialog, DialogAction action) {
		// Files above the upload limit can only be requested with a pro account
		if (file.size > AccountUtil.getMaxUploadSize() && !AccountUtil.isPro()) {
			showFileTooLargeDialog();
		} else {
			fragment.requestFile(file.path);
		}
	}

	private void showFileTooLargeDialog() {
		new MaterialDialog.Builder(fragment.getActivity())
				.contentColorRes(R.color.text_primary)
				.content(R.string.desc_file_too_large)
				.positiveText(R.string.label_learn_more)
				.negativeText(R.string.label_cancel)
				.onPositive(new DialogCallback2(this))
				.show();
	}

	private void showRequestPrompt(FileEntry file) {
		// The lambda captures the entry, so confirming acts on the file whose row was tapped.
		new MaterialDialog.Builder(fragment.getActivity())
				.content(fragment.getString(R.string.label_request_file_prompt, file.name))
				.contentColorRes(R.color.text_primary)
				.positiveText(R.string.label_request)
				.negativeText(R.string.label_cancel)
				.onPositive((dialog, action) -> onRequestPromptConfirmed(file, dialog, action))
				.show();
	}

	private void handleFileClick(FileEntry f, View v) {
		showRequestPrompt(f);
	}

	public static void onRequestClick(RemoteFileAdapter a, FileEntry entry, View view) {
		a.requestFile(entry, view);
	}

	public static void onItemClick(RemoteFileAdapter a, FileEntry entry, View view) {
		a.handleFileClick(entry, view);
	}

	public static void onUpgradeClick(RemoteFileAdapter f, MaterialDialog dialog, DialogAction which) {
		f.startUpgradeActivity(dialog, which);
	}
}
