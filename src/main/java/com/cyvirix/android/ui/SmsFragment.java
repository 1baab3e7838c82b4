package com.cyvirix.android.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cyvirix.android.R;
import com.cyvirix.android.data.DeviceStore;
import com.cyvirix.android.data.model.Device;
import com.cyvirix.android.util.Prefs;
import com.cyvirix.android.util.Settings;

public class SmsFragment extends BaseTabFragment {
	@Bind(R.id.loading) View mLoading;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_parent, container, false);
		ButterKnife.bind(this, view);
		return view;
	}
	
	@Override
	protected final void onReady(Bundle savedState) {
		mLoading.setVisibility(View.GONE);
		
		// The choice is made once. After recreation the restored child fragment stays as it was.
		if (savedState == null) {
			// && binds tighter than ||. Settings show when (sync supported and not a tablet, or no
			// other SMS device) and the intent carries no stream_key.
			if ((Settings.isSmsSyncSupported() && !Settings.isTablet() || !hasOtherSmsDevice()) &&
					!getActivity().getIntent().hasExtra("stream_key")) {
				showSettings();
			} else {
				showConversations();
			}

            Prefs.putString("last_tab", "sms");
		}
	}
	
	final void showSettings() {
        getChildFragmentManager().beginTransaction().replace(R.id.content, new SmsSettingsFragment()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
	}
	
	final void showConversations() {
        getChildFragmentManager().beginTransaction().replace(R.id.content, new ConversationsFragment()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
	}
	
	/**
	 * True only if some device other than this one, matched by the stored "device_iden", has SMS.
	 */
	static boolean hasOtherSmsDevice() {
		for (Device d : DeviceStore.INSTANCE.getDevices())
            if (d.hasSms && !d.iden.equals(Prefs.getString("device_iden")))
                return true;
		return false;
	}
}
