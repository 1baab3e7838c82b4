/*
 * Base for fragments that show one push read by PushLoader. On resume it starts loader 0 with the
 * fragment arguments, which must hold the push URI under "Extra.PushUri". A successful load stores
 * the push, rebuilds the options menu and calls the subclass's updateViews. A missing row or a
 * parse failure shows a toast and backs out of the screen. A later SyncEvent redraws the views
 * only once a push has been loaded.
 */
package com.cyvirix.android.ui;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.widget.Toast;

import com.cyvirix.android.R;
import com.cyvirix.android.models.pushes.Push;
import com.cyvirix.android.etc.SyncReceiver;
import com.cyvirix.substruct.app.BaseActivity;
import com.cyvirix.substruct.track.Errors;
import base.BaseFragment;
import com.cyvirix.substruct.util.L;

/**
 * A fragment that loads a push and refreshes its views when streams change.
 */
abstract class LoadPushFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    protected Push push;

    @Override
    public void onResume() {
        super.onResume();

        // initLoader reuses an existing loader with id 0, so later resumes reconnect to it instead
        // of querying again.
        getLoaderManager().initLoader(0, getArguments(), LoadPushFragment.this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri pushUri = (Uri) args.getParcelable("Extra.PushUri");
        return new PushLoader(getActivity(), pushUri);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        BaseActivity activity = (BaseActivity) getActivity();
        // Only the first row is read; an empty or null cursor counts as a failed load.
        if (data != null && data.moveToFirst()) {
            try {
                push = Push.load(data);
                // The menu is rebuilt here because onCreateOptionsMenu shows items only once push
                // is set.
                activity.invalidateOptionsMenu();
                updateViews();
            } catch (Exception e) {
                Errors.reportThrowable(e);
                showLoadError();
            }
        } else {
            L.warn("Unable to load push");
            showLoadError();
        }
    }

    private void showLoadError() {
        final BaseActivity activity = (BaseActivity) getActivity();
        // The back press is deferred until the activity is resumed, so it does not run while the
        // activity is paused; the toast shows at once.
        activity.runWhenResumed(new Runnable() {
            @Override
            public void run() {
                activity.onBackPressed();
            }
        });
        Toast.makeText(activity, R.string.toast_load_push_error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    public void onEventMainThread(SyncReceiver.SyncEvent event) {
        // This guard keeps updateViews from running before the first successful load.
        if (push != null) {
            updateViews();
        }
    }

    protected abstract void updateViews();
}
