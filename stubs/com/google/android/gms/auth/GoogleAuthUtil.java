package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

/**
 * Stand-in for play-services-auth's GoogleAuthUtil (README, "Stand-ins"): the real one asks Google Play services
 * for an OAuth token, and this host has neither Play services nor Google's servers. For a Google account that is on
 * the device it hands out a JWT-shaped token whose payload carries the account's e-mail ("email" claim) and the
 * scope; the API server stand-in reads the e-mail from it. The token is unsigned (random last part).
 */
public final class GoogleAuthUtil {
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private static final SecureRandom random = new SecureRandom();

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, Account account, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        boolean onDevice = false;
        for (Account candidate : AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
            onDevice |= candidate.name.equals(account.name);
        }
        if (!onDevice) {
            throw new GoogleAuthException("BadUsername");
        }
        try {
            JSONObject claims = new JSONObject();
            claims.put("email", account.name);
            claims.put("scope", scope);
            claims.put("iat", System.currentTimeMillis() / 1000);
            byte[] signature = new byte[32];
            random.nextBytes(signature);
            return encode("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                    + encode(claims.toString().getBytes(StandardCharsets.UTF_8)) + "." + encode(signature);
        } catch (JSONException e) {
            throw new GoogleAuthException(e.toString());
        }
    }

    private static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
