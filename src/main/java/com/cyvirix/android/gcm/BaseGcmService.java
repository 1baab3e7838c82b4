/*
 * Decodes incoming cloud messages into JSON and sends them to subclass handlers by type.
 * handleIntent checks the message type, Base64-decodes the payload, inflates it to the size given
 * in the bytes extra, and parses the result as JSON. A type of tickle passes the whole object to
 * onTickle, and push passes its push member to onPush. Other types are ignored, and a missing type
 * is logged.
 */
package com.cyvirix.android.gcm;

import android.content.Intent;
import android.util.Base64;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.cyvirix.substruct.app.BaseIntentService;
import com.cyvirix.substruct.util.L;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import org.json.JSONException;
import org.json.JSONObject;

abstract class BaseGcmService extends BaseIntentService {
	public BaseGcmService() {
		super("BaseGcmService");
	}

	@Override
	protected final void handleIntent(Intent intent) throws DataFormatException, JSONException {
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		try {
			if (!intent.getExtras().isEmpty()) {
				String messageType = gcm.getMessageType(intent);
				if (("gcm")
						.equals(messageType)) {
					String base64Payload = intent.getStringExtra("payload");
					// The bytes extra is the expected size after decompression; a missing or
					// non-numeric value makes parseInt throw.
					int size = Integer.parseInt(intent.getStringExtra("bytes"));
					byte[] gzipPayload = Base64.decode(base64Payload, 0);
					byte[] payload = inflate(gzipPayload, size);
					// new String uses the platform default charset.
					JSONObject json = new JSONObject(new String(payload));
					if (json.isNull("type")) {
						L.e("Ignoring GCM message without a type");
					} else {
						String type = json.getString("type");
						if (type.equals("tickle")) {
							onTickle(json);
						} else if (type.equals("push")) {
							onPush(json.getJSONObject("push"));
						}
					}
				}
			}
		} finally {
			// Closes the messaging client even if decoding or parsing throws.
			gcm.close();
		}
	}

	private static byte[] inflate(byte[] input, int size) throws DataFormatException {
		if (size < 0) {
			throw new DataFormatException("Invalid payload size: " + size);
		}
		Inflater decompresser = new Inflater();
		try {
			decompresser.setInput(input);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Output is capped at size. For example, size 10000 inflates 4096, 4096 and then 1808
			// bytes.
			while (out.size() < size && !decompresser.finished()) {
				int count = decompresser.inflate(buffer, 0, Math.min(buffer.length, size - out.size()));
				// Zero output means the inflater needs more input or a dictionary, so stopping
				// here prevents an endless loop and returns what was decoded.
				if (count == 0) {
					break;
				}
				out.write(buffer, 0, count);
			}
			return out.toByteArray();
		} finally {
			decompresser.end();
		}
	}

	protected abstract void onTickle(JSONObject tickle) throws JSONException;

	protected abstract void onPush(JSONObject push) throws JSONException;
}
