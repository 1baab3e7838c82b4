/*
 * Reads the private action list inside a RemoteViews object through reflection and turns each
 * entry into a RemoteAction of type, view id and value. getRemoteActions climbs the class
 * hierarchy to find the list and hands it to parseActions, which pulls the named fields out of
 * every entry. getBitmap and buildTextMap then filter that result into the first image or a
 * view-id-to-text map. A reflection failure while reading the list is sent as a throttled
 * analytics event, and an empty result is returned instead of an exception.
 */
package com.cyvirix.android.notifications.mirroring;

import android.graphics.Bitmap;
import android.util.Log;
import android.util.SparseArray;
import android.widget.RemoteViews;

import app.analytics.Analytics;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

final class RemoteViewsParser {

    /**
     * getDeclaredField only sees the class it is called on, so the search starts at the runtime
     * class and moves up through its superclasses. Once a class declares mActions and its value is
     * a List, the parsed actions are returned; otherwise the loop keeps climbing. Null views, or
     * no class declaring the field, give an empty list.
     */
    static ArrayList<RemoteAction> getRemoteActions(String packageName, RemoteViews remoteViews) {
        ArrayList<RemoteAction> remoteActions = new ArrayList<>();
        if (remoteViews == null) return remoteActions;
        Class<?> remoteViewsClazz = remoteViews.getClass();
        while (remoteViewsClazz != null) {
            try {
                Field actionsField = remoteViewsClazz.getDeclaredField("mActions");
                actionsField.setAccessible(true);
                try {
                    Object actionArray = actionsField.get(remoteViews);
                    ArrayList<Object> actions = new ArrayList<>();
                    if (actionArray instanceof List) {
                        actions.addAll((List<?>) actionArray);
                        return parseActions(actions);
                    }
                } catch (Exception e) {
                    // At most one event per hour (60 * 60 * 1000 ms), so views that fail on every
                    // notification do not flood analytics. After reporting, the loop moves on to
                    // the superclass.
                    Analytics.newThrottledEvent("mirroring_error", 60 * 60 * 1000).putString("package_name", packageName).putString("stack", Log.getStackTraceString(e)).send();
                }
            } catch (NoSuchFieldException ignored) {
            }
            remoteViewsClazz = remoteViewsClazz.getSuperclass();
        }
        return remoteActions;
    }

    /**
     * The first bitmap that the views set, such as a player's album art, or null.
     */
    static Bitmap getBitmap(String packageName, RemoteViews remoteViews) {
        for (RemoteAction action : getRemoteActions(packageName, remoteViews)) {
            if (action.value instanceof Bitmap) return (Bitmap) action.value;
        }
        return null;
    }

    /**
     * Keeps only actions whose type is 9 or 10 and stores value.toString() under their view id. A
     * later action for the same id overwrites an earlier one. value is never null here because
     * parseActions drops actions without a value.
     */
    static SparseArray<String> buildTextMap(Collection<RemoteAction> remoteActions) {
        SparseArray<String> texts = new SparseArray<>();
        for (RemoteAction action : remoteActions) {
            if (action.type == 9 || action.type == 10) {
                texts.put(action.viewId, action.value.toString());
            }
        }
        return texts;
    }

    private static ArrayList<RemoteAction> parseActions(ArrayList<?> actions) throws IllegalAccessException {
        ArrayList<RemoteAction> remoteActions = new ArrayList<>();
        for (Object action : actions) {
            // getDeclaredFields excludes inherited members, so fields are gathered from the
            // action's own class and its direct superclass only. A field declared any higher up is
            // never read.
            Field[] actionFields1 = action.getClass().getDeclaredFields();
            Field[] actionFields2 = action.getClass().getSuperclass().getDeclaredFields();
            Field[] fields = new Field[actionFields1.length + actionFields2.length];
            System.arraycopy(actionFields1, 0, fields, 0, actionFields1.length);
            System.arraycopy(actionFields2, 0, fields, actionFields1.length, actionFields2.length);
            int viewId = 0;
            int type = 0;
            Object value = null;
            // value, nestedViews and pendingIntent all write the same variable, so when an action
            // has more than one of them, the last in field order wins. viewId and type stay 0 when
            // they are absent.
            for (Field field : fields) {
                field.setAccessible(true);
                if (field.getName().equals("value")) {
                    value = field.get(action);
                } else if (field.getName().equals("type")) {
                    type = field.getInt(action);
                } else if (field.getName().equals("viewId")) {
                    viewId = field.getInt(action);
                } else if (field.getName().equals("nestedViews")) {
                    value = field.get(action);
                } else if (field.getName().equals("pendingIntent")) {
                    value = field.get(action);
                }
            }
            if (value != null) {
                remoteActions.add(new RemoteAction(type, viewId, value));
            }
        }
        return remoteActions;
    }
}
