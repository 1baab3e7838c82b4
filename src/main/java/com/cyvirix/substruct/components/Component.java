/*
 * Base class for pluggable activity behaviour: every hook is a no-op and each boolean hook returns
 * false, so subclasses override only what they need.
 */
package com.cyvirix.substruct.components;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.cyvirix.substruct.app.BaseActivity;

public class Component {
    protected BaseActivity activity;

    public Component(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Returning true makes ComponentActivity finish the activity during onCreate.
     */
    public boolean onCreate(Bundle savedInstanceState) {
        return false;
    }

    public void onPostCreate(Bundle savedInstanceState) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    /**
     * Returning true marks the item handled and stops ComponentActivity from asking further
     * components.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    public void onDrawerOpened(View drawerView) {
    }

    public void onDrawerClosed(View drawerView) {
    }
}
