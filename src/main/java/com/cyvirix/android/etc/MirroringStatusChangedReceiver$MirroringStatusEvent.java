package com.cyvirix.android.etc;

import com.cyvirix.substruct.util.Event;

/**
 * An empty marker event. It only signals that the mirroring status changed.
 */
public class MirroringStatusChangedReceiver$MirroringStatusEvent extends Event {
}
