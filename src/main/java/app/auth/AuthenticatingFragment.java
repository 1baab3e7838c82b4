/*
 * Shows the fragment_authenticating layout and records an analytics screen view for it.
 */
package app.auth;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.cyvirix.android.R;

import app.analytics.Analytics;

public class AuthenticatingFragment extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // savedInstanceState is null only on first creation, so a recreated fragment, such as one
        // rebuilt after rotation, does not count the screen a second time.
        if (savedInstanceState == null) {
            Analytics.trackScreen("authenticating");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_authenticating, container, false);
    }
}
