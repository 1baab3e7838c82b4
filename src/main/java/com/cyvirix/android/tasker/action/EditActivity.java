package com.cyvirix.android.tasker.action;

import android.os.Bundle;

import app.analytics.Analytics;

import com.cyvirix.android.R;

import plugin.PluginActivity;

/**
 * Tasker / Locale edit screen for the "send push" action. It hosts ActionConfigFragment, which
 * writes the settings into the result bundle.
 */
public class EditActivity extends PluginActivity {
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction().replace(R.id.content, new ActionConfigFragment()).commit();
      Analytics.trackScreen("tasker_action_configuration");
    }
  }

  @Override protected String saveResult(Bundle forSaving) {
    return ((ActionConfigFragment) getSupportFragmentManager().findFragmentById(R.id.content)).saveSettings(forSaving);
  }
}
