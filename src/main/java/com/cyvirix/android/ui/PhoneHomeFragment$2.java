package com.cyvirix.android.ui;

import android.view.View;

/**
 * Keeps its tab's index so a click moves the pager to the matching page.
 */
class PhoneHomeFragment$2
implements View.OnClickListener
{
	final PhoneHomeFragment fragment;
	final int index;

	PhoneHomeFragment$2(PhoneHomeFragment fragment, int index)
	{
		this.fragment = fragment;
		this.index = index;
	}

	@Override
	public void onClick(View view)
	{
		fragment.pager.setCurrentItem(index);
	}
}
