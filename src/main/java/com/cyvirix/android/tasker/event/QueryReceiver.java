/*
 * Lets the host ask whether a pushed item matches a configured event. requestQuery stores the
 * push's URI in Prefs under an id generated for the query intent and broadcasts the request.
 * onReceive looks that URI up again by the incoming intent's id, loads the push, and handleQuery
 * checks it against the bundle. Result code 16 is set on a match and 17 otherwise, and a match
 * also runs the configured follow-up action.
 */
package com.cyvirix.android.tasker.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.text.format.DateUtils;

import app.analytics.Analytics;
import app.model.push.Push;
import app.util.BackgroundTask;
import app.util.Prefs;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.etc.SyncReceiver;
import com.cyvirix.android.notifications.NotificationDismissedReceiver;
import com.cyvirix.android.notifications.Notifier;

import java.util.Locale;

import plugin.PluginHelper;

public class QueryReceiver extends BroadcastReceiver {
  /**
   * Applies the source filter first, then the type and text filter; the first failing check sets
   * 17 and returns.
   */
  private void handleQuery(Intent intent, final Push push) {
    final Bundle bundle = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");

    // Get event data
    final Push.PushType pushType = Push.PushType.valueOf(bundle.getString("com.cyvirix.android.tasker.PUSH_TYPE").toUpperCase(Locale.UK));
    final String textFilter = bundle.getString("com.cyvirix.android.tasker.TEXT_FILTER");
    final int source = bundle.getInt("com.cyvirix.android.tasker.SOURCE");
    final int then = bundle.getInt("com.cyvirix.android.tasker.THEN");

    // Source 2, or any other value, skips the direction check.
    if (source == 1) {
      // Only pushes that came from someone else
      if (push.direction != Push.Direction.INCOMING) {
        setResultCode(17);
        return;
      }
    } else if (source == 0) {
      // Only pushes sent by myself
      if (push.direction != Push.Direction.SELF) {
        setResultCode(17);
        return;
      }
    }

    // Each case checks its own type; a push of another type does not match
    switch (pushType) {
      // The text filter is a case-sensitive substring test against the title, body or URL; an
      // empty filter matches every link. For example, abc matches a title of xabcx.
      case LINK:
        if (push.type == Push.PushType.LINK && (TextUtils.isEmpty(textFilter)
            || push.title.contains(textFilter)
            || push.body.contains(textFilter)
            || push.url.contains(textFilter))) {
          setResultCode(16);
          applyThenAction(then, push);
          return;
        }
        break;
      // For files, the filter is tested against the file name and body instead of a title.
      case FILE:
        if (push.type == Push.PushType.FILE && (TextUtils.isEmpty(textFilter)
            || push.fileName.contains(textFilter)
            || push.body.contains(textFilter))) {
          setResultCode(16);
          applyThenAction(then, push);
          return;
        }
        break;
      case NOTE:
        if (push.type == Push.PushType.NOTE && (TextUtils.isEmpty(textFilter) || push.title.contains(textFilter) || push.body.contains(textFilter))) {
          setResultCode(16);
          applyThenAction(then, push);
          return;
        }
        break;
      default:
        break;
    }

    // Reached when the push's type differs from the configured one or the filter is not found.
    setResultCode(17);
  }

  /**
   * Then 1 dismisses the push's notification group on the thread pool, then 2 dismisses the push
   * and schedules a sync, and 0 does neither. The throttled event is tracked for every match.
   */
  public static void applyThenAction(int then, final Push push) {
    if (then == 1) { // Dismiss
      new BackgroundTask() {
        @Override protected void performWork() throws OperationApplicationException, RemoteException {
          NotificationDismissedReceiver.dismissNotifications(Notifier.getGroupKey(push));
        }
      }.executeOnThreadPool();

    } else if (then == 2) { // Delete
      push.dismiss();
      SyncReceiver.scheduleSync();
    }

    Analytics.trackEventThrottled("tasker_event_triggered", DateUtils.DAY_IN_MILLIS);
  }

  public static void requestQuery(Push push) {
    Intent queryIntent = new Intent("com.twofortyfouram.locale.intent.action.REQUEST_QUERY");
    queryIntent.putExtra("com.twofortyfouram.locale.intent.extra.ACTIVITY", EditActivity.class.getName());
    // The key must use the same id that onReceive recovers from the host's query intent, or the
    // push will not be found.
    Prefs.putString("query_" + PluginHelper.IntentIds.generateId(queryIntent), push.getUri().toString());
    CyvirixApplication.instance.sendBroadcast(queryIntent);
  }

  @Override public void onReceive(Context context, Intent intent) {
    String savedUri = Prefs.getString("query_" + PluginHelper.IntentIds.getId(intent));

    // No stored URI for this id means no push to test, so the query is answered as not matching.
    if (TextUtils.isEmpty(savedUri)) {
      setResultCode(17);
      return;
    }

    try {
      Push push = Push.load(Uri.parse(savedUri));

      if (push != null) {
        handleQuery(intent, push);
      }
    } catch (Exception ignore) {
      setResultCode(17);
    }
  }
}
