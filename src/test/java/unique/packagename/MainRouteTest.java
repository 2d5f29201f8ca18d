/*
 * Checks Main's routing and the launch bookkeeping. Each call to routeFromMain builds a fresh
 * Main, asserts that it finished, and returns the class it started, so a test can change settings
 * between launches and watch the route change. The steps in routesByIntroAndCredentials must run
 * in order: the intro comes first, the welcome screen once the intro is marked as seen, and the
 * tabs once credentials are stored.
 */
package unique.packagename;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import unique.packagename.registration.WelcomeActivity;
import unique.packagename.registration.intro.IntroActivity;
import unique.packagename.settings.SettingsEditor;
import unique.packagename.tabs.TabsFragmentActivity;

/** The launcher routes to the intro, the welcome screen or the main tabs, and counts launches. */
public class MainRouteTest extends AppTest {

	private static String routeFromMain() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// Main must finish after routing; an open launcher screen would fail here.
		assertTrue(main.isFinishing());
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void routesByIntroAndCredentials() {
		assertEquals(IntroActivity.class.getName(), routeFromMain());
		VippieApplication.getSettings().getEditor().get("was_intro").setValue(true);
		assertEquals(WelcomeActivity.class.getName(), routeFromMain());
		logIn("alice", "alice123");
		assertEquals(TabsFragmentActivity.class.getName(), routeFromMain());
	}

	@Test
	public void countsLaunchesAndKeepsFirstDate() {
		SettingsEditor editor = VippieApplication.getSettings().getEditor();
		// The application is created once before the test runs, so the counter starts at 1 and the
		// first-launch date is a millisecond time from the last minute.
		assertEquals(1, editor.get("launch_counter").getValueInt());
		String first = editor.get("key_first_launch_date").getValue();
		assertTrue(System.currentTimeMillis() - Long.parseLong(first) < 60000);
		((VippieApplication) RuntimeEnvironment.getApplication()).onCreate();
		// A second onCreate raises the counter to 2 but must leave the first-launch date as it
		// was.
		assertEquals(2, editor.get("launch_counter").getValueInt());
		assertEquals(first, editor.get("key_first_launch_date").getValue());
	}
}
