/*
 * Keeps subclasses behind a signed-in account. onCreate sends users who have none to
 * AuthenticateActivity, and an account-removed event restarts the task there. The activity also
 * stays bound to StreamingService from onStart to onStop.
 */
package com.cyvirix.android.base;

import android.content.Intent;
import android.os.Bundle;

import com.cyvirix.android.auth.AuthenticateActivity;
import com.cyvirix.android.etc.StreamingService;
import com.cyvirix.android.etc.SyncReceiver;

import base.BaseActivity;
import app.util.AccountUtil;
import app.util.AccountUtil.AccountRemovedEvent;
import app.util.Events;

public abstract class AuthenticatedActivity extends BaseActivity {
    private final StreamingServiceConnection serviceConnection = new StreamingServiceConnection(this);

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AccountUtil.hasAccount()) {
            Intent intent = new Intent(this, AuthenticateActivity.class);
            // Passes the launching intent to AuthenticateActivity under "success_intent"; this
            // activity then finishes.
            intent.putExtra("success_intent", getIntent());
            startActivity(intent);
            finish();
        } else {
            SyncReceiver.scheduleSync();
        }

        Events.unregisterClass(AccountRemovedEvent.class);
    }

    public void onEventMainThread(AccountRemovedEvent signedOutEvent) {
        Intent intent = new Intent(this, AuthenticateActivity.class);
        // CLEAR_TASK together with NEW_TASK drops every activity in the task, so back cannot
        // return to signed-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override public void onStart() {
        super.onStart();

        final Intent intent = new Intent(this, StreamingService.class);
        // BIND_AUTO_CREATE creates the service if it isn't running; onStop releases this binding,
        // so the two calls must stay paired.
        bindService(intent, serviceConnection, BIND_ADJUST_WITH_ACTIVITY | BIND_AUTO_CREATE);
    }

    @Override public void onStop() {
        super.onStop();
        unbindService(serviceConnection);
    }
}
