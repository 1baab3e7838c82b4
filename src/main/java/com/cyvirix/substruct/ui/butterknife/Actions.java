/*
 * Four reusable ButterKnife actions that change a view's visibility: show and hide switch it at
 * once, while fadeIn and fadeOut animate alpha over 300 ms with an accelerate-decelerate curve.
 * Each fade attaches a listener, so the view becomes VISIBLE as the fade-in starts and GONE only
 * after the fade-out ends.
 */
package com.cyvirix.substruct.ui.butterknife;

import android.view.View;

import butterknife.ButterKnife;
import android.animation.Animator;
import com.cyvirix.substruct.ui.SimpleAnimatorListener;
import android.view.animation.AccelerateDecelerateInterpolator;

public class Actions {
	public static final ButterKnife.Action<View> show = new Actions$1();

	public static final ButterKnife.Action<View> hide = new Actions$2();

	public static final ButterKnife.Action<View> fadeIn = new Actions$3();

	public static final ButterKnife.Action<View> fadeOut = new Actions$4();

    /**
     * Listener for fadeIn: making the view VISIBLE at animation start lets a GONE view appear
     * while its alpha rises from 0.
     */
    static class Actions$3$1 extends SimpleAnimatorListener {
    	final Actions$3 owner;
    	final View view;

    	Actions$3$1(final Actions$3 owner, final View view) {
    		super();
    		this.owner = owner;
    		this.view = view;
    	}

    	@Override
    	public void onAnimationStart(Animator animation) {
    		view.setVisibility(View.VISIBLE);
    	}
    }

    /**
     * Listener for fadeOut: hiding at the end rather than the start keeps the fade on screen until
     * alpha reaches 0.
     */
    static class Actions$4$1 extends SimpleAnimatorListener {
    	final Actions$4 owner;
    	final View view;

    	Actions$4$1(final Actions$4 owner, final View view) {
    		super();
    		this.owner = owner;
    		this.view = view;
    	}

    	@Override
    	public void onAnimationEnd(Animator animation) {
    		view.setVisibility(View.GONE);
    	}
    }

    final static class Actions$1 implements ButterKnife.Action<View> {
    	@Override
    	public final void apply(View view, int index) {
    		view.setVisibility(View.VISIBLE);
    	}
    }

    final static class Actions$2 implements ButterKnife.Action<View> {
    	@Override
    	public final void apply(View view, int index) {
    		view.setVisibility(View.GONE);
    	}
    }

    final static class Actions$3 implements ButterKnife.Action<View> {
    	@Override
    	public final void apply(View view, int index) {
    		// Resetting alpha to 0 first makes the fade always run from fully transparent, even if
    		// the view was partly faded.
    		view.setAlpha(0f);
    		// A view has one ViewPropertyAnimator, so setListener here replaces any listener set
    		// by an earlier fade on the same view.
    		view.animate().alpha(1f).setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new Actions$3$1(this, view)).start();
    	}
    }

    final static class Actions$4 implements ButterKnife.Action<View> {
    	@Override
    	public final void apply(View view, int index) {
    		// Starting from fully opaque means a half-faded view jumps back to alpha 1 before
    		// fading out.
    		view.setAlpha(1f);
    		view.animate().alpha(0f).setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new Actions$4$1(this, view)).start();
    	}
    }
}
