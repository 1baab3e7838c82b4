// Stand-in for Facebook's LoginButton (com.facebook.android:facebook-login), whose sign-in needs Facebook's app and
// servers: a plain Button that keeps the read permissions asked for; sign-in services are not rebuilt.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import java.util.List;

public class LoginButton extends Button {
    private List<String> readPermissions;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setReadPermissions(List<String> permissions) {
        readPermissions = permissions;
    }
}
