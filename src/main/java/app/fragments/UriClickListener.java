/*
 * Click listener bound to a SettingsFragment and one Uri. Each click passes both, with the view,
 * to the static handleToneClick.
 */
package app.fragments;

import android.net.Uri;
import android.view.View;

public final class UriClickListener implements View.OnClickListener {
    public final SettingsFragment host;
    public final Uri uri;

    public UriClickListener(SettingsFragment host, Uri uri) {
        this.host = host;
        this.uri = uri;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        SettingsFragment.handleToneClick(host, uri, view);
    }
}
