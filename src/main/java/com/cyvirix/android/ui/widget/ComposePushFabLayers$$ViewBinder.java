package com.cyvirix.android.ui.widget;

import android.view.View;

import butterknife.ButterKnife;

/**
 * Binds and clears the four view fields of ComposePushFabLayers.
 */
public class ComposePushFabLayers$$ViewBinder<T extends ComposePushFabLayers> implements ButterKnife.ViewBinder<T> {

	@Override
	public void unbind(T target) {
		// After reset, the fields hold no views.
		target.overlay = null;
		target.minis = null;
		target.composeFab = null;
		target.fabs = null;
	}

	@Override
	public void bind(ButterKnife.Finder finder, T target, Object source) {
		// Field types must match the layout's views, or these casts fail.
		target.overlay = (ComposePushFabOverlay) finder.findRequiredView(source, 2131427654, "field 'mOverlay'");
		target.minis = (ComposePushFabMinis) finder.findRequiredView(source, 2131427655, "field 'mMiniFabs'");
		target.composeFab = (ComposePushFab) finder.findRequiredView(source, 2131427650, "field 'mComposeFab'");
		target.fabs = (View) finder.findRequiredView(source, 2131427649, "field 'mFabs'");
	}
}
