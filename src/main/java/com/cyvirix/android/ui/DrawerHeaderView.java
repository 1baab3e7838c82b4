/*
 * Shows the current account's real name, account name, avatar and a pro ribbon in a drawer header.
 * The constructor inflates the layout and fills it once. While the view is attached to a window it
 * is registered with Events, so an AccountChangedEvent refills the same fields through
 * refreshHeader.
 */
package com.cyvirix.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvirix.android.R;

import app.model.push.Account2;
import app.util.AccountUtil;
import app.util.Events;

public class DrawerHeaderView extends FrameLayout {
	private final ImageView ribbonView;
	private final ImageView thumbnailView;
	private final TextView emailView;
	private final TextView nameView;

	public DrawerHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.view_drawer_header, this);
		thumbnailView = findViewById(R.id.thumbnail);
		ribbonView = findViewById(R.id.ribbon);
		nameView = findViewById(R.id.name);
		emailView = findViewById(R.id.email);

		// This fill covers the state before attachment, because later changes arrive only as
		// events while attached.
		refreshHeader();
	}

	private void refreshHeader() {
		nameView.setText(AccountUtil.getRealName());
		emailView.setText(AccountUtil.getAccount().name);
		Account2.INSTANCE.loadImage(thumbnailView);
		// GONE rather than INVISIBLE, so a non-pro account leaves no empty space for the ribbon.
		ribbonView.setVisibility(AccountUtil.isPro() ? VISIBLE : GONE);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		Events.register(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// This pairs with the registration on attach, so a removed header stops receiving events.
		Events.unregister(this);
	}

	public void onEventMainThread(AccountUtil.AccountChangedEvent event) {
		refreshHeader();
	}
}
