package com.cyvirix.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cyvirix.android.R;
import com.cyvirix.android.TestServer;
import com.cyvirix.android.auth.AuthenticateActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.fragments.ChannelsFragment;
import app.fragments.DualPaneHomeFragment;
import app.fragments.ContainerFragment;
import app.fragments.HomeParentFragment;
import app.fragments.MainFragment;
import app.fragments.ParentFragment;
import app.util.AccountUtil;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    /** Lets this test's background work finish, so none of it runs on into the next test. */
    @org.junit.After
    public void tearDown() throws InterruptedException {
        com.cyvirix.android.TestServer.settle();
    }

    private static LaunchActivity start(String action) {
        Intent intent = new Intent(action);
        intent.setClassName("com.cyvirix.android", LaunchActivity.class.getName());
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    private static Fragment shown(LaunchActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    @Test
    public void signedOutGoesToSignIn() {
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class).create();
        assertTrue(controller.get().isFinishing());
        assertEquals(AuthenticateActivity.class.getName(),
                Shadows.shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void viewActionsPickTheirTab() throws Exception {
        TestServer.signIn("tabs@example.com");
        assertTrue(shown(start("com.cyvirix.android.VIEW_CHANNELS")) instanceof ChannelsFragment);
        assertTrue(shown(start("com.cyvirix.android.VIEW_SMS")) instanceof ParentFragment);
        assertTrue(shown(start("com.cyvirix.android.VIEW_PRO")) instanceof MainFragment);
        assertTrue(shown(start("com.cyvirix.android.VIEW_REMOTE_FILES")) instanceof MainFragment);
        assertTrue(shown(start(Intent.ACTION_MAIN)) instanceof HomeParentFragment);

        // Coming back to the app does not open the Pro screen a second time.
        ActivityController<LaunchActivity> pro = Robolectric.buildActivity(LaunchActivity.class,
                new Intent("com.cyvirix.android.VIEW_PRO").setClassName("com.cyvirix.android", LaunchActivity.class.getName())).setup();
        pro.pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(1, shown(pro.get()).getChildFragmentManager().getBackStackEntryCount());

        // On a tablet, home is the two-pane screen, its mode spinner at the mode last picked.
        AccountUtil.UserSettings.putInt("last_pushes_mode_tablet", 1);
        RuntimeEnvironment.setQualifiers("sw800dp-w1280dp-h800dp-land");
        LaunchActivity tablet = start(Intent.ACTION_MAIN);
        TestServer.settle();
        assertTrue(shown(tablet).getChildFragmentManager().findFragmentById(R.id.content) instanceof DualPaneHomeFragment);
        assertEquals(1, ((android.widget.Spinner) tablet.toolbarContainer.getChildAt(0)).getSelectedItemPosition());
    }

    @Test
    public void streamExtraOpensHomeOverRememberedSmsTab() throws Exception {
        TestServer.signIn("stream@example.com");
        AccountUtil.UserSettings.putString("last_tab", "sms");
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName("com.cyvirix.android", LaunchActivity.class.getName())
                .putExtra(LaunchActivity.EXTRA_STREAM_KEY, app.model.push.Account2.INSTANCE.getKey());
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(HomeParentFragment.class, shown(activity).getClass());
        assertEquals(R.id.navigation_pushing, ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).getSelectedItemId());
    }

    @Test
    public void eachTabOpensWhenPicked() throws Exception {
        TestServer.signIn("pick@example.com");
        LaunchActivity activity = start(Intent.ACTION_MAIN);
        BottomNavigationView navigation = activity.findViewById(R.id.bottom_navigation);
        int[] items = {R.id.navigation_channels, R.id.navigation_mirroring, R.id.navigation_sms, R.id.navigation_account,
                R.id.navigation_pushing};
        Class<?>[] fragments = {ChannelsFragment.class, ContainerFragment.class, ParentFragment.class, MainFragment.class,
                HomeParentFragment.class};
        for (int i = 0; i < items.length; i++) {
            navigation.setSelectedItemId(items[i]);
            ShadowLooper.idleMainLooper();
            assertEquals(fragments[i], shown(activity).getClass());
        }
        // The home page last picked opens again on the next launch
        StreamTesting.waitFor(() -> activity.toolbarExtended.getChildAt(0) instanceof TabLayout);
        ((TabLayout) activity.toolbarExtended.getChildAt(0)).getTabAt(0).select();
        ShadowLooper.idleMainLooper();
        assertEquals(0, ((ViewPager) start(Intent.ACTION_MAIN).findViewById(R.id.pager)).getCurrentItem());
    }
}
