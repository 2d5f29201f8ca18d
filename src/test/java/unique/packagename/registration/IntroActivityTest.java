/*
 * Checks the intro screen that Main starts: its next button, back key and web skip each lead to
 * Main, finish the intro and save was_intro as true. The invite and rate pages are each mounted
 * alone in an intro activity, and their buttons must send a VIEW intent for their link.
 */
package unique.packagename.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import unique.packagename.Main;
import unique.packagename.R;
import unique.packagename.VippieApplication;
import unique.packagename.registration.intro.IntroActivity;
import unique.packagename.registration.intro.first.InviteFragment;
import unique.packagename.registration.intro.first.RateFragment;

public class IntroActivityTest extends RegistrationBase {

	/**
	 * Checks the three effects every way out of the intro shares: Main is started next, the intro
	 * is finishing and was_intro is saved as true.
	 */
	private static void assertLeftForMain(Activity a) {
		assertEquals(Main.class.getName(), started(a));
		assertTrue(a.isFinishing());
		assertTrue(VippieApplication.getSettings().getEditor().get("was_intro").getValueBoolean());
	}

	@Test
	public void mainOpensIntroWhoseNextAndBackLeaveForMain() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		assertEquals(IntroActivity.class.getName(), started(main));
		IntroActivity a = Robolectric.buildActivity(IntroActivity.class).setup().get();
		assertTrue(((TextView) a.findViewById(R.id.info_text)).getText().toString().startsWith("Free calls"));
		a.findViewById(R.id.next).performClick();
		assertLeftForMain(a);

		// was_intro is reset to false so the second build takes the same first-run state and the
		// back key is checked on its own.
		VippieApplication.getSettings().getEditor().get("was_intro").setValue(false);
		a = Robolectric.buildActivity(IntroActivity.class).setup().get();
		a.onBackPressed();
		assertLeftForMain(a);
	}

	@Test
	public void webIntroLoadsPageOneAndSkips() throws Exception {
		// With WEB_INTRO on, the intro loads page one into a WebView instead of the text page.
		setParameter("WEB_INTRO", "true");
		IntroActivity a = Robolectric.buildActivity(IntroActivity.class).setup().get();
		WebView web = a.findViewById(R.id.intro_webview);
		assertEquals("http://127.0.0.1:8181/intro/1.html", shadowOf(web).getLastLoadedUrl());
		a.findViewById(R.id.skip).performClick();
		assertLeftForMain(a);
	}

	@Test
	public void invitePageAndRatePageOpenTheirLinks() {
		Fragment[] pages = {new InviteFragment(), new RateFragment()};
		int[] buttons = {R.id.offer, R.id.rates};
		String[] links = {"http://127.0.0.1:8181/offer", "http://127.0.0.1:8181/rates"};
		for (int i = 0; i < 2; i++) {
			IntroActivity a = Robolectric.buildActivity(IntroActivity.class).setup().get();
			// commitNow runs the transaction right away, so the fragment's view exists when it is
			// read on the next line.
			a.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, pages[i]).commitNow();
			pages[i].getView().findViewById(buttons[i]).performClick();
			Intent link = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, link.getAction());
			assertEquals(links[i], link.getDataString());
		}
	}
}
