/*
 * Row of four mini action buttons for note, link, image and file, shown when the compose menu
 * opens. A tap posts a ComposeFormRequestedEvent with that button's push type and the layers'
 * current stream label, then closes the menu through the layers. show and hide animate the
 * children in a staggered order. Their listeners make each child visible when its show starts and
 * GONE when its hide ends, and the row itself becomes GONE only after the last child's hide.
 * setParent must run before any tap.
 */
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
import android.animation.Animator;
import android.view.MotionEvent;
import com.cyvirix.android.ui.AuthenticatedActivity;
import com.cyvirix.substruct.ui.SimpleAnimatorListener;
import com.cyvirix.substruct.util.EventBus;

public class ComposePushFabMinis extends LinearLayout {
    ComposePushFabLayers layers;

    public ComposePushFabMinis(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // The order of these calls sets the child order and therefore the stagger order.
        addMini(R.string.action_push_note, R.drawable.ic_ab_mini_note, ComposePushType.NOTE);
        addMini(R.string.action_push_link, R.drawable.ic_ab_mini_link, ComposePushType.LINK);
        addMini(R.string.action_push_image, R.drawable.ic_ab_mini_image, ComposePushType.PICTURE);
        addMini(R.string.action_push_file, R.drawable.ic_ab_mini_file, ComposePushType.FILE);
    }

    /**
     * The mini is inflated unattached and then added with addView. The listeners go on its inner
     * container, not on the root.
     */
    private void addMini(final int label, final int icon, final ComposePushType type) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        LinearLayout mini = (LinearLayout) inflater.inflate(R.layout.item_compose_push_mini_fab, this, false);
        View layout = ButterKnife.findById(mini, R.id.container);
        TextView title = (TextView) ButterKnife.findById(mini, R.id.title);
        FloatingActionButton button = (FloatingActionButton) ButterKnife.findById(mini, R.id.button);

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
        // The row is made visible first, or no child could appear.
        setVisibility(VISIBLE);

        final int count = getChildCount();

        for (int i = 0; i < count; i++) {
            final View mini = getChildAt(i);
            mini.setAlpha(0);
            mini.setTranslationY(48);

            // Later children start sooner. With four children, indices 0 to 3 get delays of 128,
            // 96, 64 and 32 ms and durations of 72, 104, 136 and 168, so all finish together at
            // 200 ms.
            final int delay = (count - i) * 32;
            ComposePushFabMinis$3 listener = new ComposePushFabMinis$3(this, mini);

            ViewPropertyAnimator animator = mini.animate()
                                                 .alpha(1)
                                                 .translationY(0)
                                                 .setStartDelay(delay)
                                                 .setDuration(200 - delay)
                                                 .setInterpolator(new AccelerateDecelerateInterpolator())
                                                 .setListener(listener);

            // withLayer needs API 16 or later. Older devices run the same animation without a
            // hardware layer.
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

            // Here index 0 leads: delays of 0, 32, 64 and 96 ms with durations of 200, 168, 136
            // and 104, again all ending at 200 ms.
            final int delay = i * 32;
            // Each fade-out starts from the fully shown state, even if a show was still running.
            mini.setTranslationY(0);
            mini.setAlpha(1);

            // The index tells the listener whether this child is the last one.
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

    static class ComposePushFabMinis$1 implements android.view.View.OnClickListener {
        ComposePushFabMinis$1(final ComposePushFabMinis composepushfabminis, final ComposePushType composepushtype) {
            minis = composepushfabminis;
            type = composepushtype;
        }

        @Override
        public void onClick(final View v) {
            String streamLabel;
            AuthenticatedActivity.ComposeFormRequestedEvent composeEvent;

            // This label is "" unless an EnableEvent has set a stream.
            streamLabel = minis.layers.streamLabel;
            composeEvent = new AuthenticatedActivity.ComposeFormRequestedEvent(type, streamLabel);
            EventBus.post(composeEvent);
            minis.layers.hide();
        }

        final ComposePushFabMinis minis;
        final ComposePushType type;
    }

    static class ComposePushFabMinis$2 implements android.view.View.OnTouchListener {
        ComposePushFabMinis$2(ComposePushFabMinis composepushfabminis) {
            minis = composepushfabminis;
        }

        /**
         * Replays each touch on the title and the button so both show the press. Returning false
         * lets the container's own onTouchEvent run, which is what fires its click listener.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            v.findViewById(R.id.title).onTouchEvent(event);
            v.findViewById(R.id.button).onTouchEvent(event);
            return false;
        }

        final ComposePushFabMinis minis;
    }

    static class ComposePushFabMinis$3 extends SimpleAnimatorListener {
        ComposePushFabMinis$3(ComposePushFabMinis composepushfabminis, View view1) {
            minis = composepushfabminis;
            view = view1;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            // Visibility is restored when the delayed start fires, because a previous hide left
            // the child GONE.
            view.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Snaps to the resting values when the animation ends.
            view.setTranslationY(0.0F);
            view.setAlpha(1.0F);
        }

        final ComposePushFabMinis minis;
        final View view;
    }

    static class ComposePushFabMinis$4 extends SimpleAnimatorListener {
        ComposePushFabMinis$4(ComposePushFabMinis composepushfabminis, View view1, int i) {
            minis = composepushfabminis;
            view = view1;
            index = i;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            ComposePushFabMinis composepushfabminis;
            // Each child leaves layout when its fade-out ends.
            view.setVisibility(View.GONE);
            // Only the last child's end hides the row. That child starts last, so the whole
            // staggered sequence has run by then.
            if (index == minis.getChildCount() - 1) {
                composepushfabminis = minis;
                composepushfabminis.setVisibility(View.GONE);
            }
        }

        final ComposePushFabMinis minis;
        final View view;
        final int index;
    }
}
