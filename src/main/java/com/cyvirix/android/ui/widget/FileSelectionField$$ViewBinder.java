package com.cyvirix.android.ui.widget;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

/**
 * Binds FileSelectionField's view fields from its inflated layout. Reset drops every reference
 * that inject sets.
 */
public class FileSelectionField$$ViewBinder<T extends FileSelectionField> implements
	ButterKnife.ViewBinder<T> {

  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
	View view;
	view = (android.view.View) finder.findRequiredView(source, 2131427604, "field 'mPreviewRoot'");
	target.previewRoot = view;

	view = (android.view.View) finder.findRequiredView(source, 2131427605, "field 'mPreviewImage'");
	target.previewImage = finder.castView(view, 2131427605, "field 'mPreviewImage'");

	view = (android.view.View) finder.findRequiredView(source, 2131427606, "field 'mFileNameLabel'");
	target.fileNameLabel = finder.castView(view, 2131427606, "field 'mFileNameLabel'");

	// Two selectors and two icons are bound, and the constructor sets listeners or icons on every
	// entry of each list.
	target.fileSelectors = ButterKnife.Finder.listOf(new View[] {
	  (android.view.View) finder.findRequiredView(source, 2131427602, "field 'mFileSelectors'"),
	  (android.view.View) finder.findRequiredView(source, 2131427607, "field 'mFileSelectors'")
	});

	target.fileSelectorIcons = ButterKnife.Finder.listOf(new ImageView[] {
	  (android.widget.ImageView) finder.findRequiredView(source, 2131427603, "field 'mFileSelectorIcons'"),
	  (android.widget.ImageView) finder.findRequiredView(source, 2131427608, "field 'mFileSelectorIcons'")
	});
  }

  public void unbind(T target) {
	target.previewRoot = null;
	target.previewImage = null;
	target.fileNameLabel = null;
	target.fileSelectors = null;
	target.fileSelectorIcons = null;
  }
}
