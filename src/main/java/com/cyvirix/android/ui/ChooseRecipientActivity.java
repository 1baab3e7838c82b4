/*
 * Hosts ChooseRecipientFragment in a generic fragment container; the layout is set in onCreate and
 * the fragment is added once authentication is reported.
 */
package com.cyvirix.android.ui;

import android.os.Bundle;

import com.cyvirix.android.R;

public class ChooseRecipientActivity extends AuthenticatedActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.fragment_container);
    }

    @Override
    protected final void onAuthenticated(Bundle savedInstanceState) {
        // Adds only on a fresh start, because after recreation the fragment manager restores the
        // existing fragment and adding again would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new ChooseRecipientFragment()).commit();
        }
    }
}
