package unique.packagename.registration;

import android.text.TextUtils;

import java.util.UUID;

import unique.packagename.VippieApplication;
import unique.packagename.settings.SettingsEditor;

/**
 * A device id made once and kept in the settings.
 */
public class DeviceId {
	private static final String KEY_DEVICE_ID = "device_id";

	/** "urn:uuid:" and the device's UUID. */
	public static synchronized String getDeviceIdSipInstanceLikeFormat() {
		SettingsEditor editor = VippieApplication.getSettings().getEditor();
		String id = editor.get(KEY_DEVICE_ID).getValue();
		if (TextUtils.isEmpty(id)) {
			id = UUID.randomUUID().toString();
			editor.setSetting(KEY_DEVICE_ID, id);
			editor.commit();
		}
		return "urn:uuid:" + id;
	}
}
