package com.cyvirix.android.phone;

import android.content.Context;
import android.content.Intent;
import android.telecom.TelecomManager;

import com.cyvirix.android.base.BaseIntentService;

/**
 * Ends the current call; the end-call action of PhoneStateService's incoming-call mirror starts
 * it. Without the ANSWER_PHONE_CALLS permission endCall throws, and the call goes on.
 */
public class EndCallService extends BaseIntentService {
    @Override protected final void processIntent(Intent intent) {
        TelecomManager telecomManager = (TelecomManager) getSystemService(Context.TELECOM_SERVICE);
        telecomManager.endCall();
    }
}
