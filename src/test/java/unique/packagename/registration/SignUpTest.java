/*
 * Exercises account creation through SignUpActivity and SingleActivityRegistration against the
 * test server. It covers creating a username account and logging in once it is activated,
 * registering a phone number under a chosen country, and the toast for each failing register
 * reply. It also checks which forms the single-screen flow hides. Input goes through the
 * RegistrationBase helpers, and the server's users map is read to confirm what was stored. Some
 * tests change app parameters with setParameter, so activities built later in the same test see
 * the new values.
 */
package unique.packagename.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import unique.packagename.Main;
import unique.packagename.R;
import unique.packagename.VippieApplication;
import unique.packagename.registration.fragment.SingleActivityRegistration;
import unique.packagename.registration.signup.LoginCountryAdapter;
import unique.packagename.registration.signup.SignUpActivity;
import unique.packagename.registration.signup.action.SignUpByUsernameHandler;
import unique.packagename.registration.signup.action.SignUpStateProvider;
import unique.packagename.registration.signup.data.RegistrationNumber;
import unique.packagename.registration.signup.data.RegistrationParameters;

public class SignUpTest extends RegistrationBase {

	/**
	 * Create-account field ids, in the order type() fills them: username, password, email.
	 */
	private static final int[] CREATE = {R.id.create_account_username, R.id.create_account_password, R.id.create_account_email};

	@Test
	public void usernameSignUpShowsPrefilledLoginThatWorksOnceActivated() throws Exception {
		SignUpActivity a = signUp();
		a.findViewById(R.id.login_by_email).performClick();
		// Idling after the click lets its posted work finish before the create-account fields are
		// filled.
		shadowOf(a.getMainLooper()).idle();
		type(a, CREATE, "Newbie", "pw1", "newbie@example.com");
		// The success reply shows the check-email toast, while the account on the server is still
		// not activated.
		assertEquals(a.getString(R.string.registration_check_email),
				toastAfter(() -> a.findViewById(R.id.create_account_button).performClick()));
		assertFalse(sServer.users.get("newbie").activated);
		// After creation the login form holds the new name, lowercased, and its password.
		assertEquals("newbie", text(a, R.id.username));
		assertEquals("pw1", text(a, R.id.password));

		// Activates the account directly on the test server over HTTP; without it the following
		// login would meet an unactivated account.
		new URL("http://127.0.0.1:8181/activate.ashx?un=newbie").openStream().close();
		a.findViewById(R.id.button_continue).performClick();
		await(a::isFinishing);
		assertEquals("newbie", VippieApplication.getSettings().getUserName());
		assertEquals(Main.class.getName(), started(a));
	}

	@Test
	public void phoneNumberSignUpRegistersTheInternationalNumber() throws Exception {
		SignUpActivity a = Robolectric.buildActivity(SignUpActivity.class,
				SignUpActivity.newInstanceSignUpByPhoneNumber(RuntimeEnvironment.getApplication())).setup().get();
		Spinner countries = a.findViewById(R.id.registration_country_spinner);
		// Choosing PL puts 48 in front, and the typed "0500 111 222" loses its spaces and leading
		// 0, giving 48500111222 as the server's user key.
		countries.setSelection(((LoginCountryAdapter) countries.getAdapter()).findCountryPosByIso("PL"));
		type(a, new int[]{R.id.registration_number, R.id.registration_password}, "0500 111 222", "pw2");
		// The toast is awaited only to know the reply has arrived; the check is on the server
		// side.
		toastAfter(() -> a.findViewById(R.id.registration_button).performClick());
		assertEquals("pw2", sServer.users.get("48500111222").password);
	}

	/**
	 * Calls register on a fresh handler with password pw, bypassing the form, so each reply code
	 * is picked by the user and email alone.
	 */
	private static Runnable register(SignUpActivity a, String user, String email) {
		return () -> new SignUpByUsernameHandler(a, new SignUpStateProvider(a))
				.register(new RegistrationParameters(user, "pw", email), new RegistrationNumber("", ""));
	}

	@Test
	public void registerReplyCodesShowTheirMessages() throws Exception {
		SignUpActivity a = signUp();
		assertEquals(a.getString(R.string.registration_error_used_login, "alice"), toastAfter(register(a, "alice", "x@example.com"))); // 408
		assertEquals(a.getString(R.string.registration_error_used_email, "bob@example.com"), toastAfter(register(a, "zed", "bob@example.com"))); // 409
		assertEquals(a.getString(R.string.registration_error_wrong_email, "bad"), toastAfter(register(a, "zed", "bad"))); // 410
		// An empty user name gets a plain 400, which falls back to the unknown-error message.
		assertEquals(a.getString(R.string.registration_error_unknown), toastAfter(register(a, "", "z@example.com"))); // 400
		assertEquals(a.getString(R.string.registration_error_connection), toastWithServerDown(register(a, "zed", "z@example.com")));
		// None of the failed attempts created zed on the server.
		assertFalse(sServer.users.containsKey("zed"));
	}

	/**
	 * Finds the fragment in the container with that id; if none is there, isHidden is called on
	 * null and throws.
	 */
	private static boolean hidden(SingleActivityRegistration a, int id) {
		return a.getSupportFragmentManager().findFragmentById(id).isHidden();
	}

	@Test
	public void singleActivityHidesFormsAndRegistersThroughCreateAccount() throws Exception {
		// Built without extras, the activity starts with the number form visible.
		SingleActivityRegistration a = Robolectric.buildActivity(SingleActivityRegistration.class).setup().get();
		assertFalse(hidden(a, R.id.single_screen_register_number));
		type(a, CREATE, "single", "pw3", "single@example.com");
		a.findViewById(R.id.create_account_button).performClick();
		// A successful create-account finishes this activity and starts SignUpActivity carrying
		// the new user's RegistrationParameters.
		await(a::isFinishing);
		assertTrue(hidden(a, R.id.single_screen_register_number));
		assertEquals(View.GONE, a.findViewById(R.id.registration_mode_or).getVisibility());
		Intent login = shadowOf(a).getNextStartedActivity();
		assertEquals(SignUpActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("single", ((RegistrationParameters) login.getParcelableExtra(SignUpActivity.EXTRA_REGISTRATION_PARAMETERS)).user);

		// Rebuilt from the create-account intent with the single type set to email registration,
		// so the number form starts hidden.
		a = Robolectric.buildActivity(SingleActivityRegistration.class, SingleActivityRegistration.setTotalSingleTypeExtra(
				SingleActivityRegistration.getCreateAccountIntent(a), SingleActivityRegistration.REGISTRATION_EMAIL)).setup().get();
		assertTrue(hidden(a, R.id.single_screen_register_number));
		// With REGISTRATION_TYPE 1 and no extras, the id form is the one hidden instead.
		setParameter("REGISTRATION_TYPE", "1");
		a = Robolectric.buildActivity(SingleActivityRegistration.class).setup().get();
		assertTrue(hidden(a, R.id.single_screen_register_id));
	}
}
