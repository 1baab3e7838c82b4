package com.cyvirix.substruct.ui.butterknife;

import android.view.View;

import butterknife.ButterKnife$Action;

/**
 * Shared view actions; each one takes a single View and changes its visibility, optionally with a
 * 300 ms fade.
 */
public class Actions {
	public static final ButterKnife$Action<View> show = new Actions$1();

	public static final ButterKnife$Action<View> hide = new Actions$2();

	public static final ButterKnife$Action<View> fadeIn = new Actions$3();

	public static final ButterKnife$Action<View> fadeOut = new Actions$4();

}
