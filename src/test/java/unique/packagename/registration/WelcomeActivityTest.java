/*
 * Checks the two entry options on the first screen. Each button opens SignUpActivity with the
 * matching sign_up_mode extra. The phone option stays marked and sends the user to the app's
 * system settings until READ_PHONE_STATE is granted. The REGISTRATION_TYPE and LOGIN_ONLY
 * parameters decide which options are shown.
 */
package unique.packagename.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import unique.packagename.R;
import unique.packagename.registration.signup.SignUpActivity;

public class WelcomeActivityTest extends RegistrationBase {

	/**
	 * Clicks the button and checks the intent it started; because the mode is read with default 0,
	 * a missing extra only passes when the expected mode is 0.
	 */
	private static void assertOpensSignUp(WelcomeActivity a, int button, int mode) {
		a.findViewById(button).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(SignUpActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(mode, i.getIntExtra("sign_up_mode", 0));
	}

	@Test
	public void buttonsOpenSignUpInPhoneAndEmailMode() {
		// Granted before the activity is built, so it starts with the phone option unlocked and
		// the permission hint gone.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		WelcomeActivity a = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals(View.GONE, a.findViewById(R.id.enable_phone_permission_text).getVisibility());
		assertOpensSignUp(a, R.id.phone_number, SignUpActivity.MODE_PHONE_NUMBER);
		assertOpensSignUp(a, R.id.email, SignUpActivity.MODE_EMAIL_OR_USERNAME);
	}

	@Test
	public void phoneOptionLockedUntilPermissionGranted() {
		WelcomeActivity a = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		View phone = a.findViewById(R.id.phone_number);
		// Without the permission the phone view is in its activated state and shows the hint, and
		// tapping it opens the app details settings instead of sign-up.
		assertTrue(phone.isActivated());
		assertEquals(View.VISIBLE, a.findViewById(R.id.enable_phone_permission_text).getVisibility());
		phone.performClick();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());

		// The grant result alone, with no rebuild, clears the mark and lets the same button open
		// sign-up.
		a.onRequestPermissionsResult(7, new String[]{Manifest.permission.READ_PHONE_STATE},
				new int[]{PackageManager.PERMISSION_GRANTED});
		assertFalse(phone.isActivated());
		assertOpensSignUp(a, R.id.phone_number, SignUpActivity.MODE_PHONE_NUMBER);
	}

	@Test
	public void optionsFollowRegistrationTypeAndLoginOnly() throws Exception {
		// REGISTRATION_TYPE 1 leaves only the phone option.
		setParameter("REGISTRATION_TYPE", "1");
		WelcomeActivity a = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.phone_number).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.email).getVisibility());
		reloadParameters();
		// LOGIN_ONLY does the reverse of type 1: email stays and phone is hidden.
		setParameter("LOGIN_ONLY", "true");
		a = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals(View.GONE, a.findViewById(R.id.phone_number).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.email).getVisibility());
		reloadParameters();
		setParameter("REGISTRATION_TYPE", ""); // reads as 0: both options
		a = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.phone_number).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.email).getVisibility());
	}
}
