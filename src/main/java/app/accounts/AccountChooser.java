package app.accounts;

import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.AccountPicker;

import java.util.ArrayList;

/**
 * The account picker of Google Play services (AccountPicker.newChooseAccountIntent).
 */
public final class AccountChooser {
    public static Intent createIntent(Account selectedAccount, ArrayList<Account> allowableAccounts,
                                      String[] allowableAccountTypes, boolean alwaysPromptForAccount,
                                      String descriptionOverrideText, String addAccountAuthTokenType,
                                      String[] addAccountRequiredFeatures, Bundle addAccountOptions) {
        return AccountPicker.newChooseAccountIntent(selectedAccount, allowableAccounts, allowableAccountTypes,
                alwaysPromptForAccount, descriptionOverrideText, addAccountAuthTokenType,
                addAccountRequiredFeatures, addAccountOptions);
    }
}
