/*
 * Configures the send-a-push action: it restores any saved title, body and target from the host's
 * BUNDLE extra, then lets the user pick a target from a spinner. The spinner lists the default
 * user, then synced devices, then chats, and is refilled on every resume and every sync event.
 * Selecting a target updates the two target fields, and saveSettings writes them together with the
 * title, body and derived push type into the host bundle. The static splitLink separates a
 * trailing URL from the body text, both here and when FireReceiver later fires the action.
 */
package com.cyvirix.android.tasker.action;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.model.push.Chat;
import app.model.push.Device;
import app.model.push.DefaultUser;
import app.model.push.Push.PushType;
import app.model.push.PushTarget;
import app.sync.SyncCache;
import app.util.AccountUtil;

import com.cyvirix.android.R;
import com.cyvirix.android.etc.SyncReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import plugin.PluginActivity;
import plugin.PluginHelper;

public class ActionConfigFragment extends Fragment {

  /**
   * Set from the restored bundle or from the spinner selection; populateTargets uses it to
   * reselect the matching entry after a refill.
   */
  private String targetIden;
  /**
   * Non-null only while a Chat is selected; FireReceiver treats a non-empty email as meaning a
   * chat target rather than a device.
   */
  private String targetEmail;

  @Override public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

    ViewGroup inflated = (ViewGroup) inflater.inflate(R.layout.tasker_fragment_action_configuration, container, false);

    // The host's BUNDLE extra carries the previously saved configuration when an existing action is edited.
    Bundle bundle = requireActivity().getIntent().getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");

    // A null bundle means a new action, so both target fields stay null and the text views stay
    // empty.
    if (bundle != null) {
      targetIden = bundle.getString("com.cyvirix.android.tasker.TARGET_IDEN");
      targetEmail = bundle.getString("com.cyvirix.android.tasker.TARGET_EMAIL");
      TextView title = (TextView) inflated.findViewById(R.id.title);
      TextView body = (TextView) inflated.findViewById(R.id.body);
      title.setText(bundle.getString("com.cyvirix.android.tasker.TITLE"));
      body.setText(bundle.getString("com.cyvirix.android.tasker.BODY"));
    }

    // The adapter starts empty; it is filled in onResume by populateTargets.
    final TargetSpinnerAdapter adapter = new TargetSpinnerAdapter(requireActivity());
    Spinner to = (Spinner) inflated.findViewById(R.id.to);
    to.setAdapter(adapter);
    to.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        PushTarget target = adapter.getItem(i);
        targetIden = target.getIden();
        // Cleared for non-chat targets so that an email from an earlier chat selection does not
        // stay attached to a device.
        if (target instanceof Chat) {
          targetEmail = ((Chat) target).contact.email;
        } else {
          targetEmail = null;
        }
      }

      @Override public void onNothingSelected(AdapterView<?> adapterView) {
        // NOP
      }
    });

    return inflated;
  }

  @Override public void onResume() {
    super.onResume();

    // Refills on every resume so the list reflects the current sync cache and the saved target is
    // reselected.
    populateTargets();
  }

  /**
   * Finds the title and body through the activity's views and derives the push type from the body.
   * It writes all keys that FireReceiver reads and returns a one-sentence description built from
   * the type, title and body.
   */
  protected String saveSettings(Bundle to) {
    EditActivity activity = (EditActivity) requireActivity();
    String title = ((TextView) activity.findViewById(R.id.title)).getText().toString();
    String body = ((TextView) activity.findViewById(R.id.body)).getText().toString();
    PushType pushType;

    // The type is LINK only when the body is a URL or ends with one. The full body text is still
    // saved unchanged; FireReceiver splits the URL off it.
    if (TextUtils.isEmpty(splitLink(body).body)) {
      pushType = PushType.NOTE;
    } else {
      pushType = PushType.LINK;
    }

    // Bundle data that will be needed for firing later
    final Bundle bundle = to;

    bundle.putString("com.cyvirix.android.tasker.ACCOUNT_NAME", AccountUtil.getAccount().name);
    bundle.putString("com.cyvirix.android.tasker.TARGET_IDEN", targetIden);
    bundle.putString("com.cyvirix.android.tasker.TARGET_EMAIL", targetEmail);
    bundle.putString("com.cyvirix.android.tasker.PUSH_TYPE", pushType.toString());
    bundle.putString("com.cyvirix.android.tasker.TITLE", title);
    bundle.putString("com.cyvirix.android.tasker.BODY", body);

    // Marks the title and body as label keys through PluginHelper.
    PluginHelper.Settings.setLabelKeys(bundle, new String[] {"com.cyvirix.android.tasker.TITLE", "com.cyvirix.android.tasker.BODY"});

    // Generate blurb
    String blurb = "Push a " + pushType.toString() + " titled \"" + title + "\" with the message \"" + body + "\".";

    // Return
    return blurb;
  }

  /**
   * Builds the list in a fixed order, with DefaultUser at position 0, then devices, then chats,
   * from copies of the sync cache. It then selects the entry whose iden equals targetIden. The
   * loop does not break, so if several entries share that iden, the last one is selected.
   */
  private void populateTargets() {
    PluginActivity activity = (PluginActivity) requireActivity();
    List<Device> devices = SyncCache.devices.copyAll();
    List<Chat> chats = SyncCache.chats.copyAll();

    Spinner spinner = (Spinner) activity.findViewById(R.id.to);
    TargetSpinnerAdapter adapter = (TargetSpinnerAdapter) spinner.getAdapter();

    ArrayList<PushTarget> targets = new ArrayList<>();

    targets.add(DefaultUser.INSTANCE);
    targets.addAll(devices);
    targets.addAll(chats);

    adapter.setTargets(targets);

    if (!TextUtils.isEmpty(targetIden)) {
      for (int i = 0; i < adapter.getCount(); i++) {
        if (adapter.getItem(i).getIden().equals(targetIden)) spinner.setSelection(i);
      }
    }
  }

  /**
   * Rebuilds the target list when a sync event arrives, so newly synced devices and chats appear
   * without reopening the screen.
   */
  public void onEventMainThread(SyncReceiver.SyncEvent event) {
    populateTargets();
  }

  /**
   * Returns (null, message) when the message is empty or is a URL as a whole, and (text before the
   * URL, trimmed; the URL) when the message ends with a URL. Otherwise it returns (message, null).
   * Example: "hi " followed by a 10-character URL gives startIndex 3 and length 13 = 10 + 3, so
   * the result is ("hi", URL).
   */
  static ParsedMessage splitLink(String message) {
    if (TextUtils.isEmpty(message)) return new ParsedMessage(null, message);
    Matcher matcher = Patterns.WEB_URL.matcher(message);
    boolean messageIsLink = matcher.matches();
    if (messageIsLink) return new ParsedMessage(null, message);

    if (matcher.find()) {
      String link = matcher.group();
      int startIndex = message.indexOf(link);

      // The URL is split off only when it runs to the very end of the message; a URL in the middle
      // leaves the text whole.
      if (message.length() == link.length() + startIndex) {
        return new ParsedMessage(message.substring(0, startIndex).trim(), link);
      }
    }

    return new ParsedMessage(message, null);
  }

  /**
   * The names do not match the contents: title holds the text before the link and body holds the
   * link itself, and FireReceiver reads them that way.
   */
  static class ParsedMessage {
    public final String title;
    public final String body;

    ParsedMessage(String title, String body) {
      this.title = title;
      this.body = body;
    }
  }
}
