/*
 * Hosts the SMS tab: when loadContent runs it hides the spinner and, on first creation, puts
 * either the SMS settings or the conversation list into the content area and records sms as the
 * last tab. hasOtherSmsDevice is also used by SmsSettingsFragment.
 */
package com.cyvirix.android.ui;

import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cyvirix.android.R;
import app.sync.SyncCache;
import app.model.push.Device;
import app.util.Prefs;
import app.util.AccountUtil;
import app.util.AndroidUtils;
import app.fragments.DeferredLoadFragment;
import app.fragments.SmsSettingsFragment;
import app.fragments.TextingFragment;

public class SmsFragment extends DeferredLoadFragment {
	@Bind(R.id.loading) View mLoading;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_parent, container, false);
		ButterKnife.bind(this, view);
		return view;
	}
	
	@Override
	protected final void loadContent(Bundle savedState) {
		mLoading.setVisibility(View.GONE);
		
		if (savedState == null) {
			// && binds tighter than ||, so settings appear when there is no stream_key extra and
			// either this device is SMS-capable outside tablet layout or no other device offers
			// SMS; e.g. a tablet layout with another SMS device shows conversations, and any
			// stream_key extra always does.
			if ((AndroidUtils.isSmsCapable2() && !AndroidUtils.isTabletLayout() || !hasOtherSmsDevice()) &&
					!getActivity().getIntent().hasExtra("stream_key")) {
				showSettings();
			} else {
				showConversations();
			}

            AccountUtil.UserSettings.putString("last_tab", "sms");
		}
	}
	
	final void showSettings() {
        getChildFragmentManager().beginTransaction().replace(R.id.content, new SmsSettingsFragment()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
	}
	
	final void showConversations() {
        getChildFragmentManager().beginTransaction().replace(R.id.content, new TextingFragment()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
	}
	
	static boolean hasOtherSmsDevice() {
		for (Device d : SyncCache.devices.copyAll())
            if (d.hasSms && !d.iden.equals(Prefs.getString("device_iden")))
                return true;
		return false;
	}
}
