/*
 * Lets the user edit a Tasker push action, prefilling title, body and target stream from the
 * hosting activity's intent extras. A spinner lists an "all of my devices" entry, then cached
 * devices, then chats, and each selection updates the target fields. The list is rebuilt on every
 * resume and sync event, and the stored target is reselected. saveConfiguration writes the choices
 * back into a bundle and returns a readable summary; it casts the host to EditActivity, while view
 * creation casts it to TaskerActivity.
 */
package com.cyvirix.android.tasker.action;

import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvirix.android.R;
import com.cyvirix.android.auth.User;
import com.cyvirix.android.models.pushes.PushType;
import com.cyvirix.android.models.streams.AllOfMyDevices;
import com.cyvirix.android.models.streams.Chat;
import com.cyvirix.android.models.streams.Device;
import com.cyvirix.android.models.streams.Stream;
import com.cyvirix.android.sync.StreamCache;
import com.cyvirix.android.etc.SyncReceiver;
import com.cyvirix.android.tasker.TaskerActivity;
import plugin.PluginHelper;
import base.BaseFragment;
import com.cyvirix.substruct.util.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public class ConfigurationFragment extends BaseFragment {
	/**
	 * Iden of the chosen stream; starts from the intent extra and is replaced on each spinner
	 * selection.
	 */
	String targetIden;
	/**
	 * Email of the chat partner when the target is a Chat, otherwise null.
	 */
	String targetEmail;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_tasker_action_configuration, container, false);

		final TaskerActivity activity = (TaskerActivity) getActivity();
		// The intent must carry extras, since the reads below dereference this bundle directly.
		final Bundle bundle = activity.getIntent().getExtras();
		targetIden = bundle.getString("com.cyvirix.android.tasker.TARGET_IDEN");
		targetEmail = bundle.getString("com.cyvirix.android.tasker.TARGET_EMAIL");

		final TextView titleView = (TextView) rootView.findViewById(R.id.push_title);
		final TextView bodyView = (TextView) rootView.findViewById(R.id.push_body);
		titleView.setText(bundle.getString("com.cyvirix.android.tasker.TITLE"));
		bodyView.setText(bundle.getString("com.cyvirix.android.tasker.BODY"));

		final TaskerStreamsAdapter adapter = new TaskerStreamsAdapter(activity);
		final Spinner spinner = (Spinner) rootView.findViewById(R.id.spinner_streams);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Stream stream = adapter.getStream(position);
				targetIden = stream.getIden();

				if (stream instanceof Chat) {
					targetEmail = ((Chat) stream).with.email;
				} else {
					targetEmail = null;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs after the view exists, so the spinner lookup by id succeeds, and picks up streams
		// cached while the fragment was paused.
		refreshStreams();
	}

	private void refreshStreams() {
		TaskerActivity activity = (TaskerActivity) getActivity();
		List<Device> devices = StreamCache.findStreams(Device.class);
		List<Chat> chats = StreamCache.findStreams(Chat.class);
		Spinner spinner = (Spinner) activity.findViewById(R.id.spinner_streams);
		TaskerStreamsAdapter adapter = (TaskerStreamsAdapter) spinner.getAdapter();
		List<Stream> streams = new ArrayList<Stream>();
		// The fixed entry always sits at position 0, before all devices and then all chats.
		streams.add(new AllOfMyDevices());
		streams.addAll(devices);
		streams.addAll(chats);
		adapter.setStreams(streams);

		if (!Strings.isEmpty(targetIden)) {
			// The loop has no break, so if several streams share the iden, the last match is the
			// one selected.
			for (int i = 0; i < adapter.getCount(); i++) {
				if (adapter.getStream(i).getIden().equals(targetIden)) {
					spinner.setSelection(i);
				}
			}
		}
	}

	protected final String saveConfiguration(Bundle bundle) {
		final EditActivity activity = (EditActivity) getActivity();
		final String title = ((TextView) activity.findViewById(R.id.push_title)).getText().toString();
		final String body = ((TextView) activity.findViewById(R.id.push_body)).getText().toString();
		final IntentTextSpec textSpec;

		// An empty body gives no link, so the push type becomes NOTE.
		if (Strings.isEmpty(body)) {
			textSpec = new IntentTextSpec(null, body);
		} else {
			// Trailing-URL example: the body "Check this " (11 characters) followed by a
			// 20-character URL gives indexOf 11, and 11 + 20 = 31 equals the body length, so the
			// text becomes "Check this" and the URL becomes the link.
			Matcher matcher = Patterns.WEB_URL.matcher(body);
			if (matcher.matches()) {
				// If the entire body is a valid URI (ie. just a link), then don't add the URI as the text.
				textSpec = new IntentTextSpec(null, body);
			} else if (matcher.find() && body.length() == matcher.group().length() + body.indexOf(matcher.group())) {
				// If the body ends with a URI, then make that a LINK push instead of a NOTE push.
				textSpec = new IntentTextSpec(body.substring(0, body.indexOf(matcher.group())).trim(), matcher.group());
			} else {
				textSpec = new IntentTextSpec(body, null);
			}
		}

		// The type depends only on whether a link was extracted; the bundle still stores the raw
		// body, not the split text.
		final PushType pushType = Strings.isEmpty(textSpec.link) ? PushType.NOTE : PushType.LINK;

		// This account name is what PluginBundle.isValid later requires to be non-empty.
		bundle.putString("com.cyvirix.android.tasker.ACCOUNT_NAME", User.getAccount().name);
		bundle.putString("com.cyvirix.android.tasker.TARGET_IDEN", targetIden);
		bundle.putString("com.cyvirix.android.tasker.TARGET_EMAIL", targetEmail);
		bundle.putString("com.cyvirix.android.tasker.PUSH_TYPE", pushType.toString());
		bundle.putString("com.cyvirix.android.tasker.TITLE", title);
		bundle.putString("com.cyvirix.android.tasker.BODY", body);
		PluginHelper.Settings.setLabelKeys(bundle, new String[] { "com.cyvirix.android.tasker.TITLE", "com.cyvirix.android.tasker.BODY" });

		// The summary embeds the push type name, the title and the body verbatim.
		return "Push a " + pushType.toString() + " titled \"" + title + "\" with the message \"" + body + "\".";
	}

	/**
	 * Rebuilds the stream list whenever a SyncEvent reaches this handler, so newly synced streams
	 * appear.
	 */
	public void onEventMainThread(final SyncReceiver.SyncEvent event) {
		refreshStreams();
	}

	/**
	 * Result of splitting the body into plain text and a trailing link; either part may be null.
	 */
	static class IntentTextSpec {
		public final String text;
		public final String link;

		IntentTextSpec(String text, String link) {
			this.text = text;
			this.link = link;
		}
	}
}
