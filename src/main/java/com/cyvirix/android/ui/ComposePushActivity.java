/*
 * Hosts the compose-push screen as a single fragment, added only once the user is authenticated.
 * start() packs the preselected push type and optional stream key as extras; onAuthenticated
 * copies every extra of the launching intent into the fragment's arguments, where
 * ComposePushFragment reads them.
 */
package com.cyvirix.android.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.cyvirix.android.R;

public class ComposePushActivity extends AuthenticatedActivity {

    /**
     * streamKey may be null. Both extras reach the fragment as arguments through onAuthenticated.
     */
    public static void start(Context context, ComposePushType selectedType, String streamKey) {
        Intent intent = new Intent(context, ComposePushActivity.class);
        intent.putExtra(ComposePushFragment.selectedTabArg, selectedType);
        intent.putExtra(ComposePushFragment.streamKeyArg, streamKey);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single);
    }

    @Override
    protected final void onAuthenticated(Bundle savedInstanceState) {
        // With saved state the fragment manager restores the existing fragment, so adding another
        // here would stack a duplicate.
        if (savedInstanceState == null) {
            ComposePushFragment fragment = new ComposePushFragment();
            Bundle args = new Bundle();
            if (getIntent().getExtras() != null) {
                args.putAll(getIntent().getExtras());
            }
            fragment.setArguments(args);
            getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragment_container, fragment)
                .commit();

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar home button behaves as back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
