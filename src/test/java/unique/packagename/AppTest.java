package unique.packagename;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import unique.packagename.version.VParametersManager;

import webapi.WebApiServer;

/** Base of the app's tests: the app as Robolectric hosts it, against the web API stand-in on 8181. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static WebApiServer sServer;

	/** Not stopped after the class: a restart within 2 s leaves the app's pooled HTTP connections stale. */
	@BeforeClass
	public static void startServer() throws Exception {
		sServer = WebApiServer.start(8181);
		sServer.reset();
	}

	/** Overrides a VParameters.json value until the test ends. */
	protected static void setParameter(String key, String value) throws JSONException {
		JSONObject json = ReflectionHelpers.getStaticField(VParametersManager.class, "json");
		json.put(key, value);
	}

	@After
	public void reloadParameters() {
		VParametersManager.initliaizeJson(RuntimeEnvironment.getApplication());
	}

	/** Stores the credentials of a seeded user, as a finished login does. */
	protected static void logIn(String user, String password) {
		VippieApplication.getSettings().getEditor().setSetting("settings_key_user_name", user);
		VippieApplication.getSettings().getEditor().setSetting("settings_key_password", password);
	}

	/** Runs the main looper until background work (HTTP replies) has posted back, or the time runs out. */
	protected static void settle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
