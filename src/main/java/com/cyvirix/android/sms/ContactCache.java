package com.cyvirix.android.sms;

import android.annotation.TargetApi;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.etc.UploadFileReceiver;

import app.model.push.Recipient;

import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import app.sync2.FileCopyTask;
import app.util.AccountUtil;
import app.util.ContentResolverHelper;
import app.util.CrashReporter;
import app.util.CursorUtil;
import app.util.Logger;
import app.util.NetworkUtils;
import app.util.Prefs;
import app.util.StringUtils;

/**
 * Maps canonical-address ids to Recipients, resolved through the contacts provider. Contact
 * thumbnails are uploaded as a side effect, and cache access holds the ContactCache.class lock.
 */
@TargetApi(19)
public final class ContactCache {
    private static final Uri canonicalAddressesUri = Uri.parse("content://mms-sms/canonical-addresses");

    /**
     * Keys are the canonical-address ids that prefetch stores, not the phone numbers themselves.
     */
    public static final HashMap<String, Recipient> cache = new HashMap<>();
    static final HashSet<Uri> uploadingUris = new HashSet<>();

    private static long lastClearTime;

    /**
     * Never returns null. Any failure or unfound number gives a Recipient that uses msisdn for
     * name and number and has no thumbnail URL.
     */
    public static Recipient lookupContact(String recipientId, String msisdn) {
        try (Cursor cursor = ContentResolverHelper.queryRows(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(msisdn)), new String[]{"display_name", "number", "photo_thumb_uri"}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // The name falls back to msisdn when the contact has no display name.
                String name = CursorUtil.getStringOrDefault(cursor, "display_name", msisdn);
                String phoneNumber = CursorUtil.getStringOrDefault(cursor, "number", msisdn);
                String thumbnailUri = CursorUtil.getString(cursor, "photo_thumb_uri");

                if (TextUtils.isEmpty(thumbnailUri)) {
                    // Contact has no thumbnail
                    return new Recipient(name, msisdn, phoneNumber, null);
                }

                // The cached url is keyed by the thumbnail's content hash
                Uri thumbnail = Uri.parse(thumbnailUri);
                String contactHash = computeThumbnailHash(thumbnail);
                if (contactHash == null) {
                    // We couldn't compute the thumbnail hash
                    return new Recipient(name, msisdn, phoneNumber, null);
                }

                // The content hash is part of the key, so a changed contact photo gets a new key
                // and is uploaded again instead of reusing the old URL.
                String cacheKey = thumbnailUri + "_" + contactHash + "_url";
                String thumbnailFileUrl = Prefs.getString(cacheKey);

                if (!TextUtils.isEmpty(thumbnailFileUrl)) {
                    // We already have a file url cached, so we'll just return this.
                    return new Recipient(name, msisdn, phoneNumber, thumbnailFileUrl);
                } else if (!uploadingUris.contains(thumbnail) && (NetworkUtils.isWifiConnected() || !AccountUtil.UserSettings.getBoolean("mms_sync_wifi_only"))) {
                    // We don't have a file url yet, start uploading the thumbnail

                    Intent successIntent = new Intent(CyvirixApplication.instance, FileUploadedReceiver.class);
                    successIntent.putExtra("type", 1);
                    successIntent.putExtra(Intent.EXTRA_TEXT, recipientId);
                    successIntent.putExtra(Intent.EXTRA_STREAM, thumbnail);
                    successIntent.putExtra("kv_key", cacheKey);
                    successIntent.putExtra("success", true);

                    Intent failureIntent = new Intent(CyvirixApplication.instance, FileUploadedReceiver.class);
                    failureIntent.putExtra("type", 1);
                    failureIntent.putExtra(Intent.EXTRA_TEXT, recipientId);
                    failureIntent.putExtra(Intent.EXTRA_STREAM, thumbnail);
                    failureIntent.putExtra("kv_key", cacheKey);
                    failureIntent.putExtra("success", false);

                    Intent uploadIntent = new Intent(CyvirixApplication.instance, UploadFileReceiver.class);
                    uploadIntent.putExtra("success_intent", successIntent);
                    uploadIntent.putExtra("failure_intent", failureIntent);

                    FileCopyTask mmsCopy = new FileCopyTask(thumbnail, uploadIntent);
                    mmsCopy.executeOnThreadPool();
                    uploadingUris.add(thumbnail);
                    Logger.logDebug("Starting to upload thumbnail " + thumbnail);
                }
                return new Recipient(name, msisdn, phoneNumber, null);
            }
        } catch (Exception e) {
            // IllegalArgumentException, SQLiteException and "Couldn't read row 0" errors are
            // dropped without a report. Every error still ends in the fallback Recipient.
            if (!(e instanceof IllegalArgumentException) && !StringUtils.firstNonEmpty(e.getMessage()).startsWith("Couldn't read row 0") && !(e instanceof SQLiteException)) {
                CrashReporter.reportException(e);
            }
        }

        // Fallback when the contact isn't found or the lookup fails
        return new Recipient(msisdn, msisdn, msisdn, null);
    }

    static Recipient getCached(String msisdn) {
        synchronized (ContactCache.class) {
            return cache.get(msisdn);
        }
    }

    /**
     * Returns the Base64 MD5 of the thumbnail bytes, or null if opening or reading fails. A
     * 16-byte digest encodes to 24 characters ending in "==", with no line break.
     */
    private static String computeThumbnailHash(Uri uri) {
        String generatedHash = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[1024];

            try (DigestInputStream digestInputStream = new DigestInputStream(ContentResolverHelper.openStream(uri), messageDigest)) {
                while (digestInputStream.read(buffer, 0, buffer.length) != -1) {
                    // Reading feeds the digest
                }
                messageDigest = digestInputStream.getMessageDigest();
            }
            byte[] digest = messageDigest.digest();
            generatedHash = Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (Exception e) {
            Logger.logInfo(Log.getStackTraceString(e));
        }
        return generatedHash;
    }

    /**
     * Resolves ids that are not cached yet to addresses, then looks each one up as a contact. The
     * class lock is held for the whole run, including thumbnail hashing, so getCached waits until
     * it finishes.
     */
    static void prefetch(Set<String> recipients) {
        synchronized (ContactCache.class) {
            if ((System.currentTimeMillis() - lastClearTime) > TimeUnit.DAYS.toMillis(1)) {
                // Clear the cache periodically to make sure we don't have stale cache entries
                cache.clear();
                lastClearTime = System.currentTimeMillis();
            }

            List<String> unknownRecipients = new ArrayList<>();
            for (String recipient : recipients) {
                if (!cache.containsKey(recipient))
                    unknownRecipients.add(recipient);
            }

            if (unknownRecipients.size() > 0) {
                Logger.logDebug("Looking up " + unknownRecipients.size() + " recipients");
                Map<String, String> msisdnList = new HashMap<>();
                // Batches of 100 keep each query's bound arguments well under SQLite's parameter
                // limit.
                int partitionSize = 100;
                for (int i = 0; i < unknownRecipients.size(); i += partitionSize) {
                    // Split into more manageable chunks
                    List<String> idList = unknownRecipients.subList(i, Math.min(i + partitionSize, unknownRecipients.size()));
                    // For example, three ids give "?,?,?".
                    String idListString = TextUtils.join(",", Collections.nCopies(idList.size(), "?"));
                    String selection = "_id IN (" + idListString + ")";
                    try (Cursor cursor = ContentResolverHelper.queryRows(canonicalAddressesUri, new String[]{"_id", "address"}, selection, idList.toArray(new String[0]), null)) {
                        while (cursor.moveToNext()) {
                            msisdnList.put(CursorUtil.getString(cursor, "_id"), CursorUtil.getString(cursor, "address"));
                        }
                    }
                }

                // Ids that the canonical-addresses query did not return are not cached, so the
                // next prefetch tries them again.
                for (Map.Entry<String, String> recipient : msisdnList.entrySet()) {
                    Recipient contact = lookupContact(recipient.getKey(), recipient.getValue());
                    cache.put(recipient.getKey(), contact);
                }
            }
        }
    }
}
