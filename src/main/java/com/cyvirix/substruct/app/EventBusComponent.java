/*
 * Keeps the host activity registered on EventBus only between onResume and onPause; both hooks are
 * final, so subclasses cannot change that pairing.
 */
package com.cyvirix.substruct.app;

import com.cyvirix.substruct.components.Component;
import com.cyvirix.substruct.util.EventBus;

public class EventBusComponent extends Component {
    public EventBusComponent(BaseActivity activity) {
        super(activity);
    }

    @Override
    public final void onResume() {
        super.onResume();
        EventBus.register(this.activity);
    }

    @Override
    public final void onPause() {
        super.onPause();
        EventBus.unregisterIfRegistered(this.activity);
    }
}
