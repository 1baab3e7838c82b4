/*
 * Runs the phone home screen: a three-page ViewPager plus a tab bar that lives in the host
 * activity's extended toolbar while the fragment is started. Tabs and pager stay in sync both
 * ways: a tab click moves the pager, and every page selection deselects all tabs, selects the
 * matching one and saves the index in KV.lastModeIndex. onStart builds the tabs and restores the
 * saved page, and onStop takes the bar away again. onResume may route a launch intent's stream key
 * to a page and a StreamActivity. onResume calls onPageSelected, which indexes into tabs, so tabs
 * must already be built by onStart.
 */
package com.cyvirix.android.ui;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.cyvirix.android.R;
import com.cyvirix.android.models.streams.Grant;
import com.cyvirix.android.models.streams.Me;
import com.cyvirix.android.models.streams.Stream;
import com.cyvirix.android.models.streams.Subscription;
import com.cyvirix.android.notifications.OpenConversations;
import com.cyvirix.android.sync.StreamCache;
import com.cyvirix.android.ui.widget.Tab;
import app.base.BaseActivity;
import app.fragments.ChatListFragment;
import app.fragments.ConversationAdapter2;
import com.cyvirix.substruct.track.Analytics;
import com.cyvirix.substruct.track.Analytics.EventBuilder;
import base.BaseFragment;
import com.cyvirix.substruct.util.KV;

import java.util.Arrays;
import java.util.List;

public class PhoneHomeFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
	/**
	 * Rebuilt in every onStart; its order must match the adapter's page positions 0 to 2, because
	 * onPageSelected uses the page position as an index here.
	 */
	private List<Tab> tabs;
	/**
	 * Inflated fresh in each onStart and removed and nulled in onStop, so the toolbar never holds
	 * two copies.
	 */
	private View tabBar;
	/**
	 * Package-visible so the tab click listener can move it; bound by ButterKnife in onCreateView.
	 */
	ViewPager pager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs only for a fresh instance, not one restored from saved state, so a recreate does
		// not report the screen twice; 1 is the default when no page has been saved yet.
		if (savedInstanceState == null) {
			int lastModeIndex = KV.lastModeIndex.get(1);
			Analytics.newScreenEvent("home").putString("layout", "phone").putInt("last_mode_index", lastModeIndex).report();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(2130903099, container, false);
		ButterKnife.bind(this, root);
		// Pages go through the child fragment manager, so this fragment owns them. The page limit
		// is then set to the count, 3, so every page stays alive instead of being rebuilt on
		// swipe.
		pager.setAdapter(new PhoneHomeFragment$1(this, getChildFragmentManager()));
		// Set the off screen page limit
		pager.setOffscreenPageLimit(pager.getAdapter().getCount());

		return root;
	}

	@Override
	public void onStart() {
		super.onStart();
		BaseActivity activity = (BaseActivity) getActivity();
		// The toolbar is passed only to size the layout params, with attach false; the bar is
		// added by hand once its listeners are set.
		tabBar = LayoutInflater.from(activity).inflate(2130903177, activity.toolbarExtended, false);
		// The id order fixes the mapping: chats is 0, universal is 1 and following is 2, the same
		// as the adapter's getItem positions.
		tabs = Arrays.asList(new Tab[]{
				(Tab) ButterKnife.findById(tabBar, R.id.chats_tab),
				(Tab) ButterKnife.findById(tabBar, R.id.universal_tab),
				(Tab) ButterKnife.findById(tabBar, R.id.following_tab)
		});

		for (int i = 0; i < tabs.size(); i++) {
			// Each listener keeps its own copy of the loop index, so a click on tab 2 moves the
			// pager to page 2.
			tabs.get(i).setOnClickListener(new PhoneHomeFragment$2(this, i));
		}

		activity.toolbarExtended.addView(tabBar);

		// The listener is registered before the saved page is restored, so a page change caused by
		// the restore goes through onPageSelected. onResume covers the case where the page does
		// not change.
		pager.setOnPageChangeListener(this);
		pager.setCurrentItem(KV.lastModeIndex.get(1));
		activity.setTitle(getString(2131165264));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refresh the tab state for the current page
		onPageSelected(pager.getCurrentItem());

		// A launch intent may carry a stream key. A Me stream only switches to page 1, which
		// already shows it. Subscription and Grant switch to page 2, and any other stream to page
		// 0; in those cases a StreamActivity is also opened for that stream. If the key is not in
		// the cache, nothing happens.
		if (getActivity().getIntent().getExtras() != null && getActivity().getIntent().getExtras().containsKey(LaunchActivity.EXTRA_STREAM_KEY)) {
			Stream stream = StreamCache.findCachedStream(getActivity().getIntent().getStringExtra(LaunchActivity.EXTRA_STREAM_KEY));
			if (stream != null) {
				if (stream instanceof Me) {
					pager.setCurrentItem(1);
				} else {
					if (stream instanceof Subscription || stream instanceof Grant) {
						pager.setCurrentItem(2);
					} else {
						pager.setCurrentItem(0);
					}

					// Open a specific stream
					Intent intent = new Intent(getActivity(), StreamActivity.class);
					intent.putExtra(StreamActivity.STREAM_KEY, stream.getIdentifier());
					startActivity(intent);
				}
			}

			// The extra is removed whether or not the stream was found, so a later resume of the
			// same activity does not route again.
			getActivity().getIntent().removeExtra(LaunchActivity.EXTRA_STREAM_KEY);
		}

		// Ensure the options menu is up to date
		getActivity().invalidateOptionsMenu();
	}

	@Override
	public void onStop() {
		super.onStop();
		((BaseActivity) getActivity()).toolbarExtended.removeView(tabBar);
		tabBar = null;
	}

	@Override
	public final void onPageScrolled(int i, float v, int pixels) {

	}

	/**
	 * Opens the conversation carried by an ArchiveRequest and reports its class's simple name; an
	 * event with no conversation is ignored.
	 */
	public void onEventMainThread(ConversationAdapter2.ArchiveRequest streamSelectedEvent) {
		if (streamSelectedEvent.conversation != null) {
			Analytics.newEvent("conversation_opened").putString("type", streamSelectedEvent.conversation.getClass().getSimpleName()).report();
			StreamActivity.start(getActivity(), streamSelectedEvent.conversation.getKey());
		}
	}

	@Override
	public final void onPageSelected(int pos) {
		// Clears every tab first so only one stays selected; pos must be 0 to 2, since tabs has
		// exactly three entries.
		ButterKnife.apply(tabs, new PhoneHomeFragment$3(this));

		tabs.get(pos).select();

		// Saved so the next onStart and the next fresh onCreate report and restore this page.
		KV.lastModeIndex.set(pos);

		// Page 1 shows the "me" stream, so it is marked open and logged with type "self" while
		// that page is showing, and closed when any other page is selected.
		if (pos == 1) {
			new Me();
			OpenConversations.open("me");
			EventBuilder builder = Analytics.newEvent("conversation_opened");
			new Me();
			builder.putString("type", "self").report();
		} else {
			new Me();
			OpenConversations.close("me");
		}
	}

	@Override
	public final void onPageScrollStateChanged(int i) {

	}

	/**
	 * Fixed three-page adapter: the conversations chat list, a StreamFragment with the key "me",
	 * and the following chat list.
	 */
	static class PhoneHomeFragment$1 extends FragmentPagerAdapter {
		PhoneHomeFragment$1(PhoneHomeFragment fragment, FragmentManager manager) {
			super(manager);
		}

		@Override
		public final int getCount() {
			return 3;
		}

		@Override
		public final Fragment getItem(int position) {
			switch (position) {
				default:
					return null;
				case 0:
					return ChatListFragment.newInstance(ChatListFragment.ChatListMode.CONVERSATIONS);
				case 1:
					StreamFragment streamFragment = new StreamFragment();
					Bundle arguments = new Bundle();
					arguments.putString(StreamFragment.EXTRA_STREAM_KEY, "me");
					streamFragment.setArguments(arguments);
					return streamFragment;
				case 2:
			}
			// Case 2 has no statement, so it leaves the switch and reaches this return. Positions
			// outside 0 to 2 return null from the default branch.
			return ChatListFragment.newInstance(ChatListFragment.ChatListMode.FOLLOWING);
		}
	}

	/**
	 * One instance per tab, holding that tab's pager index.
	 */
	static class PhoneHomeFragment$2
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

	/**
	 * Used with ButterKnife.apply to deselect every tab; the constructor ignores the fragment it
	 * is passed.
	 */
	static class PhoneHomeFragment$3
	implements ButterKnife.Action<View>
	{
		PhoneHomeFragment$3(PhoneHomeFragment fragment)
		{
		}

		@Override
		public final void apply(View view, int index)
		{
			Tab tab = (Tab) view;
			if (tab != null) {
				tab.deselect();
			}
		}
	}
}
