/*
 * Supplies widget collection views by returning a new InboxViewsFactory, built with this service
 * as its context.
 */
package com.cyvirix.android.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class InboxViewsService extends RemoteViewsService {
    @Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new InboxViewsFactory(this);
	}
}
