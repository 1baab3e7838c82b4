/*
 * Runs a three-step onboarding sequence in portrait, showing one fragment at a time in the layout
 * frame. The index currentStep selects the shown fragment. nextStep and back presses move it by
 * one through showStep, which sends the user to LaunchActivity once the index falls off either
 * end. Each resume marks onboarding as shown and shows the current step again. The fragments call
 * back into this activity to advance or leave.
 */
package com.cyvirix.android.ui.onboarding;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.cyvirix.android.R;
import com.cyvirix.android.ui.AuthenticatedActivity;
import com.cyvirix.android.ui.LaunchActivity;
import com.cyvirix.substruct.util.DeviceUtils;
import com.cyvirix.substruct.util.KV;

import java.util.Arrays;
import java.util.List;

public class OnboardingActivity extends AuthenticatedActivity {
    /**
     * The fragment instances are created once per activity and reused, so going back shows the
     * same instance again; the list order is the step order.
     */
    final List<OnboardingFragment> fragments = Arrays.asList(
            new OnboardingMirroringFragment(),
            new OnboardingSmsFragment(),
            new OnboardingDoneFragment());

    /** Current index in #fragments that is being shown. */
    int currentStep = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);
        if (DeviceUtils.isLargeLayoutEnabled()) {
            finish();
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected final void onAuthenticated(Bundle savedInstanceState) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is set on every resume, not only the first, so the flag is written even if the user
        // leaves before the last step.
        KV.onboardingShown.set(true);
        showCurrentFragment();
    }

    @Override
    public void onBackPressed() {
        // From step 0 this asks for -1, which showStep treats as out of range, so the user returns
        // to the launcher instead of leaving the activity in the default way.
        showStep(currentStep - 1);
    }

    /** Returns to the app */
    public final void returnToLauncher() {
        Intent launch = new Intent(this, LaunchActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing LaunchActivity in the task and drops the
        // activities above it, rather than stacking a new copy.
        launch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(launch);
        finish();
    }

    public final void nextStep() {
        showStep(currentStep + 1);
    }

    private void showStep(final int step) {
        // The valid range is 0 to size-1, that is 0..2. For example, nextStep from step 2 asks for
        // 3 and leaves to the launcher.
        if (step >= 0 && step < fragments.size()) {
            currentStep = step;
            showCurrentFragment();
        } else {
            returnToLauncher();
        }
    }

    private void showCurrentFragment() {
        OnboardingFragment fragment = fragments.get(currentStep);
        // The replace adds no back stack entry, so stepping backwards is handled only by
        // onBackPressed above.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.layout_frame, fragment)
                .commit();
    }
}
