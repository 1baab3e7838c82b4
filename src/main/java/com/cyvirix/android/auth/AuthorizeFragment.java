/*
 * Shows a consent screen for a client that asks for the push scope. onCreate reads the arguments,
 * and onResume checks the scope and starts an AuthorizeLoader. onLoadFinished fills the views and
 * wires the approve and deny buttons, and onStop sends a deny through AuthorizeService when the
 * screen finishes without approval. The approved flag is shared between the approve click handler
 * and onStop, which keeps an approval from being followed by a deny.
 */
package com.cyvirix.android.auth;

import android.app.Activity;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvirix.android.R;
import com.cyvirix.android.etc.AuthorizeService;
import com.cyvirix.android.models.PublicClient;
import com.cyvirix.android.CyvirixApplication;

import app.analytics.Analytics;
import com.squareup.picasso.Picasso;

public class AuthorizeFragment extends Fragment implements LoaderManager.LoaderCallbacks<PublicClient> {
    String scope;
    String token;
    /**
     * Set only by the approve click and read in onStop.
     */
    boolean approved;

    private String clientId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scope = getArguments().getString("scope");
        token = getArguments().getString("token");
        clientId = getArguments().getString("client_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return (ViewGroup) inflater.inflate(R.layout.fragment_authorize, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        final Activity activity = getActivity();
        // Only the "push" scope is accepted. Any other scope closes the activity and is tracked.
        // A missing scope is treated as invalid.
        if (!"push".equals(scope)) {
            activity.finish();
            Analytics.newEvent("invalid_scope").putString("scope", scope).send();
            return;
        }

        // Basic layout setup, until we finish loading client information
        activity.findViewById(R.id.content).setVisibility(View.INVISIBLE);
        activity.findViewById(R.id.progress).setVisibility(View.VISIBLE);

        // initLoader with id 0 reuses the existing loader on later resumes, so an already loaded
        // client is delivered again rather than fetched again. The bundle is not read by
        // onCreateLoader, which builds the loader from the fields set in onCreate.
        LoaderManager.getInstance(this).initLoader(0, getArguments(), this);
    }

    @Override
    public Loader<PublicClient> onCreateLoader(int i, Bundle bundle) {
        return new AuthorizeLoader(getActivity(), token, clientId);
    }

    @Override
    public void onLoaderReset(Loader<PublicClient> publicClientLoader) {
    }

    @Override
    public void onLoadFinished(Loader<PublicClient> publicClientLoader, PublicClient publicClient) {
        final PublicClient client = publicClient;
        final AuthorizeActivity activity = (AuthorizeActivity) getActivity();

        // A null client comes from any failed load in AuthorizeLoader, either a non-OK response or
        // an exception. It is shown as a connection error and the screen closes, which then
        // reports a deny from onStop.
        if (publicClient == null) {
            Toast.makeText(activity, R.string.toast_error_internet, Toast.LENGTH_LONG).show();
            activity.finish();
            return;
        }

        // Continue with the permission request
        activity.findViewById(R.id.progress).setVisibility(View.GONE);
        activity.findViewById(R.id.content).setVisibility(View.VISIBLE);

        // permission_description is a format string whose first argument is the client's name.
        String text = String.format(activity.getString(R.string.permission_description), client.name);
        TextView descriptionTextView = (TextView) activity.findViewById(android.R.id.text1);
        descriptionTextView.setText(text);

        // The image is optional, and an empty imageUrl leaves the image view untouched.
        if (!TextUtils.isEmpty(client.imageUrl)) {
            ImageView clientImage = (ImageView) activity.findViewById(R.id.client_image);
            Picasso.get()
                    .load(client.imageUrl)
                    .into(clientImage);
        }

        activity.findViewById(R.id.deny).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        // approved is set before finish so that the onStop following the finish sees it and skips
        // the deny. The approval request itself runs in AuthorizeService after the screen is gone.
        // It uses the loaded client's id, which AuthorizeLoader set to the requested id.
        activity.findViewById(R.id.approve).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                approved = true;
                activity.finish();
                AuthorizeService.approve(client.clientId, scope, token);
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // A stop without approval reports a deny once the screen is finishing. That covers the deny
        // button, back and a failed load, but not the app only going to the background.
        if (!approved && requireActivity().isFinishing()) {
            AuthorizeService.deny(token);
        }
    }
}
