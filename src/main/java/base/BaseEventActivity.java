package base;

import app.util.Events;

/** A screen that receives events (onEventMainThread) from app.util.Events while it is resumed. */
public abstract class BaseEventActivity extends BaseActivity {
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
