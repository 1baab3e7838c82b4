/*
 * Allows the promo only when the device can send SMS, the promo was not dismissed, and the SMS
 * sync setting has not changed while the device is off Wi-Fi.
 */
package com.cyvirix.android;

import com.cyvirix.substruct.network.NetworkUtils;
import com.cyvirix.substruct.util.AndroidUtils;
import com.cyvirix.substruct.util.KV;

public class Config {
    public static boolean canShowPromo() {
        boolean hasPromoBeenDismissed = KV.promoDismissed.get();
        boolean hasSmsSyncChanged = (KV.smsSyncChanged.get() && !NetworkUtils.isOnWifi());
        return AndroidUtils.canSendSms() && !hasPromoBeenDismissed && !hasSmsSyncChanged;
    }
}
