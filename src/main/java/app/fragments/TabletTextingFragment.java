/*
 * Tablet texting screen with two panes. Picking a device puts its conversation list in R.id.left,
 * and picking a conversation puts its thread in R.id.right. Neither change adds a back-stack
 * entry, so back does not step through earlier lists or threads.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import com.cyvirix.android.R;
import com.cyvirix.android.ui.ThreadFragment;

import app.analytics.Analytics;
import app.model.push.Device;

public class TabletTextingFragment extends DeviceSpinnerFragment {
    @Override
    void onDeviceSelected(Device device) {
        getChildFragmentManager().beginTransaction()
                .replace(R.id.left, ConversationListFragment.newInstance(device))
                .commit();
    }

    public void onEventMainThread(ConversationAdapter.ConversationSelectedEvent event) {
        getChildFragmentManager().beginTransaction()
                .replace(R.id.right, ThreadFragment.newInstance(event.stream, event.conversation))
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            // Sent only on fresh creation, not when restoring from saved state.
            Analytics.newScreenEvent("texting").putString("layout", "tablet").send();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dual_pane, container, false);
    }
}
