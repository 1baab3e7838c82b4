/*
 * Builds the configuration screen for a Tasker event: three spinners (push type, source, follow-up
 * action) and a text filter field, prefilled from the extras of the hosting EditActivity's intent.
 * Each spinner shows its items through an adapter with a separate drop-down row layout. The push
 * type is restored by matching its stored string against the list. Source and action are restored
 * directly as list positions, so the order of their arrays defines what each stored number means.
 */
package com.cyvirix.android.tasker.event;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvirix.android.R;
import com.cyvirix.android.models.pushes.PushType;
import base.BaseFragment;
import com.cyvirix.substruct.util.Strings;

import java.util.Arrays;

public class ConfigurationFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        ViewGroup fragment = (ViewGroup)inflater.inflate(R.layout.tasker_event_configuration, container, false);

        final EditActivity activity = (EditActivity)getActivity();

        // Push types are kept as their toString form so that the stored PUSH_TYPE string can be
        // matched against this array with indexOf.
        final String[] pushTypes = new String[] { PushType.NOTE.toString(), PushType.LINK.toString(), PushType.FILE.toString() };
        final Spinner pushTypeSpinner = (Spinner)fragment.findViewById(R.id.tasker_push_type);
        // The closed spinner uses the plain item layout, while this override gives the open list
        // its own row layout with the selected indicator hidden.
        ArrayAdapter<String> pushTypeSpinnerAdapter = new ArrayAdapter<String>(activity, R.layout.tasker_event_layout_spinner_item, pushTypes) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // A row handed back by the spinner is reused, and only its text is replaced.
                if (convertView == null)
                    convertView = inflater.inflate(R.layout.tasker_event_layout_spinner_dropdown_item, parent, false);
                ((TextView)convertView.findViewById(android.R.id.text1)).setText(getItem(position));
                convertView.findViewById(R.id.tasker_selected_indicator).setVisibility(View.GONE);
                return convertView;
            }
        };
        pushTypeSpinner.setAdapter(pushTypeSpinnerAdapter);

        // The position in this array is the stored SOURCE value: 0 is this device, 1 other
        // devices, 2 anywhere.
        final String[] sources = new String[] { getString(R.string.this_device), getString(R.string.other_devices), getString(R.string.anywhere) };
        Spinner sourceSpinner = (Spinner)fragment.findViewById(R.id.tasker_source);
        ArrayAdapter<String> sourceSpinnerAdapter = new ArrayAdapter<String>(activity, R.layout.tasker_event_layout_spinner_item, sources) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                if (convertView == null)
                    convertView = inflater.inflate(R.layout.tasker_event_layout_spinner_dropdown_item, parent, false);
                ((TextView)convertView.findViewById(android.R.id.text1)).setText(getItem(position));
                convertView.findViewById(R.id.tasker_selected_indicator).setVisibility(View.GONE);
                return convertView;
            }
        };
        sourceSpinner.setAdapter(sourceSpinnerAdapter);

        final EditText textFilterField = (EditText)fragment.findViewById(R.id.tasker_text_filter);

        // The position in this array is the stored THEN value: 0 start task, 1 end other task, 2
        // stop.
        final String[] thens = new String[] { getString(R.string.start_task), getString(R.string.end_other_task), getString(R.string.stop) };
        Spinner thenSpinner = (Spinner)fragment.findViewById(R.id.tasker_then);
        ArrayAdapter<String> thenSpinnerAdapter = new ArrayAdapter<String>(activity, R.layout.tasker_event_layout_spinner_item, thens) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                if (convertView == null)
                    convertView = inflater.inflate(R.layout.tasker_event_layout_spinner_dropdown_item, parent, false);
                ((TextView)convertView.findViewById(android.R.id.text1)).setText(getItem(position));
                convertView.findViewById(R.id.tasker_selected_indicator).setVisibility(View.GONE);
                return convertView;
            }
        };
        thenSpinner.setAdapter(thenSpinnerAdapter);

        Bundle bundle = activity.getIntent().getExtras();
        String pushType = bundle.getString("com.cyvirix.android.tasker.PUSH_TYPE");
        String textFilter = bundle.getString("com.cyvirix.android.tasker.TEXT_FILTER");
        // getInt yields 0 when the key is absent, so a fresh configuration selects the first entry
        // of both the source and action spinners.
        int source = bundle.getInt("com.cyvirix.android.tasker.SOURCE");
        int then = bundle.getInt("com.cyvirix.android.tasker.THEN");

        // A missing or empty push type leaves the spinner at its default first item.
        if (!Strings.isEmpty(pushType)) {
            // For example, a stored string equal to PushType.LINK.toString() sits at index 1 and
            // selects the second item.
            pushTypeSpinner.setSelection(Arrays.asList(pushTypes).indexOf(pushType));
        }
        textFilterField.setText(textFilter);
        sourceSpinner.setSelection(source);
        thenSpinner.setSelection(then);

        return fragment;
    }

}
