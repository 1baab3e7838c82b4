/*
 * Locks the screen to portrait and hosts onboarding steps in a single content frame. It starts
 * with MirroringOnboardingFragment, and later steps are swapped in through showFragment.
 */
package com.cyvirix.android.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.cyvirix.android.R;

import app.base.SimpleActivity;

public class OnboardingActivity extends SimpleActivity {
    /**
     * Each call replaces the current step and records it on the back stack, so Back returns to the
     * previous step.
     */
    void showFragment(Fragment fragment) {
        // 4097: open transition, added to the back stack
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content, fragment)
                .setTransition(4097)
                .addToBackStack(null)
                .commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.framelayout);

        // After a recreation the fragment manager restores the current fragment itself, so adding
        // it again would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content, new MirroringOnboardingFragment())
                    .commit();
        }
    }
}
