/*
 * Hosts one content container and decides which child screen fills it. On a fresh creation it
 * installs AccountFragment as the base screen. onStart then reads the activity's launch intent
 * once and, based on its extras or action, pushes settings, the pro upgrade screen or onboarding
 * on top. Every switch replaces the fragment in R.id.content through the child fragment manager.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvirix.android.R;
import com.cyvirix.android.ui.OnboardingHostFragment;

public class MainFragment extends app.base.BaseFragment {
    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.framelayout, container, false);
    }

    @Override // androidx.fragment.app.Fragment
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Skipped when state is restored, because the child fragment manager recreates its
        // fragments itself; replacing here would throw away the restored screen.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction().replace(R.id.content, new AccountFragment()).commit();
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onStart() {
        // Routing runs once for each intent: the intent is marked, so a later start with the same
        // intent (a return to the app) does not stack the screen again.
        super.onStart();
        if (requireActivity().getIntent().getBooleanExtra("routed", false)) return;
        requireActivity().getIntent().putExtra("routed", true);
        // The checks run in order and only the first match routes. Both password extras lead to
        // settings. An intent that matches none of them leaves the account screen showing.
        if (this.requireActivity().getIntent().getBooleanExtra("end_to_end_password_mismatch", false)) {
            showSettings();
        } else if (requireActivity().getIntent().getBooleanExtra("end_to_end_no_password", false)) {
            showSettings();
        } else if ("com.cyvirix.android.VIEW_PRO".equals(this.requireActivity().getIntent().getAction())) {
            showProUpgrade();
        } else if ("com.cyvirix.android.VIEW_REMOTE_FILES".equals(this.requireActivity().getIntent().getAction())) {
            showOnboarding();
        }
    }

    void showOnboarding() {
        // The back-stack entry lets Back pop this screen and show again the fragment it replaced.
        getChildFragmentManager().beginTransaction().replace(R.id.content, new OnboardingHostFragment()).setTransition(4097).addToBackStack(null).commit();
    }

    void showProUpgrade() {
        getChildFragmentManager().beginTransaction().replace(R.id.content, new ProUpgradeFragment2()).setTransition(4097).addToBackStack(null).commit();
    }

    void showSettings() {
        getChildFragmentManager().beginTransaction().replace(R.id.content, new SettingsFragment()).setTransition(4097).addToBackStack(null).commit();
    }
}
