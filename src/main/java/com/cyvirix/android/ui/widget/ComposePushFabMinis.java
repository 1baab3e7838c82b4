package com.cyvirix.android.ui.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melnykov.fab.FloatingActionButton;
import com.cyvirix.android.R;
import com.cyvirix.android.ui.ComposePushType;

/**
 * Column of small compose buttons, one per push type. Each one posts a compose request and closes
 * the overlay.
 */
public class ComposePushFabMinis extends LinearLayout {
    ComposePushFabLayers layers;

    public ComposePushFabMinis(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Child order matters. show starts the last child first, and hide starts the first child
        // first.
        addMini(R.string.action_push_note, R.drawable.ic_ab_mini_note, ComposePushType.NOTE);
        addMini(R.string.action_push_link, R.drawable.ic_ab_mini_link, ComposePushType.LINK);
        addMini(R.string.action_push_image, R.drawable.ic_ab_mini_image, ComposePushType.PICTURE);
        addMini(R.string.action_push_file, R.drawable.ic_ab_mini_file, ComposePushType.FILE);
    }

    /**
     * Listeners go on the container so the whole row responds.
     */
    private void addMini(final int label, final int icon, final ComposePushType type) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        LinearLayout mini = (LinearLayout) inflater.inflate(R.layout.item_compose_push_mini_fab, this, false);
        View layout = ButterKnife.a(mini, R.id.container);
        TextView title = (TextView) ButterKnife.a(mini, R.id.title);
        FloatingActionButton button = (FloatingActionButton) ButterKnife.a(mini, R.id.button);

        title.setText(label);
        button.setImageResource(icon);

        layout.setOnClickListener(new ComposePushFabMinis$1(this, type));
        layout.setOnTouchListener(new ComposePushFabMinis$2(this));

        addView(mini);
    }

    /**
     * Fades in and slides up the minis.
     */
    public final void show() {
        setVisibility(VISIBLE);

        final int count = getChildCount();

        for (int i = 0; i < count; i++) {
            final View mini = getChildAt(i);
            // Reset the start state so a half-finished hide does not make the mini jump.
            mini.setAlpha(0);
            mini.setTranslationY(48);

            // With 4 minis, show delays are 128, 96, 64 and 32 ms. Duration is 200 minus delay, so
            // all finish together at 200 ms. count*32 must stay under 200, so at most 6 minis, or
            // a duration goes negative.
            final int delay = (count - i) * 32;
            ComposePushFabMinis$3 listener = new ComposePushFabMinis$3(this, mini);

            ViewPropertyAnimator animator = mini.animate()
                                                 .alpha(1)
                                                 .translationY(0)
                                                 .setStartDelay(delay)
                                                 .setDuration(200 - delay)
                                                 .setInterpolator(new AccelerateDecelerateInterpolator())
                                                 .setListener(listener);

            // withLayer exists only from Jelly Bean on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                animator.withLayer();
            }

            animator.start();
        }
    }

    /**
     * Fades out and slides down the minis.
     */
    public final void hide() {
        for (int i = 0; i < getChildCount(); i++) {
            final View mini = getChildAt(i);

            // Hide delays are 0, 32, 64 and 96 ms, and again all finish at 200 ms.
            final int delay = i * 32;
            mini.setTranslationY(0);
            mini.setAlpha(1);

            // The index lets the last mini's end hide the whole column.
            ComposePushFabMinis$4 listener = new ComposePushFabMinis$4(this, mini, i);

            ViewPropertyAnimator animator = mini.animate()
                                                 .alpha(0)
                                                 .translationY(48)
                                                 .setStartDelay(delay)
                                                 .setDuration(200 - delay)
                                                 .setInterpolator(new AccelerateDecelerateInterpolator())
                                                 .setListener(listener);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                animator.withLayer();
            }

            animator.start();
        }
    }

    public void setParent(final ComposePushFabLayers layers) {
        this.layers = layers;
    }
}
