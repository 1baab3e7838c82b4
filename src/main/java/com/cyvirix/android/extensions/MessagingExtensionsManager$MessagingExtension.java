package com.cyvirix.android.extensions;

import android.content.ComponentName;

/**
 * Immutable record of a discovered extension service and the protocol version it declares.
 */
public class MessagingExtensionsManager$MessagingExtension {
	public final ComponentName component;
	public final int protocolVersion;

	public MessagingExtensionsManager$MessagingExtension(ComponentName component, int protocolVersion) {
		this.component = component;
		this.protocolVersion = protocolVersion;
	}
}
