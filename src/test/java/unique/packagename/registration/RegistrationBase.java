/*
 * Shared helpers for the registration tests. They build SignUpActivity in email-or-username mode,
 * fill and read EditText fields by id, read the class of the next started activity and wait on the
 * main looper. toastAfter and toastWithServerDown build on await and clear the recorded toasts
 * first, so only the action's own toast counts.
 */
package unique.packagename.registration;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unique.packagename.AppTest;
import unique.packagename.VippieApplication;
import unique.packagename.registration.signup.SignUpActivity;

/** Steps the registration tests share. */
abstract class RegistrationBase extends AppTest {
	/** Runs the main looper until the condition holds (10 s at most). */
	static void await(BooleanSupplier condition) throws InterruptedException {
		// The deadline is wall-clock time; when it passes the loop just ends, and the caller's
		// asserts report the failure.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			// Idling runs the tasks queued on the main looper; the 20 ms sleep lets work on other
			// threads move on between checks.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// One last idle so tasks posted just as the condition turned true also run before the
		// caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The message the action shows once its reply is in. */
	static String toastAfter(Runnable action) throws InterruptedException {
		// Without the reset, a toast left from an earlier step would satisfy the wait at once and
		// be returned.
		ShadowToast.reset();
		action.run();
		await(() -> ShadowToast.shownToastCount() > 0);
		return ShadowToast.getTextOfLatestToast();
	}

	/** The same with the web API unreachable (nothing listens on port 9). */
	static String toastWithServerDown(Runnable action) throws Exception {
		VippieApplication.getSettings().getEditor().setSetting("web_server_url", "http://127.0.0.1:9");
		// Reset right after the setting changes, so the next request is built from port 9.
		VippieApplication.getWAServersProvider().reset();
		return toastAfter(action);
	}

	/**
	 * Pairs ids[i] with values[i]; values needs at least as many entries as ids, and each id must
	 * name an EditText.
	 */
	static void type(Activity a, int[] ids, String... values) {
		for (int i = 0; i < ids.length; i++) {
			((EditText) a.findViewById(ids[i])).setText(values[i]);
		}
	}

	static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	static String started(Activity a) {
		// Consumes the next started intent, so a second call sees the one after it; with none
		// started, getComponent is called on null and throws.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	static SignUpActivity signUp() {
		return Robolectric.buildActivity(SignUpActivity.class,
				SignUpActivity.newInstanceSignUpByEmailOrUsername(RuntimeEnvironment.getApplication())).setup().get();
	}
}
