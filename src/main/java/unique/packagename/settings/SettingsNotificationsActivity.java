/*
 * Shows the notification preferences from the XML resource with an up button, and keeps the
 * ringtone row's summary showing the chosen tone's title. The summary is set once on create from
 * the stored value, or from the system default ringtone when nothing is stored. It is set again
 * from each new value the change listener receives.
 */
package unique.packagename.settings;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;

import unique.packagename.R;
import unique.packagename.settings.preference.VippiePreferenceActivity;

/**
 * Ringtone and vibrate settings, kept in the default shared preferences.
 */
public class SettingsNotificationsActivity extends VippiePreferenceActivity {

	public static final String KEY_RINGTONE = "settings_key_ringtone";
	public static final String KEY_VIBRATE = "settings_key_vibrate";

	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.notifications_preferences);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		Preference ringtone = findPreference(KEY_RINGTONE);
		ringtone.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				showRingtone(preference, newValue.toString());
				// Returning true lets the preference store the new value after the summary is
				// updated.
				return true;
			}
		});
		showRingtone(ringtone, PreferenceManager.getDefaultSharedPreferences(this).getString(KEY_RINGTONE,
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE).toString()));
	}

	private void showRingtone(Preference preference, String value) {
		// An empty value gets the silent label without a lookup, since there is no tone URI to
		// parse.
		if (TextUtils.isEmpty(value)) {
			preference.setSummary(R.string.pref_ringtone_silent);
			return;
		}
		Ringtone ringtone = RingtoneManager.getRingtone(this, Uri.parse(value));
		// getRingtone can return null for a URI it can't resolve; the summary is then cleared.
		preference.setSummary(ringtone == null ? null : ringtone.getTitle(this));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
