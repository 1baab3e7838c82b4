/*
 * Edits the push-received event: a push type, an optional text filter, a source (myself, friend,
 * anyone) and a follow-up action (leave, dismiss, delete). saveAndDescribe stores the type as its
 * enum string and the two other choices as spinner positions. onCreateView restores those choices
 * from the same keys, and QueryReceiver reads them to match pushes.
 */
package com.cyvirix.android.tasker.event;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.model.push.Push.PushType;

import com.cyvirix.android.R;

import java.util.Arrays;

public class EventConfigFragment extends Fragment {

  /**
   * The blurb leaves out the follow-up action. Example: a NOTE type with the filter abc gives the
   * type label, NOTE, the filter label, "abc", the source label and the chosen source name,
   * followed by a period.
   */
  protected String saveAndDescribe(Bundle toBundle) {
    EditActivity activity = (EditActivity) requireActivity();
    String pushType = ((Spinner) activity.findViewById(R.id.push_type)).getSelectedItem().toString();
    String textFilter = ((EditText) activity.findViewById(R.id.text_filter)).getText().toString();
    Spinner sourceSpinner = ((Spinner) activity.findViewById(R.id.source));
    Spinner thenSpinner = ((Spinner) activity.findViewById(R.id.then));

    // Save data
    toBundle.putString("com.cyvirix.android.tasker.PUSH_TYPE", pushType);
    toBundle.putString("com.cyvirix.android.tasker.TEXT_FILTER", textFilter);
    // Positions rather than labels are saved, so the order of sources and thenItems must stay in
    // step with the numbers QueryReceiver checks.
    toBundle.putInt("com.cyvirix.android.tasker.SOURCE", sourceSpinner.getSelectedItemPosition());
    toBundle.putInt("com.cyvirix.android.tasker.THEN", thenSpinner.getSelectedItemPosition());

    // Build blurb
    String blurb = getString(R.string.label_tasker_push_type) + " " + pushType;
    if (!TextUtils.isEmpty(textFilter)) {
      blurb += " " + getString(R.string.label_tasker_text_filter) + " \"" + textFilter + "\"";
    }

    blurb += " " + getString(R.string.label_tasker_source_filter) + " " + sourceSpinner.getSelectedItem();

    return blurb + ".";
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    ViewGroup inflated =
        (ViewGroup) inflater.inflate(R.layout.tasker_fragment_event_configuration, container, false);

    // The saved string is the enum's toString; QueryReceiver upper-cases it before valueOf, and
    // the restore step looks it up in this same array.
    String[] pushTypes = new String[] {PushType.NOTE.toString(), PushType.LINK.toString(), PushType.FILE.toString()};

    Spinner pushTypeSpinner = ((Spinner) inflated.findViewById(R.id.push_type));
    // The drop-down rows hide the image view because these choices have no thumbnail.
    ArrayAdapter<String> pushTypeAdapter = new ArrayAdapter<String>(requireActivity(), R.layout.tasker_spinner_item, pushTypes) {
      @Override public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
          convertView = inflater.inflate(R.layout.tasker_spinner_dropdown_item, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position));
        convertView.findViewById(R.id.image).setVisibility(View.GONE);
        return convertView;
      }
    };
    pushTypeSpinner.setAdapter(pushTypeAdapter);

    // Index 0 is myself and 1 is friend, matching the SOURCE checks in QueryReceiver; index 2
    // (anyone) applies no direction check.
    String[] sources = new String[] {
        getString(R.string.label_tasker_source_myself),
        getString(R.string.label_tasker_source_friend),
        getString(R.string.label_tasker_source_anyone),
    };

    Spinner sourceSpinner = ((Spinner) inflated.findViewById(R.id.source));
    sourceSpinner.setAdapter(new ArrayAdapter<String>(requireActivity(), R.layout.tasker_spinner_item, sources) {
      @Override public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
          convertView = inflater.inflate(R.layout.tasker_spinner_dropdown_item, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position));
        convertView.findViewById(R.id.image).setVisibility(View.GONE);
        return convertView;
      }
    });

    EditText textFilter = (EditText) inflated.findViewById(R.id.text_filter);

    // Index 1 dismisses notifications and 2 deletes the push in QueryReceiver.applyThenAction; 0
    // does neither.
    String[] thenItems = new String[] {
        getString(R.string.label_tasker_then_leave),
        getString(R.string.label_tasker_then_dismiss),
        getString(R.string.label_tasker_then_delete)
    };
    Spinner thenSpinner = ((Spinner) inflated.findViewById(R.id.then));
    ArrayAdapter<String> thenAdapter = new ArrayAdapter<String>(requireActivity(), R.layout.tasker_spinner_item, thenItems) {
      @Override public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
          convertView = inflater.inflate(R.layout.tasker_spinner_dropdown_item, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position));
        convertView.findViewById(R.id.image).setVisibility(View.GONE);
        return convertView;
      }
    };
    thenSpinner.setAdapter(thenAdapter);

    // Restores a previously saved configuration (the host's BUNDLE extra) from the same keys that saveAndDescribe writes.
    Bundle bundle = requireActivity().getIntent().getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
    if (bundle != null) {
      String pushType = bundle.getString("com.cyvirix.android.tasker.PUSH_TYPE");
      String textFilterValue = bundle.getString("com.cyvirix.android.tasker.TEXT_FILTER");
      // getInt gives 0 when a key is absent, which selects the first entry (myself, leave).
      int source = bundle.getInt("com.cyvirix.android.tasker.SOURCE");
      int then = bundle.getInt("com.cyvirix.android.tasker.THEN");
      if (!TextUtils.isEmpty(pushType)) {
        // Maps the saved type string back to its position in pushTypes.
        pushTypeSpinner.setSelection(Arrays.asList(pushTypes).indexOf(pushType));
      }
      textFilter.setText(textFilterValue);
      sourceSpinner.setSelection(source);
      thenSpinner.setSelection(then);
    }

    return inflated;
  }
}
