package com.cyvirix.android.ui;

import com.cyvirix.android.models.ChatTarget;
import com.cyvirix.substruct.util.Event;

import java.util.List;

/**
 * Carries the autocomplete results, as the same list the task built.
 */
public class OpenChatFragment$AutocompleteTargetsLoadedEvent extends Event {
    public final List<ChatTarget> targets;

    public OpenChatFragment$AutocompleteTargetsLoadedEvent(List<ChatTarget> targets) {
        this.targets = targets;
    }
}
