/*
 * Provides a toolbar screen that hosts StartChatFragment, and a static launch() that opens it from
 * the application context.
 */
package com.cyvirix.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import app.analytics.Analytics;
import base.BaseActivity;
import app.fragments.StartChatFragment;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.R;

public class StartChatActivity extends BaseActivity {
    public static void launch() {
        Intent intent = new Intent(CyvirixApplication.instance, StartChatActivity.class);
        // The intent is started from the application context, not an activity, so Android requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        CyvirixApplication.instance.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_toolbar);

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbarExtended = (ViewGroup) findViewById(R.id.toolbar_extended);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Adding the fragment and tracking the screen only on the first create keeps a recreation
        // from adding a second fragment or logging the view twice.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content,
                new StartChatFragment()).commit();

            Analytics.trackScreen("add_friend");
        }
    }
}
