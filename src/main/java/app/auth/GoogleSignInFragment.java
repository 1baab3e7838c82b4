/*
 * Shows a sign-in screen whose Google button opens an account picker limited to the com.google
 * account type. Clicks go through GoogleSignInClickListener to the static handleSignInClick, which
 * calls the private launcher on the given fragment. The picker's result goes to the hosting
 * activity under request code 14, so that activity must handle that code.
 */
package app.auth;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.cyvirix.android.R;

import app.accounts.AccountChooser;

public class GoogleSignInFragment extends Fragment {
	public static void handleSignInClick(GoogleSignInFragment fragment, View view) {
		fragment.launchGoogleAccountPicker(view);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_authenticate, container, false);

		final TextView button = (TextView) view.findViewById(R.id.google_button);
		button.setText(getString(R.string.label_sign_in_with, "Google"));
		button.setOnClickListener(new GoogleSignInClickListener(this));

		return view;
	}

	private void launchGoogleAccountPicker(View view) {
		Intent googlePicker = AccountChooser.createIntent(null, null, new String[]{"com.google"}, false, null, null, null, null);

		try {
			// The result is delivered to the hosting activity
			getActivity().startActivityForResult(googlePicker, 14);
		} catch (Exception e) {
			// Any exception while starting the picker, such as ActivityNotFoundException when no
			// activity can handle the intent, ends here and shows a generic error toast.
			Toast.makeText(getActivity(), R.string.toast_error, Toast.LENGTH_LONG).show();
		}
	}
}
