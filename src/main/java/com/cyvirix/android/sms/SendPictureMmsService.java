/*
 * Sends a picture MMS described by a stored push record. It loads the record by its identifier,
 * downloads the image from the record's file URL, scales and recompresses it to fit the carrier's
 * MMS limits, and hands it to SmsSender. The result, sent or failed, and a timestamp are written
 * back into the record's data, encrypted when end-to-end encryption is on, and the row gets
 * sync_state 1 before a sync is scheduled. Any exception along the way sets sync_state -1 on the
 * row instead. sendPicture starts the service with the identifier.
 */
package com.cyvirix.android.sms;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.TextUtils;

import okhttp3.Request;
import com.cyvirix.android.CyvirixApplication;
import app.model.push.Ephemeral;
import com.cyvirix.android.base.BaseIntentService;
import com.cyvirix.substruct.util.QuietException;
import app.util.EndToEndCrypto;
import app.util.ContentResolverHelper;
import com.cyvirix.android.util.ErrorReporter;
import app.util.Prefs;
import com.cyvirix.android.etc.SyncService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class SendPictureMmsService extends BaseIntentService {

	@Override
	protected final void processIntent(final Intent intent) {
		// The identifier arrives as EXTRA_TEXT, as sendPicture puts it there; smsUri is built
		// before the try so the catch block can still mark the row when loading fails.
		final String pushIden = intent.getStringExtra(Intent.EXTRA_TEXT);
		final Uri smsUri = Ephemeral.uriFor(pushIden);

		try {
			final Ephemeral push = Ephemeral.load(smsUri);

			Ephemeral.SmsMessage2 pictureInfo = new Ephemeral.SmsMessage2(push.data);
			// Throwing here reaches the outer catch, which marks the row with sync_state -1.
			if (TextUtils.isEmpty(pictureInfo.fileType)) {
				throw new QuietException("Picture text has empty file type, deleting");
			}

			SmsManager smsManager = SmsManager.getDefault();
			Bundle carrierConfigValues = smsManager.getCarrierConfigValues();

			int maxWidth = carrierConfigValues.getInt("maxImageWidth");
			int maxHeight = carrierConfigValues.getInt("maxImageHeight");
			// Bundle.getInt gives 0 for an absent key, which the check below rejects;
			// maxMessageSize must also exceed 32768 because the compression loop keeps 32768 bytes
			// of the limit spare.
			int maxMessageSize = carrierConfigValues.getInt("maxMessageSize");

			// Sanity check
			if (maxWidth == 0 || maxHeight == 0 || maxMessageSize <= 32768) {
				throw new QuietException("Cannot send MMS, invalid carrier config");
			}

			byte[] compressedData = null;

			Request request = new Request.Builder().url(push.fileUrl).build();
			// The response stream is closed when this block exits, which is after the MMS has been
			// sent and the row updated.
			try (InputStream httpStream = CyvirixApplication.networkClient.newCall(request).execute().body().byteStream()) {
				Bitmap bitmap = BitmapFactory.decodeStream(httpStream);
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();

				// Both sides are fitted with one scale, keeping the aspect ratio: 4000x3000 with limits
				// 1280x1024 gives scale 0.32 and 1280x960.
				if (height > maxHeight || width > maxWidth) {
					if (width > height) {
						// The smaller of the two ratios is used so that both sides end up within
						// their limits.
						double scale = Math.min((double) maxWidth / width, (double) maxHeight / height);
						height = (int) Math.round(height * scale);
						width = (int) Math.round(width * scale);
					} else {
						double scale = Math.min((double) maxWidth / width, (double) maxHeight / height);
						width = (int) Math.round(width * scale);
						height = (int) Math.round(height * scale);
					}

					// Scale
					bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
				}

				// Any file type other than image/png is sent as JPEG.
				boolean isPng = pictureInfo.fileType.equals("image/png");
				Bitmap.CompressFormat compressFormat = isPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;

				// Compress the image, shrinking it until it fits in the maximum size allowed
				final int maxTries = 4;
				// Each failed attempt shrinks both sides to 75%, truncated: 1280x960 becomes
				// 960x720, then 720x540, then 540x405. If none of the four attempts fits,
				// compressedData stays null.
				for (int i = 0; i < maxTries; i++) {
					try (ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
						bitmap.compress(compressFormat, 90, bos);
						// The fit test is strict: with maxMessageSize 307200 an image of at most
						// 274431 bytes is accepted.
						if (bos.size() + 32768 < maxMessageSize) {
							compressedData = bos.toByteArray();
							break;
						} else {
							// Scale the bitmap down to 75% of its size
							height = (int) (height * 0.75);
							width = (int) (width * 0.75);
							bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
						}
					}
				}

				if (compressedData == null) {
					throw new QuietException("Unable to resize and compress bitmap");
				}

				SmsSender.MmsPart pduPart = new SmsSender.MmsPart(pictureInfo.guid, compressedData, isPng ? "image/png" : "image/jpeg");
				// Whole seconds minus one: 1700000000500 ms gives 1700000000, then 1699999999.
				double timestamp = Math.floor(System.currentTimeMillis() / 1000.0) - 1;

				try {
					// The URL is stored under the message guid before sending, so it stays stored
					// even if sendMms throws.
					Prefs.putString(pictureInfo.guid, push.fileUrl);
					SmsSender.sendMms(pictureInfo.addresses, pictureInfo.message, pduPart, pictureInfo.guid);

					// Mark as sent and keep the uploaded file
					pictureInfo.json.put("status", "sent");
					// skip_delete_file is set only when sendMms returns normally.
					push.json.put("skip_delete_file", true);
				} catch (Exception e) {
					// A failed send does not reach the outer catch: the record is still written
					// with status failed and sync_state 1.
					pictureInfo.json.put("status", "failed");
				}

				pictureInfo.json.put("timestamp", timestamp);
				// With encryption on, data is replaced by an envelope holding the ciphertext of
				// the whole message JSON and the target device iden; otherwise the plain JSON is
				// stored.
				if (EndToEndCrypto.isEncryptionEnabled()) {
					JSONObject cipher = new JSONObject();
					cipher.put("encrypted", true);
					cipher.put("ciphertext", EndToEndCrypto.encrypt(pictureInfo.json.toString()));
					cipher.put("target_device_iden", pictureInfo.targetDeviceIden);
					push.json.put("data", cipher);
				} else {
					push.json.put("data", pictureInfo.json);
				}

				ContentValues update = new ContentValues();
				update.put("data", push.json.toString());
				update.put("sync_state", Integer.valueOf(1));
				ContentResolverHelper.updateRows(push.getUri(), update, null, null);

				SyncService.scheduleSync();
			}
		} catch (Exception e) {
			// Covers failures in loading, carrier config, download, compression and the row
			// update; only sync_state is changed here, the data column is left as it was.
			ContentValues update = new ContentValues();
			update.put("sync_state", Integer.valueOf(-1));
			ContentResolverHelper.updateRows(smsUri, update, null, null);

			SyncService.scheduleSync();
			ErrorReporter.report(e);
		}
	}

	/**
	 * Only the identifier is passed; everything else is loaded from the stored record in
	 * processIntent.
	 */
	public static void sendPicture(final String pushIden) {
		Intent intent = new Intent(CyvirixApplication.instance, SendPictureMmsService.class);
		intent.putExtra(Intent.EXTRA_TEXT, pushIden);
		CyvirixApplication.instance.startService(intent);
	}

}
