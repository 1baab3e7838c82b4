/*
 * A drawer row with an optional icon and a title, both read from XML attributes when it is built.
 * select and deselect swap the row's background and the icon tint, and recycle empties the title
 * and image so the row can show other content.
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

import butterknife.ButterKnife;

import com.cyvirix.android.R;
import com.cyvirix.substruct.ui.RecyclableView;
import com.cyvirix.substruct.util.Strings;

public class DrawerListItem extends LinearLayout implements RecyclableView {
    View mInnerRoot;
    ImageView mImage;
    TextView mTitle;

    public DrawerListItem(Context context) {
        super(context);
        init(context, null);
    }

    public DrawerListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public DrawerListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Every constructor ends here, and bind must run after inflate because the bound fields only
     * exist once the layout has been inflated into this view.
     */
    private void init(Context context, AttributeSet attrs) {
        inflate(context, 2130903189, this);
        ButterKnife.bind(this);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.DrawerListItem, 0, 0);
        Drawable imageDrawable = attributes.getDrawable(0);
        String titleString = attributes.getString(1);
        // The typed array is released once both values are read, before either of them is applied.
        attributes.recycle();
        // The image is only made visible when the icon attribute was given, and a missing title
        // becomes empty text.
        if (imageDrawable != null) {
            mImage.setVisibility(0);
            mImage.setImageDrawable(imageDrawable);
        }
        mTitle.setText(Strings.nullToEmpty(titleString));
    }

    public final void deselect() {
        mInnerRoot.setBackgroundResource(0);
        tintIcon(getResources().getColor(2131558423));
    }

    public final void select() {
        mInnerRoot.setBackgroundResource(2131558483);
        tintIcon(getResources().getColor(2131558545));
    }

    private void tintIcon(int color) {
        mImage.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
    }

    @Override
    public final void recycle() {
        mTitle.setText("");
        mImage.setImageResource(0);
    }
}
