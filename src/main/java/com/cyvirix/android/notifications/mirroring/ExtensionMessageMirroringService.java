/*
 * Turns an intent from a messaging extension into one mirror message. The intent is dropped when
 * mirroring is off, when the package has no registered extension, or when it is the default SMS
 * app (one package name is exempt). Otherwise the image is re-encoded as an icon and passed with
 * sender, message and conversation id to Mirror.sendMirrorMessage, unless Mirroring.shouldSkip
 * rejects the spec.
 */
package com.cyvirix.android.notifications.mirroring;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cyvirix.android.extensions.MessagingExtensionsManager;
import com.cyvirix.substruct.app.BaseIntentService;
import com.cyvirix.substruct.util.L;

import org.json.JSONException;

public class ExtensionMessageMirroringService extends BaseIntentService {

    public ExtensionMessageMirroringService() {
        super("ExtensionMirrorMessageService");
    }

    @Override
    protected final void handleIntent(Intent intent) throws PackageManager.NameNotFoundException, JSONException {
        if (!Mirroring.isRunning()) {
            return;
        }

        String packageName = intent.getStringExtra("package_name");

        if (MessagingExtensionsManager.INSTANCE.getExtensions().get(packageName) == null) {
            L.e("Not mirroring message from " + packageName + ", has no registered extension");
            return;
        }

        if (Mirroring.isDefaultSmsPackage(packageName) && !packageName.equals("com.disa")) {
            L.e("Not mirroring message from " + packageName + " extension, is default SMS app");
            return;
        }

        String idenString = intent.getStringExtra("converstation_iden");
        String sender = intent.getStringExtra("sender");
        String message = intent.getStringExtra("message");
        byte[] iconBytes = intent.getByteArrayExtra("image");
        // The image extra must be present. If its bytes fail to decode, the bitmap is null,
        // encodeIcon returns null, and sendMirrorMessage then logs and drops the message.
        Bitmap bitmap = BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length);
        String icon = Icon.encodeIcon(bitmap);

        String notificationTag = intent.getStringExtra("notification_tag");
        int notificationId = intent.getIntExtra("notification_id", 0);

        // notification_id falls back to 0 when the extra is missing.
        NotificationSpec spec = new NotificationSpec(packageName, notificationId, notificationTag, null);

        if (!Mirroring.shouldSkip(spec, true)) {
            Mirror.sendMirrorMessage(spec, icon, sender, message, null, null, idenString);
        }
    }
}
