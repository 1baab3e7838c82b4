/*
 * Turns string resource ids into a spinner adapter. The constructor resolves each id to its text,
 * in order. The closed spinner and the dropdown inflate different layouts, each reused when a
 * recycled view is passed in, and the item text always goes into R.id.text.
 */
package com.cyvirix.substruct.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyvirix.android.R;
import com.cyvirix.substruct.app.BaseActivity;

public class MenuSpinnerAdapter extends ArrayAdapter<String> {
    private final BaseActivity activity;

    public MenuSpinnerAdapter(BaseActivity activity, int... groups) {
        // loadStrings is static because it must run inside the super call; it gives one entry per
        // id, and passing no ids gives an empty spinner.
        super(activity, 2130903067, loadStrings(activity, groups));
        this.activity = activity;
    }

    private static String[] loadStrings(Context context, int[] groups) {
        String[] strings = new String[groups.length];
        for (int i = 0; i < groups.length; i++) {
            strings[i] = context.getString(groups[i]);
        }
        return strings;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view already holds the right layout, so a new view is inflated only when none
        // is given.
        if (convertView == null) {
            // Passing parent with attachToRoot false applies its layout params while leaving the
            // adding of the view to the spinner.
            convertView = LayoutInflater.from(activity).inflate(2130903068, parent, false);
        }

        ((TextView)ButterKnife.findById(convertView, R.id.text)).setText(getItem(position));
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(2130903067, parent, false);
        }

        ((TextView)ButterKnife.findById(convertView, R.id.text)).setText(getItem(position));
        return convertView;
    }
}
