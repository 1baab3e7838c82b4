/*
 * Fragment for one demo page, showing a still image and an animation that are both chosen by the
 * "position" argument. Callers drive the animation through startAnimation and stopAnimation, and
 * both need onCreateView to have run first so that the animation exists.
 */
package com.cyvirix.android.ui;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.cyvirix.substruct.util.MorePreconditions;

public class DemoFragment extends Fragment {
    private static final int[] imageIds = new int[]{2130837665,
            2130837662, 2130837656, 2130837651};
    private static final int[] animationIds = new int[]{2130837672,
            2130837671, 2130837670,
            2130837669};

    ImageView baseDrawable;
    ImageView drawableView;

    private AnimationDrawable animation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(2130903094, container, false);
        ButterKnife.inject(this, view);

        // Positions are 1-based and clamped from below: 0 or 1 selects index 0, and 3 selects
        // index 2. Both arrays have four entries, so the argument must not exceed 4.
        int position = Math.max(1, getArguments().getInt("position")) - 1;
        MorePreconditions.checkNonNegative(position);

        animation = (AnimationDrawable) getActivity().getResources()
                .getDrawable(animationIds[position]);

        baseDrawable.setImageResource(imageIds[position]);
        drawableView.setImageDrawable(animation);

        return view;
    }

    public final void startAnimation() {
        animation.start();
    }

    public final void stopAnimation() {
        animation.stop();
    }
}
