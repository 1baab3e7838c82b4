/*
 * Declares a token call that takes a refresh flag and an ID call, both returning i_2 values.
 */
package app.installations;

import com.google.firebase.installations.g_2;

import d2.i_2;

public interface InstallationsApi {
    i_2<g_2> getAuthToken(boolean forceRefresh);

    i_2<String> getId();
}
