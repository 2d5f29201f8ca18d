/*
 * Reports the signed-in login to the referral service and records it in the settings once the
 * server answers OK, so each login is sent again on every call until one request succeeds.
 */
package unique.packagename.features.tellfriend;

import android.app.Activity;

import com.voipswitch.util.Log;

import unique.packagename.VippieApplication;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.HttpRequestAsyncTask;
import unique.packagename.http.ReferalHttpAction;
import unique.packagename.settings.SettingsEditor;
import unique.packagename.util.StringUtils;

/**
 * Sends the user's login to the referral service once per account.
 */
public class ReferUtil {

	/** Holds the login whose referral the server accepted. */
	static final String KEY_REFERED_LOGIN = "settings_key_refered_login";

	public static void checkRefering(Activity activity) {
		final String login = VippieApplication.getSettings().getUserName();
		// Skips when no user is signed in or when this same login was already accepted; a
		// different login is sent again.
		if (StringUtils.isNullOrEmpty(login) || login.equals(VippieApplication.getSettings().getEditor().get(KEY_REFERED_LOGIN).getValue())) {
			return;
		}

		ReferalHttpAction action = new ReferalHttpAction();
		action.setRequestBody(new String[] { login });
		new HttpRequestAsyncTask(activity) {
			@Override
			public void onResponseResult(HttpActionResponse response) {
				Log.d("ReferUtil: referral reply " + response.getStatus());
				if (HttpActionResponse.Status.OK.equals(response.getStatus())) {
					SettingsEditor editor = VippieApplication.getSettings().getEditor();
					// Only an OK reply stores the login; any failure leaves it unstored, so the
					// next call retries.
					editor.setSetting(KEY_REFERED_LOGIN, login);
					editor.commit();
				}
			}
		}.execute(action);
	}
}
