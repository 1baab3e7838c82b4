/*
 * Sends a picture MMS described by an Ephemeral row and writes the outcome back to that row.
 * onReceive resolves the row's Uri and calls goAsync. sendPicture then works on a serial
 * BackgroundTask: it loads the row, reads the carrier MMS limits, downloads the image from the
 * ephemeral's fileUrl, scales and compresses it to fit, and sends it with SmsSender.sendMms. It
 * then stores the message with its status and timestamp (encrypted if enabled) back in the row
 * with sync_state 1 and schedules a sync. An exception before that point instead sets sync_state
 * -1, schedules a sync and reports the exception.
 */
package com.cyvirix.android.sms;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.etc.SyncReceiver;

import app.model.push.Ephemeral;
import app.util.BackgroundTask;
import app.util.ContentResolverHelper;
import app.util.CrashReporter;
import app.util.EndToEndCrypto;
import app.util.Prefs;
import app.util.WrappedException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import okhttp3.Request;

import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class SendPictureMmsReceiver extends BroadcastReceiver {
    private static void sendPicture(final PendingResult pendingResult, final Uri uri) {
        new BackgroundTask() {
            @Override protected void performWork() {
                try {
                    Ephemeral ephemeral = Ephemeral.load(uri);
                    Ephemeral.SmsMessage2 message = new Ephemeral.SmsMessage2(ephemeral.data);
                    // Throwing here lands in the outer catch, so the row is marked sync_state -1.
                    if (TextUtils.isEmpty(message.fileType)) throw new WrappedException("Picture text has empty file type, deleting");

                    BaseBundle config = SmsManager.getDefault().getCarrierConfigValues();
                    int maxImageHeight = config.getInt("maxImageHeight");
                    int maxImageWidth = config.getInt("maxImageWidth");
                    int maxMessageSize = config.getInt("maxMessageSize");
                    // BaseBundle.getInt returns 0 for an absent key, so zero means a missing image
                    // limit. With maxMessageSize at 32768 or less, the compression loop's test
                    // (size + 32768 < maxMessageSize) could never pass.
                    if (maxImageHeight == 0 || maxImageWidth == 0 || maxMessageSize <= 32768)
                        throw new WrappedException("Cannot send MMS, invalid carrier config");
                    Request request = new Request.Builder().url(ephemeral.fileUrl).build();
                    // try-with-resources closes the downloaded body stream once decoding and all
                    // later steps in this block finish.
                    try (InputStream in = CyvirixApplication.networkClient.newCall(request).execute().body().byteStream()) {
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        int height = bitmap.getHeight();
                        int width = bitmap.getWidth();
                        // Scales by the side that most exceeds its limit and keeps the aspect ratio. For example,
                        // 4000x3000 with a 640x480 limit gives a factor of 640/4000 = 0.16, which
                        // yields 640x480.
                        if (height > maxImageHeight || width > maxImageWidth) {
                            // If the image is relatively wider than the limit box, width is the
                            // binding side. Otherwise height is: 3000x4000 with a 640x480 limit
                            // has ratio 0.75 < 1.33, so width becomes 3000*480/4000 = 360 and
                            // height 480.
                            if ((double) width / height > (double) maxImageWidth / maxImageHeight) {
                                height = (int) (height * ((double) maxImageWidth / width));
                                width = maxImageWidth;
                            } else {
                                width = (int) (width * ((double) maxImageHeight / height));
                                height = maxImageHeight;
                            }
                            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                        }
                        boolean isPng = message.fileType.equals("image/png");
                        Bitmap.CompressFormat compressFormat = isPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
                        byte[] imageBytes = null;
                        // Makes up to four attempts at quality 90 and shrinks both sides to 75%
                        // after each miss. For example, 640x480 tries 640x480, 480x360, 360x270,
                        // then 270x202. If all four miss, imageBytes stays null.
                        for (int i = 0; i < 4; i++) {
                            try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
                                bitmap.compress(compressFormat, 90, byteArrayOutputStream);
                                // The image must be more than 32768 bytes under the limit: with
                                // maxMessageSize 307200, images up to 274431 bytes pass.
                                if (byteArrayOutputStream.size() + 32768 < maxMessageSize) {
                                    imageBytes = byteArrayOutputStream.toByteArray();
                                    break;
                                } else {
                                    height = (int) (height * 0.75);
                                    width = (int) (width * 0.75);
                                    bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                                }
                            }
                        }
                        if (imageBytes == null) throw new WrappedException("Unable to resize and compress bitmap");
                        SmsSender.MmsPart mmsPart = new SmsSender.MmsPart(message.guid, imageBytes, isPng ? "image/png" : "image/jpeg");
                        // Whole seconds minus one, taken before the send starts.
                        double timestamp = Math.floor(System.currentTimeMillis() / 1000.0) - 1;
                        try {
                            // The URL is saved under the guid before sending, and it stays saved
                            // even if the send fails.
                            Prefs.putString(message.guid, ephemeral.fileUrl);
                            SmsSender.sendMms(message.addresses, message.message, mmsPart, message.guid);
                            message.json.put("status", "sent");
                            ephemeral.json.put("skip_delete_file", true);
                        } catch (Exception e) {
                            message.json.put("status", "failed");
                        }
                        message.json.put("timestamp", timestamp);
                        if (EndToEndCrypto.isEncryptionEnabled()) {
                            JSONObject push = new JSONObject();
                            push.put("encrypted", true);
                            push.put("ciphertext", EndToEndCrypto.encrypt(message.json.toString()));
                            // target_device_iden stays in clear next to the ciphertext.
                            push.put("target_device_iden", message.targetDeviceIden);
                            ephemeral.json.put("data", push);
                        } else {
                            ephemeral.json.put("data", message.json);
                        }
                        ContentValues values = new ContentValues();
                        values.put("data", ephemeral.json.toString());
                        values.put("sync_state", 1);
                        ContentResolverHelper.updateRows(ephemeral.getUri(), values, null, null);
                        SyncReceiver.scheduleSync();
                    }
                } catch (Exception e) {
                    ContentValues values = new ContentValues();
                    values.put("sync_state", -1);
                    ContentResolverHelper.updateRows(uri, values, null, null);
                    SyncReceiver.scheduleSync();
                    CrashReporter.reportException(e);
                } finally {
                    // Finishing in finally releases the async broadcast whether the work succeeded
                    // or threw.
                    pendingResult.finish();
                }
            }
        }.executeSerially();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the Uri lookup runs in onReceive; everything else runs on the background task.
        Uri uri = Ephemeral.uriFor(intent.getStringExtra(Intent.EXTRA_TEXT));
        sendPicture(goAsync(), uri);
    }
}
