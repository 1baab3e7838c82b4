/*
 * Hosts the main screen: a bottom navigation whose tabs swap top-level fragments into
 * R.id.content, an up toolbar shown while a fragment has nested content, and routing from intents
 * to a tab. onCreate wires the views, first-run onboarding, a Huawei protected-apps dialog or a
 * rating prompt, and the push token fetch. onResume applies routes deferred by onNewIntent,
 * refreshes the toolbar and may request permissions. Back and up presses first pop the deepest
 * nested back stack before switching tabs or using default back handling. A global layout listener
 * runs keyboardCheck to hide the navigation while the keyboard is open.
 */
package com.cyvirix.android.ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;
import com.google.firebase.messaging.FirebaseMessaging;
import com.cyvirix.android.R;
import com.cyvirix.android.etc.ProcessGuardService;
import com.cyvirix.android.etc.PurchaseCheckReceiver;

import app.fragments.ChannelsFragment;
import app.fragments.ContainerFragment;
import app.fragments.HomeParentFragment;
import app.fragments.MainFragment;
import app.fragments.ParentFragment;
import app.fragments.PhoneTextingFragment;
import app.fragments.TabletTextingFragment;

import app.resources.Features;

import app.util.AccountUtil;
import app.util.AndroidUtils;
import app.util.HuaweiProtectedApps;
import app.util.Permissions;
import app.util.Prefs;
import app.util.RatingPrompt;

import base.BaseEventActivity;
import base.BaseFragment;

import app.messaging.PushToken;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class LaunchActivity extends BaseEventActivity implements BottomNavigationView.OnNavigationItemSelectedListener, ViewTreeObserver.OnGlobalLayoutListener {
	/** The stream that an intent asks the home screen to show. */
	public static final String EXTRA_STREAM_KEY = "stream_key";
	private BottomNavigationView bottomNavigation;
	private LinearLayout rootLayout;
	/**
	 * Set when onboarding is launched in onCreate so onResume skips the permission request;
	 * onPause clears it.
	 */
	private boolean onboardingShown;
	/**
	 * Null while the up toolbar is shown, so onGlobalLayout does nothing. Otherwise it runs
	 * updateNavVisibility on each layout pass.
	 */
	private Runnable keyboardCheck;
	/**
	 * Marks an onNewIntent route that arrived while the activity was not resumed; onResume then
	 * selects the tab from the stored intent.
	 */
	private boolean pendingIntentRoute;
	public final Handler handler = new Handler();
	/**
	 * The push shown beside the inbox; null here, where push details open in PushDetailsActivity.
	 */
	Uri mActivePushUri;

	/**
	 * Success callback of the Firebase token fetch; TextUtils.isEmpty drops a null or empty token
	 * before PushToken sees it.
	 */
	private static void processPendingKey(String pendingKey) {
		if (!TextUtils.isEmpty(pendingKey)) {
			PushToken.processKey(pendingKey);
		}
	}

	/**
	 * Its signature matches the dialog's button callback; it only calls
	 * HuaweiProtectedApps.openProtectedApps.
	 */
	private static void acknowledgeHuaweiFix(MaterialDialog dialog, DialogAction which) {
		HuaweiProtectedApps.openProtectedApps();
	}

	/**
	 * Descends through each fragment's child in R.id.content, and a texting fragment anywhere on
	 * the path counts as nested. At the deepest fragment it checks its own manager's back stack,
	 * then its parent's. Example: with 0 entries in its manager and 1 in its parent's, the result
	 * is true.
	 */
	private boolean hasNestedBackStack(Fragment parent) {
		Fragment child = parent.getChildFragmentManager().findFragmentById(R.id.content);
		if (child != null) {
			if (child instanceof PhoneTextingFragment || child instanceof TabletTextingFragment) {
				return true;
			}

			return hasNestedBackStack(child);
		} else {
			return parent.getFragmentManager().getBackStackEntryCount() > 0
					|| (parent.getParentFragment() != null
					&& parent.getParentFragment().getFragmentManager().getBackStackEntryCount() > 0);
		}
	}

	private void replaceContent(Fragment fragment) {
		// commitNow makes the new fragment current before updateToolbarForFragment inspects it; an
		// asynchronous commit would leave the toolbar sized for the old fragment.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content, fragment)
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
				.commitNow();
		updateToolbarForFragment();
		AndroidUtils.hideKeyboard(bottomNavigation);
	}

	/**
	 * The first matching rule wins: the end-to-end password flags, then the VIEW_ actions, then a
	 * stream key, then the remembered last tab, and otherwise the pushing tab. Calling
	 * onNavigationItemSelected directly also checks the menu item, so the highlight matches the
	 * content.
	 */
	private void selectTabFromIntent() {
		if (getIntent().getBooleanExtra("end_to_end_password_mismatch", false)) {
			onNavigationItemSelected(bottomNavigation.getMenu().findItem(R.id.navigation_account));
		} else if (getIntent().getBooleanExtra("end_to_end_no_password", false)) {
			onNavigationItemSelected(bottomNavigation.getMenu().findItem(R.id.navigation_account));
		} else if ("com.cyvirix.android.VIEW_CHANNELS".equals(getIntent().getAction())) {
			onNavigationItemSelected(bottomNavigation.getMenu().findItem(R.id.navigation_channels));
		} else if ("com.cyvirix.android.VIEW_SMS".equals(getIntent().getAction())) {
			onNavigationItemSelected(bottomNavigation.getMenu().findItem(R.id.navigation_sms));
		} else if ("com.cyvirix.android.VIEW_PRO".equals(getIntent().getAction())) {
			onNavigationItemSelected(bottomNavigation.getMenu().findItem(R.id.navigation_account));
		} else if ("com.cyvirix.android.VIEW_REMOTE_FILES".equals(getIntent().getAction())) {
			onNavigationItemSelected(bottomNavigation.getMenu().findItem(R.id.navigation_account));
		} else if (getIntent().hasExtra(EXTRA_STREAM_KEY)) {
			onNavigationItemSelected(bottomNavigation.getMenu().findItem(R.id.navigation_pushing));
		} else if ("sms".equals(AccountUtil.UserSettings.getString("last_tab"))) {
			onNavigationItemSelected(bottomNavigation.getMenu().findItem(R.id.navigation_sms));
		} else {
			onNavigationItemSelected(bottomNavigation.getMenu().findItem(R.id.navigation_pushing));
		}
	}

	// Hides the bottom navigation while the soft keyboard is open
	private void updateNavVisibility() {
		// When the window is resized for the keyboard, rootLayout loses height relative to the
		// root view. A difference above keyboard_check_height is treated as an open keyboard.
		int heightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight();
		if (heightDiff > getResources().getDimensionPixelSize(R.dimen.keyboard_check_height)) {
			bottomNavigation.setVisibility(View.GONE);
		} else {
			bottomNavigation.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Uses the same descent as hasNestedBackStack but without the texting-fragment shortcut. It
	 * pops one entry from the deepest fragment's manager, or else from its parent's, and returns
	 * whether it popped. popBackStack is asynchronous, so the pop lands after this returns.
	 */
	private boolean popNestedBackStack(Fragment parent) {
		Fragment child = parent.getChildFragmentManager().findFragmentById(R.id.content);
		if (child != null) {
			return popNestedBackStack(child);
		} else {
			if (parent.getFragmentManager().getBackStackEntryCount() > 0) {
				parent.getFragmentManager().popBackStack();
				return true;
			} else {
				if (parent.getParentFragment() != null
						&& parent.getParentFragment().getFragmentManager().getBackStackEntryCount() > 0) {
					parent.getParentFragment().getFragmentManager().popBackStack();
					return true;
				}
			}
		}

		return false;
	}

	private void updateToolbarForFragment() {

		// With nested content the up arrow replaces the bottom navigation. At a tab's root the
		// action bar is hidden and the navigation shown.
		if (hasNestedBackStack(currentFragment())) {
			// Clearing this stops onGlobalLayout from making the hidden navigation visible again.
			keyboardCheck = null;
			Drawable drawable = getDrawable(R.drawable.ic_up);
			// The up icon is tinted to text_primary before it is set as the indicator.
			drawable.setTint(getResources().getColor(R.color.text_primary));
			getSupportActionBar().show();
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeAsUpIndicator(drawable);
			bottomNavigation.setVisibility(View.GONE);
		} else {
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			getSupportActionBar().hide();
			bottomNavigation.setVisibility(View.VISIBLE);
			// An existing Runnable is kept, so repeated calls leave a single instance.
			if (keyboardCheck == null) {
				keyboardCheck = this::updateNavVisibility;
			}
		}
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		item.setChecked(true);

		Fragment existingFragment = getSupportFragmentManager().findFragmentById(R.id.content);
		// The current tab's child back stack is emptied first, so switching or reselecting a tab
		// starts at its root.
		if (existingFragment != null && existingFragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
			// count is read once, and each popBackStackImmediate removes exactly one entry
			// synchronously.
			for (int i = 0, count = existingFragment.getChildFragmentManager().getBackStackEntryCount(); i < count; i++) {
				existingFragment.getChildFragmentManager().popBackStackImmediate();
			}
		}

		// The instanceof checks skip the replace when that tab's fragment is already shown, so
		// reselecting a tab only clears its stack.
		if (item.getItemId() == R.id.navigation_pushing && !(existingFragment instanceof HomeParentFragment)) {
			replaceContent(new HomeParentFragment());
		} else if (item.getItemId() == R.id.navigation_channels && !(existingFragment instanceof ChannelsFragment)) {
			replaceContent(new ChannelsFragment());
		} else if (item.getItemId() == R.id.navigation_mirroring && !(existingFragment instanceof ContainerFragment)) {
			replaceContent(new ContainerFragment());
		} else if (item.getItemId() == R.id.navigation_sms && !(existingFragment instanceof ParentFragment)) {
			replaceContent(new ParentFragment());
		} else if (item.getItemId() == R.id.navigation_account && !(existingFragment instanceof MainFragment)) {
			replaceContent(new MainFragment());
		}

		// Returning true lets the navigation view display the item as selected.
		return true;
	}

	@Override
	public void onBackPressed() {
		Fragment currentFragment = currentFragment();
		// Nested stacks unwind first, one entry per press.
		if (popNestedBackStack(currentFragment)) {
			return;
		}

		// The SMS or account tab with child entries, and the home tab, get default back handling.
		// Any other tab returns to the pushing tab instead of leaving.
		if (currentFragment.getChildFragmentManager().getBackStackEntryCount() > 0 && (currentFragment instanceof ParentFragment || currentFragment instanceof MainFragment)) {
			super.onBackPressed();
		} else if (currentFragment instanceof HomeParentFragment) {
			super.onBackPressed();
		} else {
			onNavigationItemSelected(bottomNavigation.getMenu().findItem(R.id.navigation_pushing));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// If the base class has already finished the activity, setup stops here.
		if (isFinishing()) {
			return;
		}

		if (!AccountUtil.UserSettings.getBoolean("onboarded")) {
			// The flag is set before onboarding launches, so onboarding is attempted at most once.
			// sw600dp devices skip it but still get the flag.
			AccountUtil.UserSettings.putBoolean("onboarded", true);
			if (!AndroidUtils.isSw600dp()) {
				startActivity(new Intent(this, OnboardingActivity.class));
				onboardingShown = true;
			}
		}

		setContentView(R.layout.activity_launch);
		// toolbar and toolbarExtended are fields inherited from the base activity.
		toolbar = findViewById(R.id.toolbar);
		toolbarExtended = findViewById(R.id.toolbar_extended);
		bottomNavigation = findViewById(R.id.bottom_navigation);
		rootLayout = findViewById(R.id.ll);

		setSupportActionBar(toolbar);
		bottomNavigation.setOnNavigationItemSelectedListener(this);
		// This fires on every layout pass but only acts once updateToolbarForFragment has set
		// keyboardCheck.
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);

		// Only a fresh creation routes and shows the prompts; a recreated activity keeps its
		// restored fragment.
		if (savedInstanceState == null) {
			selectTabFromIntent();

			// The Huawei branch and the rating prompt are exclusive. With protected apps available
			// and SMS sync on, no rating prompt appears even after the dialog has been seen.
			if (HuaweiProtectedApps.isAvailable() && AccountUtil.UserSettings.getBoolean("sms_sync_enabled")) {
				if (!Prefs.getBoolean("huawei_protected_apps_fix_shown")) {
					Prefs.putBoolean("huawei_protected_apps_fix_shown", true);
					new MaterialDialog.Builder(this)
							.content(R.string.desc_huawei_protected_apps)
							.contentColor(getResources().getColor(R.color.text_primary))
							.positiveText(R.string.label_manage)
							.onPositive(LaunchActivity::acknowledgeHuaweiFix)
							.build()
							.show();
				}
			} else {
				RatingPrompt.maybePromptRating(this);
			}

			// A token is fetched only when none is stored.
			if (TextUtils.isEmpty(PushToken.getToken())) {
				FirebaseMessaging.getInstance().getToken().addOnSuccessListener(LaunchActivity::processPendingKey);
			}
		}
	}

	public void onEventMainThread(BaseFragment.RefreshEvent event) {
		// Recomputes toolbar and navigation visibility from the current fragment stack.
		updateToolbarForFragment();
	}

	@Override
	public void onGlobalLayout() {
		if (keyboardCheck != null) {
			keyboardCheck.run();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent makes getIntent return this intent for selectTabFromIntent, either now or in
		// onResume.
		setIntent(intent);
		// These are the same targets as selectTabFromIntent minus the last-tab fallback, so an
		// intent without a target leaves the current tab alone.
		if (intent.hasExtra("stream_key") ||
				intent.hasExtra("end_to_end_password_mismatch") ||
				intent.hasExtra("end_to_end_no_password") ||
				"com.cyvirix.android.VIEW_CHANNELS".equals(intent.getAction()) ||
				"com.cyvirix.android.VIEW_SMS".equals(intent.getAction()) ||
				"com.cyvirix.android.VIEW_PRO".equals(intent.getAction()) ||
				"com.cyvirix.android.VIEW_REMOTE_FILES".equals(intent.getAction())) {
			// Routing waits until the activity is resumed, because replaceContent's commitNow
			// throws once state has been saved.
			if (isResumed()) {
				selectTabFromIntent();
			} else {
				pendingIntentRoute = true;
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			Fragment currentFragment = currentFragment();
			// For an onboarding host with child entries, up restarts its initial onboarding
			// instead of popping one step.
			if (currentFragment instanceof OnboardingHostFragment && currentFragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
				((OnboardingHostFragment) currentFragment).showInitialOnboarding();
			} else if (!popNestedBackStack(currentFragment)) {
				// When nothing nested was popped, up behaves exactly like back.
				onBackPressed();
			}

			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The skip therefore covers only resumes before the first pause.
		onboardingShown = false;
	}

	@Override
	public void onResume() {
		super.onResume();

		if (pendingIntentRoute) {
			selectTabFromIntent();
			pendingIntentRoute = false;
		}

		updateToolbarForFragment();
		if (!onboardingShown) {
			boolean shouldRequest = getIntent().getBooleanExtra("request_storage_permission", false);
			// Asks when the intent requests it, or once ever when storage permissions are missing.
			// The pref is set before asking, so a denial does not prompt again on each resume.
			if (shouldRequest || (!Permissions.areAllGranted(Features.STORAGE_PERMISSIONS) && !Prefs.getBoolean("has_requested_storage_permissions"))) {
				Prefs.putBoolean("has_requested_storage_permissions", true);
				// On API 33 and above, notification permission is requested alongside the storage
				// ones; 42 is the request code.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					Permissions.requestPermissions(this, new String[]{
							Manifest.permission.POST_NOTIFICATIONS,
							Manifest.permission.READ_EXTERNAL_STORAGE,
							Manifest.permission.WRITE_EXTERNAL_STORAGE,
					}, 42);
				} else {
					Permissions.requestPermissions(this, Features.STORAGE_PERMISSIONS, 42);
				}

				// Removing the extra keeps a later resume of the same intent from asking again.
				getIntent().removeExtra("request_storage_permission");
			}
		}

		// Cancels the notification posted under id 3 each time the screen resumes.
		AndroidUtils.getNotificationManager().cancel(3);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Each start sends an explicit broadcast to PurchaseCheckReceiver and calls
		// ProcessGuardService.update.
		sendBroadcast(new Intent(this, PurchaseCheckReceiver.class));
		ProcessGuardService.update(this);
	}

	public ToolbarController getToolbarController() {
		// Each call returns a new inner-class wrapper that holds no state and acts on this
		// activity's action bar.
		return new ToolbarController();
	}

	public Navigation getNavigation() {
		// The returned wrapper holds no state and acts directly on bottomNavigation.
		return new Navigation();
	}

	/**
	 * The toolbar shows the title, or in spinner mode the spinner that a fragment puts into toolbarContainer.
	 */
	public class ToolbarController {
		public void enableSpinnerMode() {
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}

		public void disableSpinnerMode() {
			getSupportActionBar().setDisplayShowTitleEnabled(true);
		}
	}

	/**
	 * The bottom navigation: open while the tablet's dual pane is shown, it labels every item.
	 */
	public class Navigation {
		public void open() {
			bottomNavigation.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
		}

		public void close() {
			bottomNavigation.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_AUTO);
		}
	}
}
