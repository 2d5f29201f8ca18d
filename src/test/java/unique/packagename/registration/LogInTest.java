/*
 * Drives SignUpActivity's login form against the test server from the shared base, checking what a
 * successful login stores and starts, and which toast each failing reply shows. The first test
 * types into the fields, clicks continue and waits for the activity to finish. It then reads the
 * saved credentials, the system account and the next started activity. The second test calls logIn
 * directly through toastAfter and toastWithServerDown from RegistrationBase.
 */
package unique.packagename.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import unique.packagename.Main;
import unique.packagename.R;
import unique.packagename.VippieApplication;
import unique.packagename.contacts.auth.Authenticator;
import unique.packagename.registration.signup.SignUpActivity;
import unique.packagename.registration.signup.data.RegistrationNumber;
import unique.packagename.settings.AndroidSettings;
import unique.packagename.tabs.TabsFragmentActivity;

public class LogInTest extends RegistrationBase {

	@Test
	public void logInStoresAccountAndOpensMainTabs() throws Exception {
		// Set before signUp() builds the activity, so the flag is already true when the activity
		// starts up.
		VippieApplication.getSettings().getEditor().get("was_intro").setValue(true);
		SignUpActivity a = signUp();
		type(a, new int[]{R.id.username}, "\u674eBob");
		assertEquals("\u674ebob", text(a, R.id.username));
		// Overwrites the earlier username; type pairs ids and values by index.
		type(a, new int[]{R.id.username, R.id.password}, "Alice", "alice123");
		a.findViewById(R.id.button_continue).performClick();
		// await keeps idling the main looper until the activity finishes or 10 s pass, so the
		// reply's callbacks get to run.
		await(a::isFinishing);

		AndroidSettings s = VippieApplication.getSettings();
		assertEquals("alice", s.getUserName());
		assertEquals("alice123", s.getPassword());
		// The number is never entered in the form, so the assertion expects the login itself to
		// set it.
		assertEquals("+48500100200", s.getRegistrationNumber());
		Account account = Authenticator.getAccount(a);
		assertEquals("alice", account.name);
		// A successful login also asks for a sync of the new account on the app's provider
		// authority; any positive request count passes.
		assertTrue(ShadowContentResolver.getStatus(account, "com.callmyanmar.db.provider").syncRequests > 0);
		assertEquals(Main.class.getName(), started(a));
		// The login only starts Main as an intent; building Main here checks that, with
		// credentials now stored, it forwards straight to the tabs screen.
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		assertEquals(TabsFragmentActivity.class.getName(),
				started(main));
	}

	/**
	 * Wraps a direct logIn call with an empty RegistrationNumber so toastAfter can run it and
	 * capture the toast it leads to.
	 */
	private static Runnable logIn(SignUpActivity a, String user, String password) {
		return () -> a.logIn(user, password, new RegistrationNumber("", ""));
	}

	@Test
	public void loginReplyCodesShowTheirMessages() throws Exception {
		SignUpActivity a = signUp();
		assertEquals(a.getString(R.string.registration_error_not_activated), toastAfter(logIn(a, "carol", "carol123"))); // 445
		assertEquals(a.getString(R.string.registration_error_wrong_user_pass), toastAfter(logIn(a, "alice", "wrong"))); // 406
		assertEquals(a.getString(R.string.registration_error_wrong_user_pass), toastAfter(logIn(a, "alice", ""))); // 400
		assertEquals(a.getString(R.string.registration_error_too_many_devices), toastAfter(logIn(a, "dave", "dave123"))); // 451
		// Alice's credentials are right here, so only the changed parameter can explain the
		// unknown-error toast.
		setParameter("VIPPIE_AUTHORISATION", "other:key"); // the profile request after the login is refused
		assertEquals(a.getString(R.string.registration_error_unknown), toastAfter(logIn(a, "alice", "alice123")));
		// toastWithServerDown repoints the web server URL at port 9 and leaves it there for the
		// rest of the test.
		assertEquals(a.getString(R.string.registration_error_connection), toastWithServerDown(logIn(a, "alice", "alice123")));
		// None of the failed logins above may leave an account or a stored user name behind.
		assertNull(Authenticator.getAccount(a));
		assertEquals("", VippieApplication.getSettings().getUserName());
	}
}
