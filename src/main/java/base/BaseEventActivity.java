package base;

import com.cyvirix.android.base.AuthenticatedActivity;

import app.util.Events;

/**
 * A signed-in screen (AuthenticatedActivity: the sign-in gate and the realtime stream) that receives events
 * (onEventMainThread) from app.util.Events while it is resumed.
 */
public abstract class BaseEventActivity extends AuthenticatedActivity {
    @Override
    public void onResume() {
        super.onResume();
        Events.register(this);
    }

    @Override
    public void onPause() {
        Events.unregister(this);
        super.onPause();
    }
}
