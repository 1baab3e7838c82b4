package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvirix.android.R;

import app.res.BaseFragment;

public class ContainerFragment extends BaseFragment {
    void showMainScreen() {
        z().b().p(R.id.content, new MirroringAppsFragment()).s(4097).f(null).h();
    }

    @Override
    public void k0(Bundle bundle) {
        super.k0(bundle);
        // Adds the settings fragment only when no saved bundle is given; when one is given, the
        // content is left as it is.
        if (bundle == null) {
            z().b().p(R.id.content, new MirroringSettingsFragment()).h();
        }
    }

    @Override
    public View u0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.framelayout, container, false);
    }
}
