/*
 * Shows one demo page: a still base image with an animation drawn over it, both chosen by the
 * "position" argument. startAnimation and stopAnimation let the caller play or pause it.
 */
package com.cyvirix.android.auth;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;

public class DemoFragment extends Fragment {
    ImageView baseImage;
    ImageView animationView;

    private AnimationDrawable animation;

    /**
     * Indexed in parallel with animationDrawableIds, so the same index picks a page's base image
     * and its animation.
     */
    private static final int[] baseDrawableIds = new int[]{
            2130837631,
            2130837628,
            2130837622,
    };

    private static final int[] animationDrawableIds = new int[]{
            2130837637,
            2130837636,
            2130837635,
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2130903097, container, false);
        ButterKnife.bind(this, view);

        // getArguments must be non-null here; LoginPagerAdapter sets arguments on every
        // DemoFragment it creates.
        int position = getArguments().getInt("position");
        // Maps pager positions 1 to 3 to indexes 0 to 2. A position of 0 or a missing argument
        // also gives index 0, and each array holds three entries, so positions above 3 do not fit.
        position = Math.max(1, position) - 1;

        animation = (AnimationDrawable) getActivity().getResources().getDrawable(animationDrawableIds[position]);
        baseImage.setImageResource(baseDrawableIds[position]);
        animationView.setImageDrawable(animation);

        return view;
    }

    /**
     * animation is set in onCreateView, so these calls need the view to exist first.
     */
    public final void startAnimation() {
        animation.start();
    }

    public final void stopAnimation() {
        animation.stop();
    }
}
