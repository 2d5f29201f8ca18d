/*
 * Picks the first screen on each launch and then finishes, so Back never returns to it. The intro
 * is shown while a version parameter enables it and the "was_intro" flag is unset. Otherwise the
 * welcome screen is shown until both a user name and a password are stored, and after that the
 * tabs.
 */
package unique.packagename;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import unique.packagename.registration.WelcomeActivity;
import unique.packagename.registration.intro.IntroActivity;
import unique.packagename.settings.AndroidSettings;
import unique.packagename.tabs.TabsFragmentActivity;
import unique.packagename.version.VParametersManager;
import unique.packagename.version.VParametersManager.VParameter;

/**
 * The launcher: opens the intro, the welcome screen or the main tabs, then finishes.
 */
public class Main extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Class<? extends Activity> next;
		if (VParametersManager.getBooleanParameter(VParameter.INTRO_ENABLED, this)
				&& !VippieApplication.getSettings().getEditor().get("was_intro").getValueBoolean()) {
			next = IntroActivity.class;
		} else if (!hasCredentials()) {
			next = WelcomeActivity.class;
		} else {
			next = TabsFragmentActivity.class;
		}
		startActivity(new Intent(this, next));
		finish();
	}

	/**
	 * Also called by VippieActionBarActivity to send users without credentials back here; a null
	 * or empty value counts as missing.
	 */
	static boolean hasCredentials() {
		AndroidSettings settings = VippieApplication.getSettings();
		return !TextUtils.isEmpty(settings.getUserName()) && !TextUtils.isEmpty(settings.getPassword());
	}
}
