package unique.packagename.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.voipswitch.settings.Settings;

import unique.packagename.version.VParametersManager;

/**
 * The app settings, kept in the default SharedPreferences that the preference screens use too.
 */
public class AndroidSettings extends Settings {
	public static final String KEY_USER_NAME = "settings_key_user_name";
	public static final String KEY_PASSWORD = "settings_key_password";
	public static final String KEY_DISPLAY_NAME = "settings_key_display_name";
	public static final String KEY_REGISTRATION_NUMBER = "settings_key_registration_number";
	public static final String KEY_USE_NATIVE_CALLLOG = "settings_use_native_calllog";
	public static final String KEY_CONTACTS_SYNC_ENABLE = "settings_contacts_sync_enable";
	private static final String KEY_PERMISSION_REQUESTED = "permission_requested_";

	private final Context mContext;
	private final SharedPreferences mPrefs;

	public AndroidSettings(Context context) {
		mContext = context.getApplicationContext();
		mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	@Override
	public String getUserName() {
		return getEditor().get(KEY_USER_NAME).getValue();
	}

	@Override
	public String getPassword() {
		return getEditor().get(KEY_PASSWORD).getValue();
	}

	@Override
	public String getDisplayName() {
		return getEditor().get(KEY_DISPLAY_NAME).getValue();
	}

	@Override
	public String getRegistrationNumber() {
		return getEditor().get(KEY_REGISTRATION_NUMBER).getValue();
	}

	@Override
	public SettingsEditor getEditor() {
		return new SettingsEditor(mPrefs);
	}

	public boolean useNativeCallLog() {
		return mPrefs.getBoolean(KEY_USE_NATIVE_CALLLOG, false);
	}

	public void setUseNativeCallLog(boolean use) {
		mPrefs.edit().putBoolean(KEY_USE_NATIVE_CALLLOG, use).apply();
	}

	public boolean isContactSyncEnable() {
		return mPrefs.getBoolean(KEY_CONTACTS_SYNC_ENABLE, false);
	}

	public void setContactSyncEnable(boolean enable) {
		mPrefs.edit().putBoolean(KEY_CONTACTS_SYNC_ENABLE, enable).apply();
	}

	public boolean isCallThruEnabledFromParameters() {
		return VParametersManager.getBooleanParameter(VParametersManager.VParameter.CALL_THROUGH_ENABLE, mContext);
	}

	public boolean isCallThruEnabled() {
		return isCallThruEnabledFromParameters();
	}

	/**
	 * Whether the user has answered a request for this permission. Before that the system's
	 * rationale flag is false as after a permanent denial, so it can't tell the two apart.
	 */
	public boolean wasPermissionRequested(String permission) {
		return mPrefs.getBoolean(KEY_PERMISSION_REQUESTED + permission, false);
	}

	/** Records the answer to a request led by this permission. */
	public void setPermissionRequested(String permission) {
		mPrefs.edit().putBoolean(KEY_PERMISSION_REQUESTED + permission, true).apply();
	}

	/** Removes every setting. */
	public void clear() {
		mPrefs.edit().clear().commit();
	}
}
