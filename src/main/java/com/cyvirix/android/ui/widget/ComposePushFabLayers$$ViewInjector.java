package com.cyvirix.android.ui.widget;

import android.view.View;

import butterknife.ButterKnife;

/**
 * Binds and clears the four view fields of ComposePushFabLayers.
 */
public class ComposePushFabLayers$$ViewInjector<T extends ComposePushFabLayers> implements ButterKnife.Injector<T> {

	@Override
	public void reset(T target) {
		// After reset, the fields hold no views.
		target.overlay = null;
		target.minis = null;
		target.composeFab = null;
		target.fabs = null;
	}

	@Override
	public void inject(ButterKnife.Finder finder, T target, Object source) {
		// Field types must match the layout's views, or these casts fail.
		target.overlay = (ComposePushFabOverlay) ButterKnife.Finder.a((View) finder.a(source, 2131427654, "field 'mOverlay'"));
		target.minis = (ComposePushFabMinis) ButterKnife.Finder.a((View) finder.a(source, 2131427655, "field 'mMiniFabs'"));
		target.composeFab = (ComposePushFab) ButterKnife.Finder.a((View) finder.a(source, 2131427650, "field 'mComposeFab'"));
		target.fabs = (View) finder.a(source, 2131427649, "field 'mFabs'");
	}
}
