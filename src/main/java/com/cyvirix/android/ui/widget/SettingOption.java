/*
 * Settings row with a title, an optional description and an optional switch. The constructor
 * inflates and binds the layout, then applies the styled attributes once. Every switch method
 * first calls assertSwitchVisible, so a row built without a visible switch throws instead of
 * acting. setSwitchOn detaches the stored listener while it changes the checked state, so
 * programmatic changes never reach the listener.
 */
package com.cyvirix.android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import androidx.appcompat.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyvirix.android.R;
import com.cyvirix.substruct.util.AndroidVersion;
import com.cyvirix.substruct.util.Strings;

public class SettingOption extends FrameLayout {
    View root;
    TextView titleView;
    TextView descriptionView;
    SwitchCompat switchView;

    private CompoundButton.OnCheckedChangeListener switchListener;

    public SettingOption(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Setting option layout
        inflate(context, 2130903151, this);
        ButterKnife.bind(this);

        // Attributes: 0 title, 1 description, 2 switch visibility, 3 title color
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SettingOption, 0, 0);
        String title = typedArray.getString(0);
        // 0 is the default meaning "no colour given", so an attribute set to colour 0 is also
        // treated as absent and leaves the layout's colour.
        int textColor = typedArray.getColor(3, 0);
        String description = typedArray.getString(1);
        boolean isSwitchVisible = typedArray.getBoolean(2, false);
        // The array must not be read after recycle, so every value is pulled out first.
        typedArray.recycle();

        // Copies this row's own minimum height to the inner root so it applies to the inflated
        // content. The getter exists only from API 16, and a zero height is skipped.
        if (AndroidVersion.isSdkAtLeast(16) && getMinimumHeight() != 0) {
            root.setMinimumHeight(getMinimumHeight());
        }

        titleView.setText(title);

        if (textColor != 0) {
            titleView.setTextColor(textColor);
        }

        // An empty description leaves the view at the layout's default visibility and text.
        if (!Strings.isEmpty(description)) {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(description);
        }

        switchView.setVisibility(isSwitchVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // Keeps the switch's enabled state in step with the row's.
        switchView.setEnabled(enabled);
    }

    public void setSettingClickedListener(OnClickListener listener) {
        setOnClickListener(listener);
    }

    public void setDescription(String text) {
        // Null or empty text hides the view but is still set, so the old text is cleared.
        if (Strings.isEmpty(text)) {
            descriptionView.setVisibility(View.GONE);
        } else {
            descriptionView.setVisibility(View.VISIBLE);
        }

        descriptionView.setText(text);
    }

    public void setDescription(int textResId) {
        setDescription(getContext().getString(textResId));
    }

    public final boolean isSwitchOn() {
        assertSwitchVisible("Checking if switch is on without a switch");

        return switchView.isChecked();
    }

    public void setSwitchOn(boolean switchOn) {
        assertSwitchVisible("Setting state of switch without a switch");

        // CompoundButton offers no getter for its listener, so the one last passed to
        // setSwitchListener (null if none) is the one restored.
        CompoundButton.OnCheckedChangeListener currentListener = switchListener;
        switchView.setOnCheckedChangeListener(null);
        switchView.setChecked(switchOn);
        switchView.setOnCheckedChangeListener(currentListener);
    }

    public void setSwitchListener(CompoundButton.OnCheckedChangeListener listener) {
        assertSwitchVisible("Setting listener for switch without a switch");

        this.switchListener = listener;
        switchView.setOnCheckedChangeListener(listener);
    }

    private void assertSwitchVisible(String errorMessage) {
        // Only VISIBLE passes, so a switch that is INVISIBLE throws as well as one that is GONE.
        if (switchView.getVisibility() != View.VISIBLE) {
            throw new RuntimeException(errorMessage);
        }
    }
}
