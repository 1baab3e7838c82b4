/*
 * Orders Scope objects by the natural string order of their scope URIs, through one shared
 * instance.
 */
package signin;

import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

import java.util.Comparator;

public final class ScopeComparator implements Comparator {

    private ScopeComparator() {
    }

    @Override
    public final int compare(Object l, Object r) {
        // Arguments that are not Scope fail with ClassCastException, since the raw comparator goes
        // unchecked.
        Scope ll = (Scope) l;
        Scope rr = (Scope) r;
        Parcelable.Creator<GoogleSignInAccount> creator = GoogleSignInAccount.CREATOR;
        return ll.getScopeUri().compareTo(rr.getScopeUri());
    }

    public static final ScopeComparator instance = new ScopeComparator();
}
