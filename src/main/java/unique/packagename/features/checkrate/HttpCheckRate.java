/*
 * Looks up the call rate for a dialled number with an HTTP GET and passes the result to every
 * registered listener. check starts an async request with a CheckRateAction. That action builds
 * the URL from a server template parameter and the stored credentials, then parses the plain-text
 * reply into a destination and a rate. When the task reports OK, onCheckRate wraps them in a
 * RateInfo and notifies the listeners, whose set is the only shared state.
 */
package unique.packagename.features.checkrate;

import android.content.Context;

import com.voipswitch.util.Log;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.http.entity.StringEntity;

import unique.packagename.VippieApplication;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.HttpRequestAsyncTask;
import unique.packagename.http.IHttpAction;
import unique.packagename.settings.AndroidSettings;
import unique.packagename.version.VParametersManager;

public class HttpCheckRate implements ICheckRateHandler {

	/**
	 * A copy-on-write set ignores duplicate registrations, and listeners may unregister during a
	 * callback because iteration runs over a snapshot.
	 */
	private CopyOnWriteArraySet<ICheckRateListener> mListeners = new CopyOnWriteArraySet<ICheckRateListener>();

	public HttpCheckRate() {
		;
	}

	@Override
	public void registerListener(ICheckRateListener listener) {
		if (listener != null) {
			mListeners.add(listener);
		}
	}

	@Override
	public void unregisterListener(ICheckRateListener listener) {
		if (listener != null) {
			mListeners.remove(listener);
		}
	}

	@Override
	public void check(Context context, String url, String login,
			final String number) {
		Log.d("HttpCheckRate: check for number=" + number);

		new HttpRequestAsyncTask(context) {
			@Override
			public void onResponseResult(HttpActionResponse httpActionResponse) {
				if (HttpActionResponse.Status.OK.equals(httpActionResponse
						.getStatus())) {
					// The results come from getActionResponse below, so index 0 is the destination
					// and index 1 the rate; either may be null.
					onCheckRate(httpActionResponse.getResults());
				}
			}
		}.execute(new CheckRateAction(number));
	}

	private void onCheckRate(String[] strs) {
		String destination = strs[0];
		String rate = strs[1];
		ICheckRateHandler.RateInfo info = new ICheckRateHandler.RateInfo(
				destination, rate, null, null);
		for (ICheckRateListener listener : mListeners) {
			listener.onCheckRate(info, "");
		}
	}

	class CheckRateAction implements IHttpAction {

		private String mNumber;

		public CheckRateAction(String number) {
			mNumber = number;
		}

		@Override
		public HttpMethod getHttpMethod() {
			return HttpMethod.GET;
		}

		@Override
		public String getUrl() {
			AndroidSettings settings = VippieApplication.getSettings();
			// Each placeholder in the configured template is replaced, in turn, by the user name,
			// the password and the dialled number.
			return VParametersManager.getStringParameter(
					VParametersManager.VParameter.VIPPIE_WEB_SERVER, null)
					.replace("@user@", settings.getUserName())
					.replace("@password@", settings.getPassword())
					.replace("@prefix@", mNumber);
		}

		@Override
		public StringEntity getRequestBody() {
			return null;
		}

		@Override
		public HttpActionResponse getActionResponse(String response,
				Map<String, String> headers) {
			// A key missing from the reply gives null rather than an error, and the status is
			// still OK, so listeners are told anyway.
			String destination = getValue(response, "destination=", ";");
			String rate = getValue(response, "rate=", ";");
			return new HttpActionResponse(
					HttpActionResponse.Status.OK,
					new String[] { destination, rate });
		}

		@Override
		public Map<String, String> getHeaders(Context context) {
			return null;
		}

		/**
		 * Returns the text between search and the next tag after it, or null when search is
		 * absent; for "destination=Poland;rate=0.02;" with "destination=", end is 18, st becomes
		 * 12 and the result is "Poland".
		 */
		private String getValue(String response, String search, String tag) {
			String value = null;
			int st = response.indexOf(search);
			if (st >= 0) {
				int end = response.indexOf(tag, st);
				st += search.length();
				if (end >= st) {
					value = response.substring(st, end);
				}
			}
			return value;
		}
	}

}
