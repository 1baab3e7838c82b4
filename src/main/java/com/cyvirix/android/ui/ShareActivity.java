/*
 * Hosts the share-target picker inside a toolbar screen whose close icon finishes the activity.
 * PushForm checks for this activity so it can finish it once every push sent from a share has
 * completed.
 */
package com.cyvirix.android.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import base.BaseActivity;
import app.fragments.ShareTargetsFragment;

import com.cyvirix.android.R;

public class ShareActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_toolbar);

        // toolbar and toolbarExtended are fields inherited from BaseActivity and are filled in
        // here after the layout is set.
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.midgreen));
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));

        toolbarExtended = (ViewGroup) findViewById(R.id.toolbar_extended);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The up button shows a close icon, and onOptionsItemSelected handles it by finishing the
        // activity instead of navigating up.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_close);

        // After a recreation the fragment manager restores the existing fragment, so adding it
        // only on the first create avoids a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content,
                new ShareTargetsFragment()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
