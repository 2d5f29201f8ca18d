/*
 * Connects the app's account type to the system account manager, mostly with empty answers. Adding
 * an account only returns an intent that opens Main. Credentials and tokens are not offered, and
 * no feature is reported. getAccount looks up the existing account of this type.
 */
package unique.packagename.contacts.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import unique.packagename.Main;

/**
 * Authenticator of the app's one account (type com.callmyanmar); the sign-up screens add it.
 */
public class Authenticator extends AbstractAccountAuthenticator {

	public static final String ACCOUNT_TYPE = "com.callmyanmar";

	private final Context mContext;

	public Authenticator(Context context) {
		super(context);
		mContext = context;
	}

	/** The app's account, or null before sign-in. */
	public static Account getAccount(Context context) {
		Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
		// When there is more than one account of this type, the first one returned by the account
		// manager is used.
		return accounts.length > 0 ? accounts[0] : null;
	}

	@Override
	public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
			String[] requiredFeatures, Bundle options) {
		Bundle result = new Bundle();
		// Returning KEY_INTENT makes the account manager start Main instead of adding an account
		// here.
		result.putParcelable(AccountManager.KEY_INTENT, new Intent(mContext, Main.class));
		return result;
	}

	@Override
	public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
		return null;
	}

	@Override
	public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
			Bundle options) {
		return null;
	}

	@Override
	public String getAuthTokenLabel(String authTokenType) {
		return null;
	}

	@Override
	public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
			Bundle options) {
		return null;
	}

	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
		Bundle result = new Bundle();
		// Always answers that the account lacks the features asked about.
		result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
		return result;
	}
}
