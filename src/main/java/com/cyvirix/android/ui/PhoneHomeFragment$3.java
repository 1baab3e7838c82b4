package com.cyvirix.android.ui;

import android.view.View;

import butterknife.ButterKnife$Action;

import com.cyvirix.android.ui.widget.Tab;

class PhoneHomeFragment$3
implements ButterKnife$Action
{
	PhoneHomeFragment$3(PhoneHomeFragment fragment)
	{
	}

	@Override
	public final void a(View view)
	{
		Tab tab = (Tab) view;
		// Deselects every tab before one is selected; null entries are skipped.
		if (tab != null) {
			tab.deselect();
		}
	}
}
