package base;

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

    @Override
    public void onPause() {
        Events.unregister(this);
        super.onPause();
    }
}
