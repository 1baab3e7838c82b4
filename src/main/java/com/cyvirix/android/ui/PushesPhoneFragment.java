/*
 * Runs the phone home screen as a ViewPager of pages from PushesPagerAdapter, with tabs placed in
 * the LaunchActivity's extended toolbar. The tabs are added in onStart and removed in onStop, and
 * the selected page is saved to the "last_pushes_mode_phone" preference, default 1. onResume can
 * jump to a stream passed in the launching intent, posting a SelectStreamEvent that
 * onEventMainThread turns into a StreamFragment in the parent fragment's content area. The
 * activity title switches between the pro and regular name on resume and on every ProChangedEvent.
 */
package com.cyvirix.android.ui;

import android.animation.LayoutTransition;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cyvirix.android.R;
import com.cyvirix.android.analytics.Analytics;
import com.cyvirix.android.models.ChatLookup;
import com.cyvirix.android.models.entities.FollowingStream;
import com.cyvirix.android.models.entities.ChannelStream;
import com.cyvirix.android.models.entities.SelfStream;
import com.cyvirix.android.models.entities.Stream;
import com.cyvirix.android.base.BaseFragment;
import com.cyvirix.android.util.EventBus;
import com.cyvirix.android.util.Prefs;
import com.cyvirix.android.util.ProChangedEvent;

public class PushesPhoneFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    @Bind(R.id.pager) ViewPager mPager;

    private TabLayout tabLayout;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            // Logged only on fresh creation; it records the phone layout and the saved page index,
            // default 1.
            Analytics.sendEvent(Analytics.createEvent("home").put("layout", "phone").put("last_mode_index", Prefs.getInt("last_pushes_mode_phone", 1)));
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pushes_phone, container, false);
        ButterKnife.bind(this, view);

        // The child fragment manager is used so the pages are owned by this fragment.
        mPager.setAdapter(new PushesPagerAdapter(this, getChildFragmentManager()));

        return view;
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // On API 16 and above, only the toolbar's layout changes caused by adding or removing
        // children are animated, with no start delay and 200 ms when a child appears; the tab
        // views fade neither in nor out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            LayoutTransition layoutTransition = new LayoutTransition();
            layoutTransition.enableTransitionType(LayoutTransition.CHANGE_APPEARING);
            layoutTransition.enableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
            layoutTransition.disableTransitionType(LayoutTransition.APPEARING);
            layoutTransition.disableTransitionType(LayoutTransition.DISAPPEARING);
            layoutTransition.disableTransitionType(LayoutTransition.CHANGING);
            layoutTransition.setStartDelay(LayoutTransition.CHANGE_APPEARING, 0);
            layoutTransition.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0);
            layoutTransition.setDuration(LayoutTransition.CHANGE_APPEARING, 200);
            ((LaunchActivity)getActivity()).mToolbarExtended.setLayoutTransition(layoutTransition);
        }
    }

    @Override public void onStart() {
        super.onStart();

        LaunchActivity activity = (LaunchActivity)getActivity();

        // The tabs are inflated against the toolbar for layout parameters but attached by addView,
        // so onStop can remove them again.
        tabLayout = (TabLayout)activity.getLayoutInflater().inflate(R.layout.stub_tabs, activity.mToolbarExtended, false);
        activity.mToolbarExtended.addView(tabLayout);
        tabLayout.setupWithViewPager(mPager);

        // The saved page is restored before this fragment is added as a listener, so the restore
        // itself does not call onPageSelected.
        mPager.setCurrentItem(Prefs.getInt("last_pushes_mode_phone", 1));
        // Using the page count as the offscreen limit keeps every page alive while switching tabs.
        mPager.setOffscreenPageLimit(mPager.getAdapter().getCount());
        mPager.addOnPageChangeListener(this);
    }

    @Override public void onResume() {
        super.onResume();
        updateTitle();

        // Select the stream if provided by intent
        String streamKey = getActivity().getIntent().getStringExtra("stream_key");
        // A SelfStream selects page 1 with no event; following or channel streams select page 2
        // and any other stream, or null, selects page 0, and these cases also post a
        // SelectStreamEvent.
        if (!TextUtils.isEmpty(streamKey)) {
            Stream stream = ChatLookup.findStream(streamKey);
            if (stream instanceof SelfStream) {
                mPager.setCurrentItem(1);
            } else {
                if (stream instanceof FollowingStream || stream instanceof ChannelStream) {
                    mPager.setCurrentItem(2);
                } else {
                    mPager.setCurrentItem(0);
                }

                EventBus.post(new SelectStreamEvent(stream));
            }
            // Removing the extra stops the same stream from being selected again on the next
            // resume.
            getActivity().getIntent().removeExtra("stream_key");
        }
    }

    @Override public void onStop() {
        super.onStop();
        ((LaunchActivity)getActivity()).mToolbarExtended.removeView(tabLayout);
        // Both page listeners are added again in onStart.
        mPager.clearOnPageChangeListeners();
        // Clearing the tab listener leaves nothing attached while the tabs sit outside the
        // toolbar.
        if (tabLayout != null) {
            tabLayout.setOnTabSelectedListener(null);
        }
    }

    @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override public void onPageScrollStateChanged(int state) {}

    @Override public void onPageSelected(int position) {
        // Each selected page becomes the page restored in onStart and reported on the next fresh
        // creation.
        Prefs.setInt("last_pushes_mode_phone", position);
    }

    public void onEventMainThread(SelectStreamEvent event) {
        FragmentManager fragmentManager = getParentFragment().getChildFragmentManager();

        // Pop the stack if there is anything already
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        }

        // The stream replaces the parent's R.id.content and is added to the back stack, so Back
        // returns to the tabs.
        fragmentManager.beginTransaction()
                .replace(R.id.content, StreamFragment.newInstance(event.stream))
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commit();
    }

    public void onEventMainThread(ProChangedEvent event) {
        updateTitle();
    }

    private void updateTitle() {
        // With no "pro" preference stored, the value decides between the two titles.
        boolean isPro = Prefs.getBoolean("pro");
        int title = isPro ? R.string.cyvirix_pro : R.string.cyvirix;
        getActivity().setTitle(title);
    }
}
