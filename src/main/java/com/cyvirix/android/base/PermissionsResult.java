package com.cyvirix.android.base;

import app.util.BaseEvent;

/**
 * The answer to a permissions request, as the activity received it.
 */
public class PermissionsResult extends BaseEvent {
    public final int requestCode;
    public final String[] permissions;
    public final int[] grantResults;

    public PermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        this.requestCode = requestCode;
        this.permissions = permissions;
        this.grantResults = grantResults;
    }
}
