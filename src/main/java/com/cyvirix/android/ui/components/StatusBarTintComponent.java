/*
 * Colors the status bar to match the navigation drawer. onPostCreate sets the open or closed color
 * from the drawer's current state, onDrawerOpened and onDrawerClosed set the matching color, and
 * onDrawerSlide blends between the two colors as the drawer moves. The drawer callbacks ignore any
 * view other than R.id.navigation_drawer, and every color change goes through setStatusBarColor.
 */
package com.cyvirix.android.ui.components;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;

import com.cyvirix.android.R;
import com.cyvirix.substruct.app.BaseActivity;
import com.cyvirix.substruct.components.Component;
import androidx.drawerlayout.widget.DrawerLayout;

/** Tints the status bar based on the nav drawer */
public class StatusBarTintComponent extends Component
{
	protected DrawerLayout drawerLayout;

	public StatusBarTintComponent(BaseActivity activity)
	{
		super(activity);
	}

	@Override
	public final void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		// Binding runs before drawerLayout is read below.
		ButterKnife.bind(this, activity);
		
		Resources resources = activity.getResources();
		// If the layout has no navigation drawer, the closed color is used and drawerLayout is
		// never touched.
		if(activity.findViewById(R.id.navigation_drawer) != null)
			if(drawerLayout.isDrawerOpen(activity.findViewById(R.id.navigation_drawer)))
				setStatusBarColor(resources.getColor(R.color.navigation_drawer_background_open));
			else
				setStatusBarColor(resources.getColor(R.color.navigation_drawer_background_closed));
		else
			setStatusBarColor(resources.getColor(R.color.navigation_drawer_background_closed));
	}
	
	/**
	 * Window.setStatusBarColor exists only from API 21, so on older devices this does nothing.
	 */
	public final void setStatusBarColor(int color)
	{
		if(Build.VERSION.SDK_INT >= 21)
			activity.getWindow().setStatusBarColor(color);
	}

	@Override
	public final void onDrawerOpened(View view)
	{
		super.onDrawerOpened(view);
		if(view.getId() != R.id.navigation_drawer)
			return;
		
		setStatusBarColor(activity.getResources().getColor(R.color.navigation_drawer_background_open));
	}
	
	@Override
	public final void onDrawerClosed(View view)
	{
		super.onDrawerClosed(view);
		if(view.getId() != R.id.navigation_drawer)
			return;
		
		setStatusBarColor(activity.getResources().getColor(R.color.navigation_drawer_background_closed));
	}
	
	@Override
	public final void onDrawerSlide(View view, float slideOffset)
	{
		super.onDrawerSlide(view, slideOffset);
		if(view.getId() != R.id.navigation_drawer)
			return;
		
		// slideOffset runs from 0 (closed) to 1 (open). For example, with a closed hue of 200 and
		// an open hue of 100, an offset of 0.25 gives hue 175, and saturation and value move the
		// same way.
		int closedColor = activity.getResources().getColor(R.color.navigation_drawer_background_closed);
		int openColor = activity.getResources().getColor(R.color.navigation_drawer_background_open);
		
		float[] closedHsv = new float[3];
		float[] openHsv = new float[3];
		
		Color.colorToHSV(closedColor, closedHsv);
		Color.colorToHSV(openColor, openHsv);
		
		// The clone gives a separate array, so closedHsv stays intact while currentHsv is
		// overwritten.
		float[] currentHsv = closedHsv.clone();
		
		// interpolate each HSV component between the closed and open colors
		for(int i = 0; i < currentHsv.length; i++)
			currentHsv[i] = closedHsv[i] + (openHsv[i] - closedHsv[i]) * slideOffset;
		
		setStatusBarColor(Color.HSVToColor(currentHsv));
	}

}
