/*
 * Describes one POST request for a user profile: the server URL, a form body of credentials plus
 * an optional target login, a Basic Authorization header, and a rule that turns the raw reply into
 * success or failure. Credentials come either from stored settings or from the caller.
 * getRequestBody falls back to settings when none were given.
 */
package unique.packagename.features.profile;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.voipswitch.settings.Settings;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;

import unique.packagename.VippieApplication;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.IHttpAction;
import unique.packagename.version.VParametersManager;

public class UserProfileHttpAction implements IHttpAction {

	private static final String ProfileRequestLink = "/profile.ashx";
	private static final String TAG = "MyProfileDownloadAction";
	/**
	 * Set only by the single-argument constructor; when it is empty the body carries no cl field.
	 */
	String userLogin;

	final String sipLogin;
	final String sipPassword;

	public UserProfileHttpAction(String login) {
		Settings settings = VippieApplication.getSettings();
		this.sipLogin = settings.getUserName();
		this.sipPassword = settings.getPassword();
		userLogin = login;
	}

	/**
	 * Leaves userLogin null, so the body names no other user.
	 */
	public UserProfileHttpAction(String sipLogin, String sipPassword) {
		this.sipLogin = sipLogin;
		this.sipPassword = sipPassword;
	}

	@Override
	public String getUrl() {
		return VippieApplication.getWAServersProvider().createUri(ProfileRequestLink);
	}

	@Override
	public HttpActionResponse getActionResponse(String response, Map<String, String> headers) {

		// Replies of three characters or fewer, such as "" or "-1", count as failure; anything
		// longer is passed on whole as the single result.
		if (response.length() > 3) {
			return new HttpActionResponse(HttpActionResponse.Status.OK, new String[]{response});
		} else {
			return new HttpActionResponse(HttpActionResponse.Status.FAIL, "Get user profile failed.");
		}
	}

	@Override
	public StringEntity getRequestBody() {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>(2);
		// Empty credentials, e.g. from the two-argument constructor given null, are replaced by
		// the current settings values.
		if (TextUtils.isEmpty(sipLogin)) {
			Settings settings = VippieApplication.getSettings();
			pairs.add(new BasicNameValuePair("l", settings.getUserName()));
			pairs.add(new BasicNameValuePair("p", settings.getPassword()));
		} else {
			pairs.add(new BasicNameValuePair("l", sipLogin));
			pairs.add(new BasicNameValuePair("p", sipPassword));
		}
		if (!TextUtils.isEmpty(userLogin)) {
			pairs.add(new BasicNameValuePair("cl", userLogin));
		}
		try {
			return new UrlEncodedFormEntity(pairs, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			Log.e(TAG, "Cannot create Entity", ex);
			// The caller then gets no body.
			return null;
		}
	}

	@Override
	public HttpMethod getHttpMethod() {
		return IHttpAction.HttpMethod.POST;
	}

	@Override
	public Map<String, String> getHeaders(Context context) {
		Map<String, String> result = new HashMap<String, String>();
		// Encodes a configured parameter's bytes in the platform default charset; NO_WRAP keeps
		// the value on one header line.
		String basicAuth = "Basic " +
				Base64.encodeToString(VParametersManager.getStringParameter(VParametersManager.VParameter.VIPPIE_AUTHORISATION, null).getBytes(), Base64.NO_WRAP);
		result.put("Authorization", basicAuth);
		return result;
	}

}
