/*
 * Shows one tappable action line for a push: bind fills it for links that have a URL and for files
 * that have no image, and clear hides it and drops its listeners. bind never hides the view, so a
 * reused view needs clear before bind. Otherwise a push of another kind would keep the previous
 * push's text and handlers.
 */
package com.cyvirix.android.ui.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyvirix.android.R;
import com.cyvirix.android.etc.ApproveDownloadService;
import com.cyvirix.android.etc.CopyService;
import com.cyvirix.android.models.pushes.Push;
import com.cyvirix.android.models.pushes.PushType;
import com.cyvirix.android.util.CyvirixDialog;
import com.cyvirix.substruct.app.BaseActivity;
import com.cyvirix.substruct.services.ToastService;
import com.cyvirix.substruct.util.KV;
import com.cyvirix.substruct.util.Strings;

public class PushActionView extends LinearLayout {
	protected TextView clickable;

	public PushActionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		inflate(context, R.layout.widget_push_action, this);
		ButterKnife.bind(this);
	}

	public final void bind(final Push push, final BaseActivity activity) {
		if (push.type == PushType.LINK) {
			if (! Strings.isEmpty(push.url)) {
				setVisibility(View.VISIBLE);
				clickable.setText(push.url);
				clickable.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// If no installed app can handle the open intent, a toast naming the
							// URL is shown instead.
							activity.startActivity(push.getOpenIntent());
						} catch (ActivityNotFoundException e) {
							ToastService.showFormatted(R.string.error_no_app_installed, push.url);
						}
					}
				});
				clickable.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// A long press opens a one-item menu; item 0, the only one, passes the URL
						// to CopyService as EXTRA_TEXT.
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.select_dialog_item);
						adapter.add(activity.getString(R.string.action_copy_to_clipboard));
						new CyvirixDialog(activity).setAdapter(adapter, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == 0) {
									Intent intent = new Intent(activity, CopyService.class);
									intent.putExtra(Intent.EXTRA_TEXT, push.url);
									activity.startService(intent);
								}
							}
						}).show();
						// Returning true consumes the long press, so no click fires after it.
						return true;
					}
				});
			}
		} else if (push.type == PushType.FILE && Strings.isEmpty(push.imageUrl)) {
			// File pushes with an image URL are skipped, so only image-less file pushes get the
			// file-name action.
			setVisibility(View.VISIBLE);
			clickable.setText(push.fileName);
			clickable.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = push.getChooserIntent();
					// A null chooser intent leads to a confirmation dialog. The approval is stored
					// and ApproveDownloadService is started for the push's URI only after the
					// positive button is pressed.
					if (intent != null) {
						try {
							activity.startActivity(intent);
						} catch (ActivityNotFoundException e) {
							ToastService.showFormatted(R.string.error_no_app_installed, push.fileName);
						}
					} else {
						new CyvirixDialog(activity)
							.setTitle(R.string.pretext_dangerous)
							.setMessage(R.string.dlg_confirm_dangerous_file)
							.setPositiveButton(R.string.action_view_file, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Remember the user's approval for this push's file
									KV.putBoolean("approved_" + push.iden, true);
									activity.startService(new Intent(activity, ApproveDownloadService.class).setData(push.getUri()));
								}
							})
							.setNegativeButton(android.R.string.cancel, null)
							.show();
					}
				}
			});
		}
	}

	/**
	 * Resets the view to the hidden, empty, listener-free state that bind expects to start from.
	 */
	public final void clear() {
		setVisibility(View.GONE);
		clickable.setText("");
		clickable.setOnClickListener(null);
		clickable.setOnLongClickListener(null);
	}
}
