package app.util;

import android.app.PendingIntent;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import androidx.core.app.NotificationCompat;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.R;
import com.cyvirix.android.notifications.NotificationPoster;
import com.cyvirix.android.ui.LaunchActivity;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import crypto.CryptoException;

/**
 * End-to-end encryption of pushes, ephemerals and texts with a password that the user sets on each
 * of their devices. The key is derived from the password with PBKDF2-HMAC-SHA256, salted with the
 * user iden so every device of one user derives the same key, and only the key is stored (in the
 * account's data). Ciphertext is Base64 (no wrap) of: version byte 1, 12-byte IV, AES-256-GCM
 * output with its 16-byte tag; the tag makes a wrong password fail instead of giving garbage.
 */
public final class EndToEndCrypto {
    private static final String KEY_SETTING = "end_to_end_key";
    private static final int ITERATIONS = 30000;
    private static final int KEY_BITS = 256;
    private static final byte VERSION = 1;
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;
    private static final int NOTIFICATION_ID = 13;

    private static final SecureRandom random = new SecureRandom();

    /**
     * An empty password turns encryption off.
     */
    public static void setPassword(String password) {
        if (TextUtils.isEmpty(password)) {
            AccountUtil.UserSettings.clearUserData(KEY_SETTING);
        } else {
            byte[] key = deriveKey(password, StringUtils.firstNonEmpty(AccountUtil.getUserIden()));
            AccountUtil.UserSettings.putString(KEY_SETTING, Base64.encodeToString(key, Base64.NO_WRAP));
        }
        // A pending password problem notification is settled by the new password. The next device
        // update (SyncTask) carries the new key fingerprint.
        AndroidUtils.getNotificationManager().cancel(NOTIFICATION_ID);
    }

    private static byte[] deriveKey(String password, String salt) {
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt.getBytes(StandardCharsets.UTF_8), ITERATIONS, KEY_BITS);
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] getKey() {
        String stored = AccountUtil.UserSettings.getString(KEY_SETTING);
        return TextUtils.isEmpty(stored) ? null : Base64.decode(stored, Base64.NO_WRAP);
    }

    public static boolean isEncryptionEnabled() {
        return getKey() != null;
    }

    public static boolean hasKey() {
        return isEncryptionEnabled();
    }

    /**
     * SHA-256 of the key, so devices can tell whether they share a password without revealing it.
     */
    public static String getKeyFingerprint() {
        byte[] key = getKey();
        return key == null ? "" : StringUtils.sha256Base64(key);
    }

    /**
     * Needs encryption to be enabled; callers check isEncryptionEnabled first.
     */
    public static String encrypt(String plaintext) {
        byte[] key = getKey();
        if (key == null) {
            throw new IllegalStateException("End-to-end encryption is not enabled");
        }

        try {
            byte[] iv = new byte[IV_LENGTH];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(TAG_BITS, iv));
            byte[] sealed = cipher.doFinal(plaintext.getBytes(StandardCharsets.UTF_8));

            byte[] out = new byte[1 + IV_LENGTH + sealed.length];
            out[0] = VERSION;
            System.arraycopy(iv, 0, out, 1, IV_LENGTH);
            System.arraycopy(sealed, 0, out, 1 + IV_LENGTH, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Throws CryptoException when there is no key, the text is not in this format, or it was
     * encrypted with another password.
     */
    public static String decrypt(String ciphertext) throws CryptoException {
        byte[] key = getKey();
        if (key == null) {
            throw new CryptoException("No end-to-end password set");
        }

        byte[] in;
        try {
            in = Base64.decode(ciphertext, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            throw new CryptoException("Ciphertext is not Base64", e);
        }

        if (in.length < 1 + IV_LENGTH + TAG_BITS / 8 || in[0] != VERSION) {
            throw new CryptoException("Unknown ciphertext format");
        }

        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(TAG_BITS, in, 1, IV_LENGTH));
            byte[] plain = cipher.doFinal(in, 1 + IV_LENGTH, in.length - 1 - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new CryptoException("Decryption failed, the password does not match", e);
        }
    }

    /**
     * Something encrypted with another password arrived: the notification opens the password
     * dialog in settings.
     */
    public static void notifyPasswordMismatch() {
        notifyProblem("end_to_end_password_mismatch", R.string.label_encryption_password_mismatch,
                R.string.desc_encryption_password_mismatch);
    }

    public static void notifyDecryptionFailed() {
        notifyPasswordMismatch();
    }

    /**
     * Something encrypted arrived while no password is set here: the notification opens settings
     * to enable encryption.
     */
    public static void notifyNoPassword() {
        notifyProblem("end_to_end_no_password", R.string.label_encryption_no_password,
                R.string.desc_encryption_no_password);
    }

    public static void notifyKeyMissing() {
        notifyNoPassword();
    }

    private static void notifyProblem(String extra, int title, int text) {
        CyvirixApplication context = CyvirixApplication.instance;
        Intent intent = new Intent(context, LaunchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(extra, true);
        PendingIntent pendingIntent = PendingIntents.createActivity(context, NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = NotificationPoster.createBuilder()
                .setContentIntent(pendingIntent)
                .setContentTitle(context.getString(title))
                .setContentText(context.getString(text))
                .setCategory("err")
                .setChannelId("important")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(context.getString(text)));

        AndroidUtils.getNotificationManager().notify(NOTIFICATION_ID, builder.build());
    }
}
