package com.cyvirix.android.ui.widget;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

/**
 * Binds FileSelectionField's view fields from its inflated layout. Reset drops every reference
 * that inject sets.
 */
public class FileSelectionField$$ViewInjector<T extends FileSelectionField> implements
	ButterKnife.Injector<T> {
  public void reset(Object target) {
	reset((T) target);
  }

  public void inject(final ButterKnife.Finder finder, final T target, Object source) {
	View view;
	view = (android.view.View) finder.a(source, 2131427604, "field 'mPreviewRoot'");
	target.previewRoot = view;

	view = (android.view.View) finder.a(source, 2131427605, "field 'mPreviewImage'");
	target.previewImage = ButterKnife.Finder.a(view);

	view = (android.view.View) finder.a(source, 2131427606, "field 'mFileNameLabel'");
	target.fileNameLabel = ButterKnife.Finder.a(view);

	// Two selectors and two icons are bound, and the constructor sets listeners or icons on every
	// entry of each list.
	target.fileSelectors = ButterKnife.Finder.a(new View[] {
	  (android.view.View) finder.a(source, 2131427602, "field 'mFileSelectors'"),
	  (android.view.View) finder.a(source, 2131427607, "field 'mFileSelectors'")
	});

	target.fileSelectorIcons = ButterKnife.Finder.a(new ImageView[] {
	  (android.widget.ImageView) finder.a(source, 2131427603, "field 'mFileSelectorIcons'"),
	  (android.widget.ImageView) finder.a(source, 2131427608, "field 'mFileSelectorIcons'")
	});
  }

  public void reset(T target) {
	target.previewRoot = null;
	target.previewImage = null;
	target.fileNameLabel = null;
	target.fileSelectors = null;
	target.fileSelectorIcons = null;
  }
}
