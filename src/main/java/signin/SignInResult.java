/*
 * Pairs a sign-in Status with a GoogleSignInAccount, exposing the status through StatusResult;
 * both are fixed at construction since nothing reassigns them.
 */
package signin;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import api.StatusResult;

public class SignInResult implements StatusResult {

    private Status status;
    private GoogleSignInAccount account;

    public SignInResult(Status status, GoogleSignInAccount account) {
        this.status = status;
        this.account = account;
    }

    public GoogleSignInAccount getAccount() {
        return account;
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
