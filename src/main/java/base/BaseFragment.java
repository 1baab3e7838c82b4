package base;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import app.util.BaseEvent;
import app.util.Events;

/**
 * Base of the app's fragments: receives events (onEventMainThread) from app.util.Events while
 * resumed, and on resume tells the host with a RefreshEvent that the shown content changed, so it
 * can update its toolbar.
 */
public abstract class BaseFragment extends Fragment {
    /** Posted when a fragment comes to the front. */
    public static class RefreshEvent extends BaseEvent {
    }

    @Override
    public void onResume() {
        super.onResume();
        Events.register(this);
        Events.post(new RefreshEvent());
    }

    /**
     * A stream's PushForm starts its camera and pickers from the stream's parent fragment, so a parent hands the
     * results on to its children.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (Fragment child : getChildFragmentManager().getFragments()) {
            child.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPause() {
        Events.unregister(this);
        super.onPause();
    }
}
