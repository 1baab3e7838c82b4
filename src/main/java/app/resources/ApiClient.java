package app.resources;

import com.cyvirix.android.ApiEndpoints;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URLs of the REST API as the app.* code names them. Each is built on ApiEndpoints, so they share
 * its host (and its override, the system property cyvirix.api).
 */
public final class ApiClient {
    private static String url(String path) {
        return ApiEndpoints.getApiHost() + path;
    }

    // Sign-in and account

    public static String getAuthUrl() {
        return ApiEndpoints.getAuthenticateUrl();
    }

    public static String meUrl() {
        return ApiEndpoints.getUsersMeUrl();
    }

    /**
     * DELETE on this URL deletes the account.
     */
    public static String accountEndpoint() {
        return ApiEndpoints.getUsersMeUrl();
    }

    /**
     * Posts a store purchase ({type, subscription_id, purchase_token}) for the pro upgrade.
     */
    public static String upgradeUrl() {
        return url("/v3/upgrade");
    }

    public static String getDowngradeUrl() {
        return url("/v3/downgrade");
    }

    // Sync

    public static String syncUrl() {
        return url("/v3/sync");
    }

    // Devices

    public static String createDeviceUrl() {
        return ApiEndpoints.getDevicesUrl();
    }

    public static String deviceUrl(String iden) {
        return ApiEndpoints.getDeviceUrl(iden);
    }

    /**
     * Without an iden: the awake state of this device ({guid, awake}).
     */
    public static String deviceUrl() {
        return ApiEndpoints.getSetAppStateUrl();
    }

    // Pushes

    public static String pushesUrl() {
        return ApiEndpoints.getPushesUrl();
    }

    /**
     * DELETE on this URL clears the push history.
     */
    public static String pushesEndpoint() {
        return ApiEndpoints.getPushesUrl();
    }

    public static String createPushUrl() {
        return ApiEndpoints.getPushesUrl();
    }

    public static String pushUrl(String iden) {
        return ApiEndpoints.getPushUrl(iden);
    }

    public static String deletePushesUrl() {
        return ApiEndpoints.getDeletePushesUrl();
    }

    // Ephemerals: {type: "push", push: {...}, targets?} relayed to the user's other devices

    public static String ephemeralsUrl() {
        return ApiEndpoints.getEphemeralsUrl();
    }

    public static String getEphemeralsUrl() {
        return ApiEndpoints.getEphemeralsUrl();
    }

    /**
     * The SMS change notice ({type: "push", push}) goes out as an ephemeral.
     */
    public static String getPushUrl() {
        return ApiEndpoints.getEphemeralsUrl();
    }

    /**
     * Mirrored notifications and dismissals ({type: "push", push, targets}) go out as ephemerals.
     */
    public static String getPushesUrl() {
        return ApiEndpoints.getEphemeralsUrl();
    }

    // Texts sent through a phone

    public static String updateTextUrl() {
        return url("/v3/update-text");
    }

    public static String deleteTextUrl() {
        return url("/v3/delete-text");
    }

    // Stored blobs by key ({key, data} to store, {key} to read)

    public static String getApiUrl() {
        return ApiEndpoints.getSetPermanentUrl();
    }

    public static String getPhonebookUrl() {
        return ApiEndpoints.getSetPermanentUrl();
    }

    public static String getThreadsUrl() {
        return url("/v3/get-permanent");
    }

    public static String getStorageUrl() {
        return url("/v3/get-permanent");
    }

    // Uploads

    public static String startUploadUrl() {
        return ApiEndpoints.getStartUploadUrl();
    }

    public static String finishUploadUrl() {
        return ApiEndpoints.getFinishUploadUrl();
    }

    /**
     * Posts {size, mimeType} of an MMS part; the answer holds uploadUrl.
     */
    public static String mmsUrls() {
        return url("/v3/mms-urls");
    }

    // Chats, contacts and blocks

    public static String contactsUrl() {
        return url("/v2/contacts");
    }

    public static String chatUrl(String iden) {
        return ApiEndpoints.getChatUrl(iden);
    }

    public static String getDeleteChatUrl(String iden) {
        return ApiEndpoints.getChatUrl(iden);
    }

    public static String blocksUrl() {
        return ApiEndpoints.getBlocksUrl();
    }

    public static String getDeleteGrantUrl(String iden) {
        return ApiEndpoints.getGrantUrl(iden);
    }

    // Channels and subscriptions

    public static String subscriptionsUrl() {
        return ApiEndpoints.getSubscriptionsUrl();
    }

    public static String getDeleteSubscriptionUrl(String iden) {
        return ApiEndpoints.getSubscriptionUrl(iden);
    }

    /**
     * The iden is that of the subscription to the channel (SyncCache.subscriptions).
     */
    public static String getChannelUrl(String iden) {
        return ApiEndpoints.getSubscriptionUrl(iden);
    }

    public static String getDeleteChannelUrl(String iden) {
        return ApiEndpoints.getChannelsUrl() + "/" + iden;
    }

    public static String getChannelInfoUrl(String tag) {
        try {
            return url("/v2/channel-info?tag=" + URLEncoder.encode(tag, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
