/*
 * HTTP action that fetches account credentials for a provisioning code. getUrl builds a GET
 * address from the server and provider parameters plus the code, and getHeaders describes the
 * device; there is no request body. getActionResponse parses the JSON reply and stores the
 * username, password and emcd in settings. It then sets the profile login, resets the WA servers
 * provider and returns OK with the credentials; a JSON error returns AUTH_FAIL instead.
 */
package unique.packagename.registration.provisioning;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.VippieApplication;
import unique.packagename.features.profile.UserProfileProvider;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.IHttpAction;
import unique.packagename.registration.DeviceId;
import unique.packagename.settings.SettingsEditor;
import unique.packagename.util.VersionManager;
import unique.packagename.version.VParametersManager;

public class ProvisioningAction implements IHttpAction{
	private static final String TAG = "ProvisioningAction";

	/**
	 * The code supplied at construction; it becomes the file name in the URL.
	 */
	private String provisioning;
	
	public ProvisioningAction(String code) {
		provisioning = code;
	}
	
	@Override
	public String getUrl() {
		// With server S, provider P and code abc, the result is S/ps/get/P/abc.xml; the parameters
		// are joined into the format pattern and only the code fills %s.
		return String.format(VParametersManager.getStringParameter(VParametersManager.VParameter.PROVISIONING_SERVER, null) + 
				"/ps/get/" + 
				VParametersManager.getStringParameter(VParametersManager.VParameter.PROVISIONING_PROVIDER, null) + 
				"/%s.xml", 
				this.provisioning);
	}

	@Override
	public HttpActionResponse getActionResponse(String response, Map<String, String> headers) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			JSONObject account = jsonObject.getJSONObject("account");
			// emcd is optional, and optString yields an empty string when it is missing, whereas a
			// missing username or password throws.
			final String emcd = account.optString("emcd");
			final String username = account.getString("username");
			final String password = account.getString("password");
			
			SettingsEditor editor = VippieApplication.getSettings().getEditor();
			editor.setSetting("settings_key_user_name", username);
			editor.setSetting("settings_key_password", password);
			editor.setSetting("web_server_url", emcd);
			editor.commit();
			
			UserProfileProvider.getMyProfile().edit().setLogin(username).commit();
			VippieApplication.getWAServersProvider().reset();
			// The payload holds the username first and the password second.
			return new HttpActionResponse(HttpActionResponse.Status.OK, new String[]{username, password});			
		} catch (JSONException e) {
			Log.e(TAG, "", e);
			// Reached on malformed JSON, a missing account object or missing credentials; nothing
			// has been saved yet, because all reads come before the settings writes.
			return new HttpActionResponse(HttpActionResponse.Status.AUTH_FAIL, "Provisioning failed", e);
		}		
	}

	@Override
	public HttpMethod getHttpMethod() {
		return HttpMethod.GET;
	}

	@Override
	public Map<String, String> getHeaders(Context context) {
		// A new map is built on each call with the device identity, model, manufacturer and OS
		// version; the locale is sent blank.
		Map<String, String> map = new HashMap<String, String>();
		map.put("Vs-Device-Uuid", DeviceId.getDeviceIdSipInstanceLikeFormat());
		map.put("Vs-Device-Model", VersionManager.getModel());
		map.put("Vs-Device-Name", VersionManager.getManufacturer());
		map.put("Vs-Os-Family", "Android");
		map.put("Vs-Os-Version", VersionManager.getPlatformVersion());
		map.put("Vs-Os-Locale", "");
		return map;
	}

	@Override
	public StringEntity getRequestBody() {
		// A GET request carries no body.
		return null;
	}
}
