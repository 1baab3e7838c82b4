package com.cyvirix.android.ui;

import com.cyvirix.substruct.util.Event;

/**
 * Carries the chosen type; the handler stores it as the fragment's current type.
 */
public class ComposePushFragment$ComposePushTypeChangedEvent extends Event {
    public final ComposePushType type;

    public ComposePushFragment$ComposePushTypeChangedEvent(ComposePushType composePushType) {
        this.type = composePushType;
    }
}
