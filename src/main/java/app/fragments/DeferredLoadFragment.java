/*
 * Defers loadContent until SyncCache is loaded, then calls it once with the state saved in
 * onCreate; the check runs on each start and on each sync event.
 */
package app.fragments;

import android.os.Bundle;

import com.cyvirix.android.etc.SyncReceiver;

import app.base.BaseFragment;
import app.sync.SyncCache;

// Loads content only once the SyncCache has been loaded
public abstract class DeferredLoadFragment extends BaseFragment {
    /**
     * Set after the first loadContent, so later starts and sync events never load again for this
     * instance.
     */
    private boolean loaded;

    private Bundle savedState;

    private void loadOnceSynced() {
        if (SyncCache.isLoaded() && !loaded) {
            loadContent(savedState);
            loaded = true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        loadOnceSynced();
    }

    protected abstract void loadContent(Bundle savedInstanceState);

    public void onEventMainThread(SyncReceiver.SyncEvent event) {
        loadOnceSynced();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so that loadContent, which may run only at a later sync event, still gets the state
        // from creation.
        savedState = savedInstanceState;

        if (!SyncCache.isLoaded()) {
            SyncCache.invalidateCaches();
            resetContent();
        }
    }
}
