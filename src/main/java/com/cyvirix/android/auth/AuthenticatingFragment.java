/*
 * Shows the authenticating screen. It fades the view in over a background colour taken from the
 * arguments under bgColorArg and passes the same colour to the host activity's theme.
 */
package com.cyvirix.android.auth;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvirix.substruct.app.BaseActivity;
import com.cyvirix.substruct.track.Analytics;
import base.BaseFragment;
import com.cyvirix.substruct.util.AndroidConstants;

public class AuthenticatingFragment extends BaseFragment {
    public static final String bgColorArg = AndroidConstants.extraKey("bgcolor");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reported only on first creation, so a recreated fragment, for example after rotation,
        // does not count the screen twice.
        if (savedInstanceState == null) {
            Analytics.newScreenEvent("authenticating").report();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(2130903093, container, false);

        // Uses the default colour resource when there are no arguments or the key is missing.
        int bgColor = getArguments() != null ? getArguments().getInt(bgColorArg, 2131558550) : 2131558550;
        view.setBackgroundResource(bgColor);
        // Starting at alpha 0 lets the animation fade the view in to fully opaque.
        view.setAlpha(0);
        view.animate().alpha(1).start();
        ((BaseActivity) getActivity()).setThemeColor(bgColor);

        return view;
    }
}
