/*
 * Hosts DetailsFragment for one push, named by a content URI or by a push iden. After
 * authentication, a fresh creation adds the fragment with the URI in its arguments. The activity
 * finishes when the fragment reports that the push was deleted.
 */
package com.cyvirix.android.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.cyvirix.android.R;
import com.cyvirix.android.models.pushes.Push;

/**
 * Shows the details of a push.
 */
public class PushDetailsActivity extends AuthenticatedActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This is set before super.onCreate, so a touch outside the window finishes the activity.
        setFinishOnTouchOutside(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
    }

    @Override
    protected final void onAuthenticated(Bundle savedInstanceState) {
        // On recreation the fragment manager restores the existing fragment, so adding one here
        // again would show it twice.
        if (savedInstanceState == null) {
            Uri pushUri;
            // The URI extra takes precedence; otherwise a URI is built from the iden extra,
            // matching the two factory methods below.
            if (getIntent().hasExtra("Extra.PushUri")) {
                pushUri = getIntent().getParcelableExtra("Extra.PushUri");
            } else {
                pushUri = Push.uriFor(getIntent().getStringExtra("Extra.PushIden"));
            }

            DetailsFragment fragment = new DetailsFragment();
            Bundle args = new Bundle();
            args.putParcelable("Extra.PushUri", pushUri);
            fragment.setArguments(args);

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.content, fragment)
                    .commit();
        }
    }

    /**
     * This finishes the activity once the push it shows has been deleted.
     */
    public void onEventMainThread(DetailsFragment.SelectedPushDeletedEvent event) {
        finish();
    }

    /**
     * Closes the list editor, back to the details it was opened over.
     */
    public void closeEditor() {
        getSupportFragmentManager().popBackStack();
    }

    public static Intent createIntentFromIden(Context context, String pushIden) {
        Intent intent = new Intent(context, PushDetailsActivity.class);
        intent.putExtra("Extra.PushIden", pushIden);
        return intent;
    }

    public static Intent createIntentFromUri(Context context, Uri pushUri) {
        Intent intent = new Intent(context, PushDetailsActivity.class);
        intent.putExtra("Extra.PushUri", pushUri);
        return intent;
    }
}
