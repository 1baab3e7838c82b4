package com.cyvirix.android.tasker.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;

import app.analytics.Analytics;
import app.model.push.Chat;
import app.model.push.Device;
import app.model.push.Push;
import app.sync.SyncCache;
import app.util.AccountUtil;
import app.util.Logger;

import com.cyvirix.android.etc.SendPushReceiver;

import java.util.Locale;

import plugin.PluginBundles;

/**
 * Runs a saved Tasker action. It rebuilds a push from the stored bundle and sends it.
 */
public class FireReceiver extends BroadcastReceiver {
  @Override public void onReceive(Context context, Intent intent) {

    if (intent == null || !intent.getAction().equals("com.twofortyfouram.locale.intent.action.FIRE_SETTING")) {
      Logger.logInfo("Received unexpected intent " + intent);
      return;
    }

    final Bundle bundle = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");

    // Bundles that fail validation are dropped silently.
    if (!PluginBundles.isValid(bundle)) return;

    Logger.logDebug("Fire intent received from Tasker");

    if (!AccountUtil.hasAccount()) return;

    final String targetIden = bundle.getString("com.cyvirix.android.tasker.TARGET_IDEN");
    final String targetEmail = bundle.getString("com.cyvirix.android.tasker.TARGET_EMAIL");
    final String myIden = AccountUtil.getUserIden();
    // Upper-casing with a fixed locale keeps the enum lookup independent of the device language.
    // An unknown name makes valueOf throw.
    final Push.PushType pushType = Push.PushType.valueOf(bundle.getString("com.cyvirix.android.tasker.PUSH_TYPE").toUpperCase(Locale.US));

    SendPushReceiver.Builder pushBuilder = new SendPushReceiver.Builder();

    pushBuilder.setTitle(bundle.getString("com.cyvirix.android.tasker.TITLE"));

    if (pushType == Push.PushType.NOTE) {
      pushBuilder.setBody(bundle.getString("com.cyvirix.android.tasker.BODY"));
    } else {
      // Every type other than NOTE takes the URL that ends the stored body as the link, the text before it as the body.
      ActionConfigFragment.ParsedMessage link = ActionConfigFragment.splitLink(bundle.getString("com.cyvirix.android.tasker.BODY"));
      pushBuilder.setBody(link.title).setUrl(link.body);
    }

    // When the target is the signed-in user's own iden, the push is sent without a stream, to all of their devices.
    if (!targetIden.equals(myIden)) {
      // A stored email means the target is a chat, otherwise look up a device
      if (!TextUtils.isEmpty(targetEmail)) {
        Chat chat = SyncCache.chats.getByKey(targetEmail);
        // A chat that is no longer in the cache sends nothing.
        if (chat != null) pushBuilder.setStream(chat).send();
      } else {
        Device device = SyncCache.devices.getByKey(targetIden);
        if (device != null) {
          pushBuilder.setStream(device).send();
        } else {
          // An unknown device iden still sends, just without a stream.
          pushBuilder.send();
        }
      }
    } else {
      pushBuilder.send();
    }

    // Recorded whether or not a push was sent, with a one-day window.
    Analytics.trackEventThrottled("tasker_action_triggered", DateUtils.DAY_IN_MILLIS);
  }
}
