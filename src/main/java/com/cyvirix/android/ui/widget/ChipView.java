/*
 * Chip with a thumbnail, a label and a description, whose look switches between a compact style
 * and a default style. The constructor inflates and binds the views first, then reads the style
 * from the first styled attribute and applies it through setMode. isCompact reports the style that
 * was last applied.
 */
package com.cyvirix.android.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyvirix.android.R;

public class ChipView extends LinearLayout {
    // Style attribute value; 1 selects the compact style.
    private int style;

    View root;
    ImageView thumbnail;
    TextView label;
    TextView description;

    protected final boolean isCompact() {
        return style == 1;
    }

    public ChipView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.view_chip, this);
        ButterKnife.bind(this);

        final TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.ChipView, 0, 0);
        // Defaults to 0, the default style, when the attribute is absent. setMode must run after
        // binding because it touches root and label.
        setMode(styledAttributes.getInt(0, 0));
        styledAttributes.recycle();
    }

    /**
     * Sets the style attribute's value (1 = compact) and applies its background and font size.
     */
    protected final void setMode(int mode) {
        style = mode;

        Resources res = getContext().getResources();
        // Any value other than 1 gets the chip background and the chip font size; for example, 2
        // behaves like 0.
        if (style == 1) {
            root.setBackgroundResource(0);
            // Unit 0 is TypedValue.COMPLEX_UNIT_PX, which matches getDimension returning pixels.
            label.setTextSize(0, res.getDimension(R.dimen.font_size_list_item));
        } else {
            root.setBackgroundResource(R.drawable.chip_background);
            label.setTextSize(0, res.getDimension(R.dimen.font_size_chip));
        }
    }
}
