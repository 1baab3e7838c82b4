/*
 * Phone home screen: a three-page pager (friends' conversations, the user's own stream, and
 * followed items). Its tab bar sits in the LaunchActivity's extended toolbar while the fragment is
 * resumed. The selected page is saved to "last_pushes_mode_phone" on every page change and
 * restored on resume, defaulting to page 1. onStart handles a "stream_key" intent extra once. It
 * picks the page for the target's type and, unless the target is the account itself, opens that
 * target's stream in the parent's content container on the back stack. The title shows the pro
 * label for pro accounts and is refreshed on account change events.
 */
package app.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.cyvirix.android.R;
import com.cyvirix.android.ui.LaunchActivity;
import com.cyvirix.android.ui.StreamFragment;

import app.analytics.Analytics;
import app.base.BaseFragment;
import app.model.push.Account2;
import app.model.push.Channel2;
import app.model.push.Chat2;
import app.model.push.PushTarget;
import app.sync.SyncCache;
import app.util.AccountUtil;

public class PushesPhoneFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    private ViewPager pager;
    private TabLayout tabLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_pushes_phone, container, false);

        pager = result.findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                // The count must match the positions handled below; any position above 1 falls
                // through to the Following page.
                return 3;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                if (position == 0) {
                    return getString(R.string.label_friends);
                }
                if (position == 1) {
                    return getString(R.string.label_me);
                }
                return getString(R.string.label_following);
            }

            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return ChatListFragment.newInstance(ChatListFragment.ChatListMode.CONVERSATIONS);
                }

                if (position == 1) {
                    // Page 1 shows the account's own stream, which is why an account target in
                    // onStart only switches to this page.
                    return StreamFragment.newInstance(Account2.INSTANCE);
                }

                return ChatListFragment.newInstance(ChatListFragment.ChatListMode.FOLLOWING);
            }
        });

        return result;
    }

    @Override
    public void onStart() {
        super.onStart();
        updateTitle();

        String streamKey = getActivity().getIntent().getStringExtra("stream_key");

        if (!TextUtils.isEmpty(streamKey)) {
            // An unknown key gives null, which fails every instanceof check below and so lands in
            // the else branch with mode 0.
            PushTarget target = SyncCache.findSyncable(streamKey);

            if (target instanceof Account2) {
                // Mode 1 is saved before onResume runs, so the pager opens on the "Me" page.
                AccountUtil.UserSettings.putInt("last_pushes_mode_phone", 1);
            } else {
                if (target instanceof Channel2 || target instanceof Chat2) {
                    // Channels and chats map to page 2 (Following); any other target maps to page
                    // 0 (Friends).
                    AccountUtil.UserSettings.putInt("last_pushes_mode_phone", 2);
                } else {
                    AccountUtil.UserSettings.putInt("last_pushes_mode_phone", 0);
                }

                // Every other target also has its conversation opened by the handler below, called
                // directly: this fragment receives events only from onResume, so a posted request
                // would go unseen.
                onEventMainThread(new ConversationAdapter2.ArchiveRequest(target));
            }

            // The extra is removed so the next onStart does not open the same target again.
            getActivity().getIntent().removeExtra("stream_key");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        LaunchActivity activity = (LaunchActivity)getActivity();
        // A new tab layout is inflated on every resume, because onPause removes the previous one
        // from the toolbar.
        tabLayout = (TabLayout)activity.getLayoutInflater().inflate(R.layout.stub_tabs, activity.toolbarExtended, false);
        activity.toolbarExtended.addView(tabLayout);

        tabLayout.setupWithViewPager(pager);
        // Restores the remembered page, or page 1 when nothing is stored.
        pager.setCurrentItem(AccountUtil.UserSettings.getIntOr("last_pushes_mode_phone", 1));
        // The offscreen limit is set to the page count (3), so all pages stay alive and switching
        // tabs does not recreate them.
        pager.setOffscreenPageLimit(pager.getAdapter().getCount());
        pager.addOnPageChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        LaunchActivity activity = (LaunchActivity)getActivity();
        activity.toolbarExtended.removeView(tabLayout);
        // The page listener is removed on pause, matching the add in onResume, so it is never
        // registered twice.
        pager.removeOnPageChangeListener(this);

        if (tabLayout != null) {
            // Takes the tab bar's own listeners off the pager; onResume sets up a new one.
            tabLayout.setupWithViewPager(null);
            tabLayout.removeAllTabs();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Every page selection is saved, so onResume and the next visit return to the same tab.
        AccountUtil.UserSettings.putInt("last_pushes_mode_phone", position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void updateTitle() {
        // The pro title needs both a signed-in account and pro status; otherwise the plain title
        // is used.
        getActivity().setTitle(AccountUtil.hasAccount() && AccountUtil.isPro() ? R.string.cyvirix_pro : R.string.cyvirix);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(ConversationAdapter2.ArchiveRequest event) {
        // The parent's manager is used, so the stream replaces this whole pager in the parent's
        // content container rather than a single page.
        FragmentManager fragmentManager = getParentFragment().getChildFragmentManager();

        // The top back-stack entry is popped first, so opening another conversation replaces the
        // one already shown instead of stacking on it.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        }

        // Adding to the back stack lets Back return to the pager.
        fragmentManager.beginTransaction()
                .replace(R.id.content, StreamFragment.newInstance(event.conversation))
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commit();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(AccountUtil.AccountChangedEvent event) {
        updateTitle();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The first-creation event also reports the remembered page index, with 1 when none is
        // stored.
        if (savedInstanceState == null) {
            Analytics.newScreenEvent("home")
                    .putString("layout", "phone")
                    .putInt("last_mode_index", AccountUtil.UserSettings.getIntOr("last_pushes_mode_phone", 1))
                    .send();
        }
    }
}
