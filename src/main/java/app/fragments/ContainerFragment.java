/*
 * Hosts child fragments in R.id.content. It starts with the mirroring settings screen and can swap
 * in the mirroring apps screen.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvirix.android.R;

import app.base.BaseFragment;

public class ContainerFragment extends BaseFragment {
    void showMainScreen() {
        // The transaction is added to the back stack, so Back returns to the settings fragment.
        getChildFragmentManager().beginTransaction().replace(R.id.content, new MirroringAppsFragment()).setTransition(4097).addToBackStack(null).commit();
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Runs only on first creation. After recreation the child manager restores its own
        // fragments, and adding here again would stack a second copy.
        if (bundle == null) {
            getChildFragmentManager().beginTransaction().replace(R.id.content, new MirroringSettingsFragment()).commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.framelayout, container, false);
    }
}
