/*
 * Provides a settings row made of a title, an optional description, an optional switch and an
 * optional ribbon, all configured from XML attributes. Callers can later change the description
 * text, set the switch state and listen for toggles.
 */
package com.cyvirix.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.resources.AttrIds;

import com.cyvirix.android.R;

public class SettingsOption extends FrameLayout {
    private final TextView description;
    private final SwitchCompat switchView;

    public SettingsOption(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_settings_option, this);

        description = findViewById(R.id.settings_option_description);
        switchView = findViewById(R.id.settings_option_switch);

        // The indices follow the reads below: 0 is the description, 1 the title, 2 the ribbon flag
        // and 3 the switch flag; both flags default to false.
        TypedArray attributes = getContext().obtainStyledAttributes(attrs, AttrIds.settingsOption, 0, 0);
        String title = attributes.getString(1);
        String descriptionText = attributes.getString(0);
        boolean hasSwitch = attributes.getBoolean(3, false);
        boolean showRibbon = attributes.getBoolean(2, false);
        // The TypedArray is recycled only after every value has been copied into a local.
        attributes.recycle();

        TextView titleView = findViewById(R.id.settings_option_title);
        titleView.setText(title);
        if (showRibbon) {
            findViewById(R.id.settings_option_ribbon).setVisibility(VISIBLE);
        }

        // The description is made visible only when non-empty; otherwise it keeps whatever
        // visibility the inflated layout gives it.
        if (!TextUtils.isEmpty(descriptionText)) {
            description.setVisibility(VISIBLE);
            description.setText(descriptionText);
        }

        switchView.setVisibility(hasSwitch ? VISIBLE : GONE);
    }

    /**
     * Unlike the String overload, this one always shows the description, even when the resource
     * string is empty.
     */
    public void setDescription(int textResId) {
        description.setVisibility(VISIBLE);
        description.setText(getContext().getString(textResId));
    }

    public void setDescription(String description) {
        // An empty or null string hides the description row instead of leaving a blank line.
        this.description.setVisibility(TextUtils.isEmpty(description) ? GONE :
            VISIBLE);
        this.description.setText(description);
    }

    public void setSwitchChecked(boolean isChecked) {
        switchView.setChecked(isChecked);
    }

    public void setSwitchListener(CompoundButton.OnCheckedChangeListener listener) {
        switchView.setOnCheckedChangeListener(listener);
    }
}
