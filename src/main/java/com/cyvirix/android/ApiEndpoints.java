/*
 * Builds the URLs the app sends its API requests to. Nearly every getter appends a fixed path,
 * sometimes with an identifier formatted in, to getBaseUrl. getBaseUrl takes the cyvirix.api
 * system property when it is set, the toggled host in debuggable builds, and the production host
 * otherwise. toggleDebug and isDebug share the static baseUrl field and, like getBaseUrl, lock on
 * the class. The tracking getters skip getBaseUrl, so neither the override property nor the toggle
 * changes them.
 */
package com.cyvirix.android;

import android.content.pm.ApplicationInfo;

import app.util.LocaleFormat;

public final class ApiEndpoints {
    /**
     * Holds the host chosen by toggleDebug. It starts as the production host and getBaseUrl reads
     * it only when the app is debuggable.
     */
    private static String baseUrl = "https://api.cyvirix.com";

    private synchronized static String getBaseUrl() {
        // The system property cyvirix.api (e.g. http://127.0.0.1:8080) overrides the host.
        String override = System.getProperty("cyvirix.api");
        // A non-empty property wins first, then the debuggable flag decides whether baseUrl is
        // used. For example, a release build with debug toggled on still gets the production host,
        // because isDebuggable is false.
        if (override != null && !override.isEmpty()) {
            return override;
        }
        return isDebuggable() ? baseUrl : "https://api.cyvirix.com";
    }

    private static boolean isDebuggable() {
        // Reads CyvirixApplication.instance, so this method and every URL getter built on
        // getBaseUrl need the application object to exist first.
        return (CyvirixApplication.instance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * The host every endpoint is built on; app.resources.ApiClient builds its URLs on it too.
     */
    public static String getApiHost() {
        return getBaseUrl();
    }

    public synchronized static void toggleDebug() {
        // Flips between the debug and production hosts. Any value other than the debug host moves
        // the field to the debug host.
        if (baseUrl.equals("https://debug.cyvirix.com")) {
            baseUrl = "https://api.cyvirix.com";
        } else {
            baseUrl = "https://debug.cyvirix.com";
        }
    }

    public synchronized static boolean isDebug() {
        // Reports the toggle state even in non-debuggable builds, where getBaseUrl ignores it.
        return baseUrl.equals("https://debug.cyvirix.com");
    }

    /**
     * The tracking hosts are fixed and never follow the debug toggle; the system property
     * cyvirix.events, as for app.analytics.Analytics, overrides where the events go.
     */
    public static String getTrackUrl() {
        // Falls back to the track host when cyvirix.events is unset.
        return System.getProperty("cyvirix.events", "https://track.cyvirix.com");
    }

    public static String getTrackCounterUrl() {
        // A fixed string that neither cyvirix.events nor the toggle affects.
        return "https://track.cyvirix.com/counter";
    }

    public static String getAuthenticateUrl() {
        return getBaseUrl() + "/v2/authenticate";
    }

    public static String getUsersMeUrl() {
        return getBaseUrl() + "/v2/users/me";
    }

    public static String getEverythingUrl() {
        return getBaseUrl() + "/v2/everything";
    }

    public static String getDevicesUrl() {
        return getBaseUrl() + "/v2/devices";
    }

    public static String getDeviceUrl(String iden) {
        // The iden goes into the path as given, with no encoding. For iden "abc" the result is the
        // base host followed by "/v2/devices/abc".
        return getBaseUrl() + LocaleFormat.format("/v2/devices/%s", iden);
    }

    public static String getPushesUrl() {
        return getBaseUrl() + "/v2/pushes";
    }

    public static String getDeletePushesUrl() {
        // Paths under /v3 use the same host as the /v2 ones; only the prefix differs.
        return getBaseUrl() + "/v3/delete-pushes";
    }

    public static String getPushUrl(String iden) {
        return getBaseUrl() + LocaleFormat.format("/v2/pushes/%s", iden);
    }

    public static String getChatsUrl() {
        return getBaseUrl() + "/v2/chats";
    }

    public static String getChatListUrl() {
        // Returns the same URL as getChatsUrl.
        return getBaseUrl() + "/v2/chats";
    }

    public static String getChatUrl(String iden) {
        return getBaseUrl() + LocaleFormat.format("/v2/chats/%s", iden);
    }

    public static String getBlocksUrl() {
        return getBaseUrl() + "/v2/blocks";
    }

    public static String getGrantsUrl() {
        return getBaseUrl() + "/v2/grants";
    }

    public static String getSubscriptionsUrl() {
        return getBaseUrl() + "/v2/subscriptions";
    }

    public static String getSubscriptionUrl(String iden) {
        return getBaseUrl() + LocaleFormat.format("/v2/subscriptions/%s", iden);
    }

    public static String getChannelsUrl() {
        return getBaseUrl() + "/v2/channels";
    }

    public static String getGrantUrl(String iden) {
        return getBaseUrl() + LocaleFormat.format("/v2/grants/%s", iden);
    }

    public static String getSuggestTargetsUrl() {
        return getBaseUrl() + "/v3/suggest-targets";
    }

    public static String getAutocompleteTargetsUrl() {
        return getBaseUrl() + "/v3/autocomplete-targets";
    }

    public static String getEphemeralsUrl() {
        return getBaseUrl() + "/v2/ephemerals";
    }

    public static String getUploadDeviceContactsUrl() {
        return getBaseUrl() + "/v3/upload-device-contacts";
    }

    public static String getErrorReportUrl() {
        return getBaseUrl() + "/v2/error-report";
    }

    public static String getDeleteFileUrl() {
        return getBaseUrl() + "/v2/delete-file";
    }

    public static String getEmailUrl() {
        return getBaseUrl() + "/v2/email";
    }

    public static String getSetPermanentUrl() {
        return getBaseUrl() + "/v3/set-permanent";
    }

    public static String getStartUploadUrl() {
        return getBaseUrl() + "/v3/start-upload";
    }

    public static String getFinishUploadUrl() {
        return getBaseUrl() + "/v3/finish-upload";
    }

    public static String getSetAppStateUrl() {
        return getBaseUrl() + "/v3/set-app-state";
    }

    public static String getSendInviteUrl() {
        return getBaseUrl() + "/v3/send-invite";
    }

    public static String getSendAppLinksUrl() {
        return getBaseUrl() + "/v3/send-app-links";
    }

    public static String publicClient(String clientId) {
        return getBaseUrl() + LocaleFormat.format("/v2/clients/%s", clientId);
    }

    public static String oauthAuthorize() {
        return getBaseUrl() + "/v2/oauth2/authorize";
    }

    public static String authorizationRequest(String token) {
        // The token becomes a path segment in the same way as the iden in the other formatted
        // getters.
        return getBaseUrl() + LocaleFormat.format("/v2/oauth2/requests/%s", token);
    }
}
