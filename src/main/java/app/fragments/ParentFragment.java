/*
 * Fills R.id.content with either SmsSettingsFragment or TextingFragment once DeferredLoadFragment
 * calls loadContent. On first creation it picks the pane from the cached devices and the launching
 * intent, and stores "sms" as the "last_tab" user setting. After a restore it leaves the child
 * fragments as the child fragment manager rebuilt them.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import app.model.push.Device;
import app.sync.SyncCache;
import app.util.AccountUtil;
import app.util.AndroidUtils;

import com.cyvirix.android.R;

import java.util.Iterator;

public class ParentFragment extends DeferredLoadFragment {
    private View loadingView;

    private void updateInitialPane() {
        // The devices pane is chosen only when another SMS device exists and either isSmsCapable2
        // is false or the intent carries a stream_key. For example, an SMS-capable phone with a
        // second SMS device and no stream_key extra gets the SMS pane.
        if (hasOtherDevices() && (!AndroidUtils.isSmsCapable2() || requireActivity().getIntent().hasExtra("stream_key"))) {
            showDevicesPane(false);
        } else {
            showSmsPane();
        }
    }

    static boolean hasOtherDevices() {
        Iterator<Device> it = SyncCache.devices.copyAll().iterator();
        while (it.hasNext()) {
            Device next = it.next();
            if (next.hasSms && !next.iden.equals(AccountUtil.getDeviceIden())) {
                return true;
            }
        }
        return false;
    }

    @Override // app.fragments.DeferredLoadFragment
    protected void loadContent(Bundle bundle) {
        this.loadingView.setVisibility(8);
        if (bundle == null) {
            updateInitialPane();
            AccountUtil.UserSettings.putString("last_tab", "sms");
        }
    }

    void showSmsPane() {
        getChildFragmentManager().beginTransaction().replace(R.id.content, new SmsSettingsFragment()).setTransition(4097).commit();
    }

    void showDevicesPane(boolean addToBackStack) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction().replace(R.id.content, new TextingFragment()).setTransition(4097);
        // The initial pane passes false, so Back cannot pop it and leave the container empty.
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_parent, viewGroup, false);
        this.loadingView = inflate.findViewById(R.id.loading);
        return inflate;
    }
}
