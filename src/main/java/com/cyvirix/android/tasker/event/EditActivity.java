/*
 * Hosts EventConfigFragment in R.id.content and hands the plugin save step to that fragment.
 */
package com.cyvirix.android.tasker.event;

import android.os.Bundle;

import app.analytics.Analytics;

import com.cyvirix.android.R;

import plugin.PluginActivity;

public class EditActivity extends PluginActivity {
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Only on first creation; on re-creation the fragment manager restores the fragment, so adding
    // it again would duplicate it.
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction().replace(R.id.content, new EventConfigFragment()).commit();
      Analytics.trackScreen("tasker_event_configuration");
    }
  }

  @Override protected String saveResult(Bundle forSaving) {
    return ((EventConfigFragment) getSupportFragmentManager().findFragmentById(R.id.content)).saveAndDescribe(forSaving);
  }
}
