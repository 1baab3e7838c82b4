/*
 * Sends SMS and MMS messages through the platform SmsManager and reports each send to a sent
 * receiver keyed by a guid. For MMS, buildMmsPdu uses reflection on the hidden
 * com.google.android.mms.pdu classes to assemble a send request. The request holds a SMIL layout
 * part, an optional text part and an optional media part, and is then encoded. sendMms writes
 * those bytes to a cache file and hands the system a FileProvider URI to it. Both send paths share
 * sentGuids to drop a repeated guid, and both record a body prefix in SmsSync.guidsByPrefix.
 */
package com.cyvirix.android.sms;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.cyvirix.android.CyvirixApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.analytics.Analytics;
import app.resources.Features;
import app.util.AccountUtil;
import app.util.AndroidUtils;
import app.util.PendingIntents;
import app.util.Permissions;
import app.util.Prefs;
import app.util.Logger;

import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.KITKAT)
public final class SmsSender {
	/**
	 * Describes one attachment for buildMmsPdu; a null MmsPart means a message without media.
	 */
	public static class MmsPart {
		public final String fileName;
		public final byte[] contentId;
		/**
		 * Turned into bytes and set as the media part's content type; its byte length is also
		 * counted in the message size.
		 */
		public final String data;

		MmsPart(String fileName, byte[] contentId, String data) {
			this.fileName = fileName;
			this.contentId = contentId;
			this.data = data;
		}
	}

	/**
	 * Returns the encoded PDU bytes; isMmsSupported treats any throw from here as MMS being
	 * unusable on the device.
	 */
	@SuppressWarnings("unchecked")
	private static byte[] buildMmsPdu(List<String> recipients, String body, MmsPart data) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
		Class<byte[]> byteArrayClass = byte[].class;

		// retyping:
		Class<?> charType = int.class;
		Class<byte[]> arrayByteType = byteArrayClass;

		Class<?> encodedStringValueClass = Class.forName("com.google.android.mms.pdu.EncodedStringValue");
		Constructor<?> encodedStringValueConstructor = encodedStringValueClass.getConstructor(String.class);

		Class<?> sendReqClass = Class.forName("com.google.android.mms.pdu.SendReq");
		Object sendReq = sendReqClass.newInstance();

		// The sender number is set only when SMS permissions are granted and the telephony manager
		// reports a non-empty line number; otherwise the request carries no from field.
		if (Permissions.areAllGranted(Features.SMS_PERMISSIONS)) {
			String lineNumber = AndroidUtils.getTelephonyManager().getLine1Number();
			if (!TextUtils.isEmpty(lineNumber)) {
				// setFrom is looked up two levels up the SendReq hierarchy, because
				// getDeclaredMethod finds only methods declared on the exact class it is called
				// on.
				Method setFrom = sendReqClass.getSuperclass().getSuperclass().getDeclaredMethod("setFrom", encodedStringValueClass);
				setFrom.invoke(sendReq, encodedStringValueConstructor.newInstance(lineNumber));
			}
		}
		// encodeStrings is static, hence the null receiver; the recipient array is wrapped in an
		// Object[] so invoke does not spread it into separate arguments.
		Method encodeStrings = encodedStringValueClass.getDeclaredMethod("encodeStrings", new Class<?>[]{String[].class});
		Object encodedEmptyStrings = encodeStrings.invoke(null, new Object[]{recipients.toArray(new String[recipients.size()])});

		// The parameter type for setTo is taken from the runtime class of the array encodeStrings
		// returned, so its element class never has to be named.
		Method setTo = sendReqClass.getDeclaredMethod("setTo", new Class<?>[]{encodedEmptyStrings.getClass()});
		setTo.invoke(sendReq, new Object[]{encodedEmptyStrings});

		// The date, in seconds since the epoch, is set only below API level S; on later releases
		// the request goes without it.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
			Method setDate = sendReqClass.getSuperclass().getDeclaredMethod("setDate", long.class);
			setDate.invoke(sendReq, new Object[]{System.currentTimeMillis() / 1000});
		}



		Class<?> pduBodyClass = Class.forName("com.google.android.mms.pdu.PduBody");
		Object pduBody = pduBodyClass.newInstance();
		Method setBody = sendReqClass.getSuperclass().getDeclaredMethod("setBody", pduBodyClass);
		setBody.invoke(sendReq, pduBody);

		// Each PduPart setter is resolved once here and handed to the part builders, which take
		// them by position, so the argument order at each call decides which setter a builder
		// really invokes.
		Class<?> pduPartClass = Class.forName("com.google.android.mms.pdu.PduPart");
		Method setCharset = pduPartClass.getDeclaredMethod("setCharset", new Class<?>[]{charType});
		Method setContentType = pduPartClass.getDeclaredMethod("setContentType", new Class<?>[]{arrayByteType});
		Method setContentLocation = pduPartClass.getDeclaredMethod("setContentLocation", new Class<?>[]{arrayByteType});
		Method setContentId = pduPartClass.getDeclaredMethod("setContentId", new Class<?>[]{arrayByteType});
		Method setData = pduPartClass.getDeclaredMethod("setData", new Class<?>[]{arrayByteType});
		Method getData = pduPartClass.getDeclaredMethod("getData");
		Method addPart = pduBodyClass.getDeclaredMethod("addPart", new Class<?>[]{pduPartClass});



		// Parts are added in a fixed order: the SMIL layout first, then text, then media.
		Object smilPart = createSmilPart(data, pduPartClass, setCharset, setContentType, setContentLocation, setContentId, setData);
		addPart.invoke(pduBody, smilPart);

		// len sums only the text and media parts, each as its data length plus its content type
		// length; the SMIL part is not counted. Example: body "hi" without media gives 2 + 10 =
		// 12.
		int len = 0;
		if (!TextUtils.isEmpty(body)) {
			Object textPart = createTextPart(body, pduPartClass, setCharset, setContentType, setContentLocation, setContentId, setData);
			addPart.invoke(pduBody, textPart);
			len += ((byte[])getData.invoke(textPart)).length + "text/plain".getBytes().length;
		}

		if (data != null) {
			Object intermediary = createMediaPart(data, pduPartClass, setContentType, setContentLocation, setContentId, setData);
			addPart.invoke(pduBody, intermediary);
			// Given createMediaPart's argument order, the media part's data is data.contentId, so
			// its length plus the bytes of data.data is added here.
			len += ((byte[])getData.invoke(intermediary)).length + data.data.getBytes().length; // +ContentType
		}


		// body length in bytes, excluding from and to fields
		Method setMessageSize = sendReqClass.getDeclaredMethod("setMessageSize", new Class<?>[]{long.class});
		// The int len is widened to the long parameter by Method.invoke.
		setMessageSize.invoke(sendReq, len);

		Method setMessageClass = sendReqClass.getDeclaredMethod("setMessageClass", new Class<?>[]{byteArrayClass});
		setMessageClass.invoke(sendReq, new Object[]{"personal".getBytes()});

		// time to live in seconds - 7 days
		Method setExpiry = sendReqClass.getDeclaredMethod("setExpiry", new Class<?>[]{long.class});
		setExpiry.invoke(sendReq, 60*60*24*7);



		// If one of these three lookups or calls fails, those after it in the block are skipped
		// and the build continues without them.
		try {
			Method setPriority = sendReqClass.getSuperclass().getDeclaredMethod("setPriority", new Class<?>[]{charType});
			setPriority.invoke(sendReq, 0x81);

			Method setDeliveryReport = sendReqClass.getDeclaredMethod("setDeliveryReport", new Class<?>[]{charType});
			setDeliveryReport.invoke(sendReq, 0x81);

			Method setReadReport = sendReqClass.getDeclaredMethod("setReadReport", new Class<?>[]{charType});
			setReadReport.invoke(sendReq, 0x81);
		} catch (Exception e) {
			// These calls are optional; a failure is only logged.
			Logger.logInfo("Exception of type " + e.getClass().getName() + " thrown during calls where it is safe? to ignore");
		}

		Class<?> genericPduClass = Class.forName("com.google.android.mms.pdu.GenericPdu");
		Class<?> pduComposerClass = Class.forName("com.google.android.mms.pdu.PduComposer");
		// The composer takes the application context and the request as its GenericPdu-typed
		// argument; make() returns the encoded bytes.
		Object pduComposer = pduComposerClass.getConstructor(Context.class, genericPduClass)
				.newInstance(CyvirixApplication.instance, sendReq);
		Method make = pduComposerClass.getDeclaredMethod("make");
		byte[] pduEncoded = (byte[]) make.invoke(pduComposer);
		return pduEncoded;
	}

	/**
	 * Any failure while building the JSON or broadcasting is swallowed, so a send never fails
	 * because of this step.
	 */
	private static void sendDismissalBroadcast() {
		// Broadcasts a dismissal of the SMS notification within this app.
		try {
			JSONObject json = new JSONObject();
			json.put("type", "dismissal");
			json.put("package_name", "sms");
			json.put("notification_id", 0);
			json.put("notification_tag", JSONObject.NULL);
			json.put("source_device_iden", AccountUtil.getDeviceIden());
			json.put("source_user_iden", AccountUtil.getUserIden());

			Intent intent = new Intent("dismiss_notification");
			// setPackage limits delivery to receivers in this app's own package.
			intent.setPackage(CyvirixApplication.instance.getPackageName());
			intent.putExtra(Intent.EXTRA_TEXT, json.toString());

			CyvirixApplication.instance.sendBroadcast(intent);
		} catch (Exception e) {
			// Ignore
		}
	}

	/**
	 * Parameter names differ from the methods the caller passes: setName receives
	 * setContentLocation, setContentLocation receives setContentId and setId receives setData. The
	 * part thus gets data.data as content type, fileName as content location and content id, and
	 * contentId as its data; no charset is set.
	 */
	private static Object createMediaPart(MmsPart data, Class<?> pduPartClass, Method setContentType, Method setName, Method setContentLocation, Method setId) throws IllegalAccessException, InstantiationException, InvocationTargetException {
		Object part = pduPartClass.newInstance();

		setContentType.invoke(part, data.data.getBytes());
		setName.invoke(part, data.fileName.getBytes());
		setContentLocation.invoke(part, data.fileName.getBytes());
		setId.invoke(part, data.contentId);
		return part;
	}

	private static Object createSmilPart(MmsPart data, Class<?> pduPartClass, Method setCharset, Method setContentType, Method setContentLocation, Method setId, Method setData) throws IllegalAccessException, InstantiationException, InvocationTargetException {
		// With a media part, an img element naming its fileName shares the Text region with the
		// text; without one, the SMIL holds only the text reference.
		String img = data != null
				? "<img src=\"" + data.fileName + "\" region=\"Text\" />"
				: "";

		// The text element always points at text_0.txt, the same content location createTextPart
		// sets, so layout and text part match by that name.
		String smil = "<smil><head><layout><root-layout/><region height=\"100%\" id=\"Text\" left=\"0%\" top=\"0%\" width=\"100%\"/></layout></head><body><par dur=\"8000ms\"><text src=\"text_0.txt\" region=\"Text\"/>"
				+ img
				+ "</par></body></smil>";

		Object smilPart = pduPartClass.newInstance();
		setCharset.invoke(smilPart, 106);
		setContentType.invoke(smilPart, "application/smil".getBytes());
		setContentLocation.invoke(smilPart, "smil.xml".getBytes());
		setId.invoke(smilPart, "smil".getBytes());
		setData.invoke(smilPart, smil.getBytes());
		return smilPart;
	}

	/**
	 * body.getBytes() uses the platform default charset; location text_0.txt and id text_0 are
	 * fixed.
	 */
	private static Object createTextPart(String body, Class<?> pduPartClass, Method setCharset, Method setContentType, Method setContentLocation, Method setId, Method setData) throws IllegalAccessException, InstantiationException, InvocationTargetException {
		Object part = pduPartClass.newInstance();
		setCharset.invoke(part, 106);
		setContentType.invoke(part, "text/plain".getBytes());
		setContentLocation.invoke(part, "text_0.txt".getBytes());
		setId.invoke(part, "text_0".getBytes());
		setData.invoke(part, body.getBytes());
		return part;
	}

	/**
	 * Guids already sent in this process, guarded by the SmsSender class lock and never cleared,
	 * so a guid repeated later in the same process is skipped.
	 */
	private static Set<String> sentGuids = new HashSet<>();



	/**
	 * Permissions are checked on every call, before the cached value, so missing MMS permissions
	 * return false even after a stored success.
	 */
	public static boolean isMmsSupported() {
		if (!Permissions.areAllGranted(Features.MMS_PERMISSIONS)) {
			return false;
		}

		if (Prefs.containsKey("mms_works")) {
			return Prefs.getBoolean("mms_works");
		}

		// The trial build uses one placeholder recipient, a short body and no media; its bytes are
		// discarded, only success matters.
		try {
			buildMmsPdu(new ArrayList<String>() {{ add("8675309"); }}, "test", null);
			Prefs.putBoolean("mms_works", true);
			return true;
		} catch (Throwable t) {
			Logger.logInfo(Log.getStackTraceString(t));
			Analytics.newEvent("mms_status")
					.putBoolean("works", false)
					.putString("stack", Log.getStackTraceString(t))
					.send();
		}

		// Reached only after a failed trial; storing false makes later calls answer from Prefs
		// without retrying.
		Prefs.putBoolean("mms_works", false);
		return false;
	}

	/**
	 * The guid check comes before any work, so a duplicate returns without building, writing or
	 * sending.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static void sendMms(List<String> threadAddresses, String body, MmsPart mmsPart, String guid) throws PendingIntent.CanceledException, IOException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
		SmsObserverReceiver.sendRefresh();
		if (!TextUtils.isEmpty(guid)) {
			synchronized (SmsSender.class) {
				if (sentGuids.contains(guid)) {
					Logger.logInfo("Skipping duplicate guid");
					return;
				} else {
					sentGuids.add(guid);
				}
			}
		}
		Analytics.newEvent("sms_send")
				.putInt("address_count", threadAddresses.size())
				.putBoolean("image", mmsPart != null)
				.send();

		// Keys are the first 20 characters: a 50-character body is stored under characters 0 to
		// 19, a 5-character body under itself, written under the SmsSync class lock.
		if (!TextUtils.isEmpty(body)) {
			synchronized (SmsSync.class) {
				String prefix = body.substring(0, Math.min(20, body.length()));
				SmsSync.guidsByPrefix.put(prefix, guid);
			}
		}

		byte[] bytes = buildMmsPdu(threadAddresses, body, mmsPart);

		Context context = CyvirixApplication.instance;
		File cacheDir = context.getCacheDir();
		File rawFile = new File(cacheDir, guid);
		String cachePath = cacheDir.getCanonicalPath();
		// The canonical path must lie strictly inside the cache directory; a guid such as "../x"
		// resolves outside it and throws before anything is written.
		if (!rawFile.getCanonicalPath().startsWith(cachePath + File.separator)) {
			throw new IOException("Invalid file name for MMS data");
		}
		try (FileOutputStream outputStream = new FileOutputStream(rawFile)) {
			outputStream.write(bytes);
		}

		// FileProvider.getUriForFile throws IllegalArgumentException when the file is not under a
		// path configured for that authority.
		Uri contentUri = FileProvider.getUriForFile(context, "com.cyvirix.fileprovider", rawFile);

		Intent intent = new Intent(CyvirixApplication.instance, SmsSentReceiver.class);
		intent.putExtra(Intent.EXTRA_TEXT, guid);
		// PendingIntent equality ignores extras, so the request code is the guid's hash: each
		// message keeps its own PendingIntent carrying its own guid.
		PendingIntent sentPendingIntent = PendingIntents.createBroadcast(CyvirixApplication.instance, guid.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		try {
			SmsManager.getDefault().sendMultimediaMessage(context, contentUri, null, null, sentPendingIntent);
		} catch (Exception e) {
			// When the send call throws, the receiver is still notified through the same
			// PendingIntent with the error result code, then the exception is rethrown.
			sentPendingIntent.send(DUMMY_ERROR_CODE_FIXME);
			throw e;
		}

		// The dismissal and the pause run only after the send call returns without throwing.
		sendDismissalBroadcast();

		// Blocks the calling thread for one second after each send; an interruption is swallowed.
		try { Thread.sleep(1000); } catch (Exception e) {}
	}

	// Result code reported to SmsSentReceiver when handing the message to the system fails.
	private static final int DUMMY_ERROR_CODE_FIXME = 999;

	/**
	 * Unlike sendMms, an empty body returns before the guid is recorded, so a later call with the
	 * same guid is not skipped.
	 */
	public static void sendSms(String address, String body, String guid) throws PendingIntent.CanceledException {
		SmsObserverReceiver.sendRefresh();
		if (body.length() == 0) {
			Logger.logInfo("Unexpected empty SMS message, skipping");
			return;
		}
		if (!TextUtils.isEmpty(guid)) {
			synchronized (SmsSender.class) {
				if (sentGuids.contains(guid)) {
					Logger.logInfo("Skipping duplicate guid");
					return;
				} else {
					sentGuids.add(guid);
				}
			}
		}
		Analytics.newEvent("sms_send")
				.putInt("address_count", 1)
				.send();

		synchronized (SmsSync.class) {
			String prefix = body.substring(0, Math.min(20, body.length()));
			SmsSync.guidsByPrefix.put(prefix, guid);
		}

		SmsManager smsManager = SmsManager.getDefault();
		ArrayList<String> messageBodies = smsManager.divideMessage(body);
		ArrayList<PendingIntent> sentPendingIntents = new ArrayList<>(messageBodies.size());

		// If divideMessage returns no pieces, the whole body is sent as a single part.
		if (messageBodies.size() == 0) {
			Logger.logInfo("Unexpected empty part list from divideMessage, forcing 1 part (message length = %d)", body.length());
			messageBodies.add(body);
		}

		// One PendingIntent per piece, as sendMultipartTextMessage takes a list matching the
		// pieces; each uses the same intent and request code, the guid's hash or 0 when guid is
		// null.
		for (int i = 0; i < messageBodies.size(); i++) {
			Intent intent = new Intent(CyvirixApplication.instance, SmsSentReceiver.class);
			intent.putExtra(Intent.EXTRA_TEXT, guid);
			sentPendingIntents.add(PendingIntents.createBroadcast(CyvirixApplication.instance, guid == null ? 0 : guid.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT));
		}

		try {
			// More than one piece goes out as a multipart message; a single piece is sent with the
			// original body and the first PendingIntent.
			if (messageBodies.size() > 1) {
				smsManager.sendMultipartTextMessage(address, null, messageBodies, sentPendingIntents, null);
			} else {
				smsManager.sendTextMessage(address, null, body, sentPendingIntents.get(0), null);
			}
		} catch (Exception e) {
			// Only the first piece's PendingIntent is fired with the error code before the
			// exception is rethrown.
			sentPendingIntents.get(0).send(DUMMY_ERROR_CODE_FIXME);
			throw e;
		}

		sendDismissalBroadcast();

		try { Thread.sleep(1000); } catch (Exception e) {}
	}
}
