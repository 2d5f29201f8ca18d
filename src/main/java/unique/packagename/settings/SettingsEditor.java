/*
 * Reads and writes the settings through one SharedPreferences. get returns an Entry bound to a
 * key; its getters read the raw stored object and convert it, and every setter goes through put,
 * which commits at once. saveToPreferences works separately: it seeds the SCREEN_DEFAULTS values
 * into the preferences it is given and leaves keys that already exist untouched.
 */
package unique.packagename.settings;

import android.content.SharedPreferences;

import com.voipswitch.settings.Settings;

import unique.packagename.util.VersionManager;

/**
 * Typed access to the settings.
 */
public class SettingsEditor implements Settings.Editor {

	/** String defaults of the keys the preference screens bind as text. */
	private static final String[][] SCREEN_DEFAULTS = {
			{ AndroidSettings.KEY_USER_NAME, "" }, { AndroidSettings.KEY_PASSWORD, "" },
			{ AndroidSettings.KEY_DISPLAY_NAME, "" }, { "settings_key_sip_server", VersionManager.SIP_SERVER },
			{ "settings_key_sip_port", "5060" }, { "settings_key_auth_user_name", "" },
			{ "settings_key_outbound_proxy", "" }, { "settings_key_transport", VersionManager.SIP_TRANSPORT_MODE },
			{ "settings_key_dtmf_mode", "" }, { "settings_key_message_type", "" },
			{ "settings_key_stun_server", VersionManager.STUN_SERVER }, { "settings_key_video_resolution", "640x480" },
			{ "settings_key_video_frame_rate", "15" }, { "settings_key_video_bitrate", "512" } };

	private final SharedPreferences mPrefs;

	public SettingsEditor(SharedPreferences prefs) {
		mPrefs = prefs;
	}

	public Entry get(String key) {
		return new Entry(key);
	}

	/** Written at once (callers of the Settings type never commit). */
	@Override
	public void setSetting(String key, String value) {
		put(key, value);
	}

	public void setSetting(String key, int value) {
		put(key, value);
	}

	/** Values are written when set; kept for the callers that commit. */
	public void commit() {
	}

	/**
	 * Picks the typed putter from the value's class, so a later read gets the same type back. Null
	 * removes the key, and any other object is stored as its toString text.
	 */
	private void put(String key, Object v) {
		SharedPreferences.Editor editor = mPrefs.edit();
		if (v == null) {
			editor.remove(key);
		} else if (v instanceof Boolean) {
			editor.putBoolean(key, (Boolean) v);
		} else if (v instanceof Integer) {
			editor.putInt(key, (Integer) v);
		} else if (v instanceof Long) {
			editor.putLong(key, (Long) v);
		} else {
			editor.putString(key, v.toString());
		}
		// commit writes synchronously, which is why commit() above has nothing left to do.
		editor.commit();
	}

	/**
	 * Writes the values the preference screens read for the keys not yet present: strings, except
	 * the boolean settings_key_save_calllogs_to_file.
	 */
	public void saveToPreferences(SharedPreferences prefs) {
		SharedPreferences.Editor editor = prefs.edit();
		for (String[] d : SCREEN_DEFAULTS) {
			// Existing values win: only absent keys get a default, so running this again never
			// overwrites a stored choice.
			if (!prefs.contains(d[0])) {
				editor.putString(d[0], d[1]);
			}
		}
		if (!prefs.contains("settings_key_save_calllogs_to_file")) {
			editor.putBoolean("settings_key_save_calllogs_to_file", false);
		}
		editor.commit();
	}

	private Object raw(String key) {
		// getAll returns the object in whatever type it was saved as, which the getters below must
		// handle.
		return mPrefs.getAll().get(key);
	}

	public class Entry {
		private final String mKey;

		Entry(String key) {
			mKey = key;
		}

		/** The value as text; "" when not set. */
		public String getValue() {
			Object v = raw(mKey);
			return v == null ? "" : v.toString();
		}

		public int getValueInt() {
			Object v = raw(mKey);
			// Accepts both a stored number and numeric text: 5 or '5' give 5, while 'abc' or a
			// missing key give 0.
			if (v instanceof Number) {
				return ((Number) v).intValue();
			}
			try {
				return v == null ? 0 : Integer.parseInt(v.toString());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		public long getValueLong() {
			Object v = raw(mKey);
			if (v instanceof Number) {
				return ((Number) v).longValue();
			}
			try {
				return v == null ? 0 : Long.parseLong(v.toString());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		public boolean getValueBoolean() {
			Object v = raw(mKey);
			// A stored Boolean is used as is. Text counts as true only when it reads 'true',
			// ignoring case, and a missing key is false.
			return v instanceof Boolean ? (Boolean) v : v != null && Boolean.parseBoolean(v.toString());
		}

		public void setValue(Object value) {
			put(mKey, value);
		}
	}
}
