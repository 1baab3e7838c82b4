package app.activities;

import app.util.Events;

/**
 * The base screen under the name the auth screens import; it is app.base.BaseActivity, and it receives events
 * (onEventMainThread) from app.util.Events while it is resumed.
 */
public abstract class BaseActivity extends app.base.BaseActivity {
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
