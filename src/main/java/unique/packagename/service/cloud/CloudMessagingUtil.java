/*
 * Posts the stored user name and password, the device-id token and an on/off flag to the web API's
 * push endpoint on a new background thread, then reports to the listener. Success is only a
 * response equal to the text "200". Anything else, including a request that throws, ends in
 * onFailed. On success, the register flag picks onRegistered or onUnRegistered.
 */
package unique.packagename.service.cloud;

import com.voipswitch.settings.Settings;
import com.voipswitch.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unique.packagename.VippieApplication;
import unique.packagename.http.FastPostHttp;
import unique.packagename.registration.DeviceId;

/**
 * Turns the push token on or off at the web API. The token is the device id (there is no push
 * service here).
 */
public class CloudMessagingUtil {
	private static final String WS_PUSH_LINK = "/push.ashx";

	public static void sendCloudTokenToAPIServer(final boolean register, final CloudMessagingRegistrationListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Settings settings = VippieApplication.getSettings();
				List<NameValuePair> params = new ArrayList<NameValuePair>(4);
				params.add(new BasicNameValuePair("l", settings.getUserName()));
				params.add(new BasicNameValuePair("p", settings.getPassword()));
				params.add(new BasicNameValuePair("token", DeviceId.getDeviceIdSipInstanceLikeFormat()));
				// '1' turns the token on and '0' turns it off.
				params.add(new BasicNameValuePair("on", register ? "1" : "0"));
				// Stays null when the request throws, which the check below treats as a failure.
				String response = null;
				try {
					response = new FastPostHttp().request(params,
							VippieApplication.getWAServersProvider().createUri(WS_PUSH_LINK));
				} catch (Exception e) {
					Log.e("CloudMessagingUtil: push token request failed", e);
				}
				if (!"200".equals(response)) {
					listener.onFailed();
				} else if (register) {
					listener.onRegistered();
				} else {
					listener.onUnRegistered();
				}
			}
		}).start();
	}
}
