/*
 * Phone texting screen. Picking a device shows its conversation list in R.id.content. Picking a
 * conversation replaces the parent's content with that conversation's thread and puts it on the
 * back stack.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cyvirix.android.R;
import com.cyvirix.android.ui.ThreadFragment;

import app.analytics.Analytics;
import app.model.push.Device;

public class PhoneTextingFragment extends DeviceSpinnerFragment {
    @Override
    void onDeviceSelected(Device device) {
        // Pops the top entry of this fragment's own back stack, if there is one, before showing
        // the new device's list.
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStackImmediate();
        }
        getChildFragmentManager().beginTransaction()
                .replace(R.id.content, ConversationListFragment.newInstance(device))
                .commit();
    }

    public void onEventMainThread(ConversationAdapter.ConversationSelectedEvent event) {
        // Uses the parent fragment's manager, so the thread replaces whatever the parent shows in
        // R.id.content. When the parent is TextingFragment, that is this fragment itself, and
        // pressing back returns to it.
        FragmentManager fm = getParentFragment().getChildFragmentManager();
        // Popping the previous entry first keeps repeated selections from piling up thread entries
        // on the parent's back stack.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStackImmediate();
        }

        fm.beginTransaction()
                .replace(R.id.content, ThreadFragment.newInstance(event.stream, event.conversation))
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sent only on fresh creation, not when restoring from saved state.
        if (savedInstanceState == null) {
            Analytics.newScreenEvent("texting").putString("layout", "phone").send();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.framelayout, container, false);
    }
}
