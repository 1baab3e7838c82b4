package com.cyvirix.android.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

class PhoneHomeFragment$1 extends FragmentPagerAdapter {
	PhoneHomeFragment$1(PhoneHomeFragment fragment, FragmentManager manager) {
		super(manager);
	}

	@Override
	public final int b() {
		return 3;
	}

	@Override
	public final Fragment a(int position) {
		// Position 2 falls out of the switch to the following list below, and any position outside
		// 0..2 gets null. The count of 3 matches the three tabs.
		switch (position) {
			default:
				return null;
			case 0:
				return StreamsFragment.newInstance(StreamsFragment$Mode.CONVERSATIONS);
			case 1:
				StreamFragment streamFragment = new StreamFragment();
				Bundle arguments = new Bundle();
				arguments.putString(StreamFragment.EXTRA_STREAM_KEY, "me");
				streamFragment.setArguments(arguments);
				return streamFragment;
			case 2:
		}
		return StreamsFragment.newInstance(StreamsFragment$Mode.FOLLOWING);
	}
}
