package com.cyvirix.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;

import app.util.SimpleTextWatcher;

/**
 * Reloads TargetsFragment's loader 0 with the search box's whole text after each edit.
 */
class SearchWatcher extends SimpleTextWatcher {
    private final TargetsFragment fragment;

    SearchWatcher(TargetsFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void afterTextChanged(Editable s) {
        Bundle args = new Bundle();
        args.putString(Intent.EXTRA_TEXT, s.toString());
        fragment.getLoaderManager().restartLoader(0, args, fragment);
    }
}
