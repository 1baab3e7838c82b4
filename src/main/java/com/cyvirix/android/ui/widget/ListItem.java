/*
 * A row with a title and an optional icon that share one colour, taken from XML attributes when
 * the row is built. init looks up the inflated child views by id, then reads the colour, icon and
 * title. setColor tints the icon and recolours the title together, and it can be called again
 * later.
 */
package com.cyvirix.android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvirix.android.R;
import com.cyvirix.substruct.util.Strings;

public class ListItem extends LinearLayout {
    private TextView title;
    private View container;
    private ImageView icon;

    public ListItem(Context context) {
        super(context);
        init(context, null);
    }

    public ListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        inflate(context, 2130903172, this);
        container = findViewById(2131623957);
        icon = (ImageView) findViewById(2131624066);
        title = (TextView) findViewById(2131624070);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ListItem, 0, 0);
        Drawable iconDrawable = typedArray.getDrawable(1);
        String titleString = typedArray.getString(2);
        // Without a colour attribute, a colour resource is used as the default, and either way it
        // reaches the icon and title through setColor.
        int color = typedArray.getColor(0, getResources().getColor(2131558545));
        typedArray.recycle();
        this.setColor(color);
        // Only a given icon becomes visible, gets equal padding on all four sides and raises the
        // container's minimum height, so rows without icons keep their height unchanged.
        if (iconDrawable != null) {
            icon.setVisibility(0);
            icon.setImageDrawable(iconDrawable);
            int padding = (int) getResources().getDimension(2131296435);
            icon.setPadding(padding, padding, padding, padding);
            int minHeight = (int) getResources().getDimension(2131296484);
            container.setMinimumHeight(minHeight);
        }
        title.setText(Strings.nullToEmpty(titleString));
    }

    public void setColor(int color) {
        this.icon.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        this.title.setTextColor(color);
    }
}
