/*
 * Formats the User-Agent sent with default requests from the app name and version, the Android
 * version and the device model.
 */
package unique.packagename.http;

import unique.packagename.R;
import unique.packagename.VippieApplication;
import unique.packagename.util.VersionManager;

public class ResellerHttpAuthorizationHelper {

	/** For example "Dialer/1.0.0 (Android 15; Pixel)". */
	public static String getDialerUserAgent() {
		return String.format("%s/%s (Android %s; %s)", VippieApplication.getContext().getString(R.string.app_name),
				VippieApplication.getAppVersion(), VersionManager.getPlatformVersion(), VersionManager.getModel());
	}
}
