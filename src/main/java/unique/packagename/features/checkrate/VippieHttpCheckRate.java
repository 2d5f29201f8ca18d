/*
 * Looks up call and SMS rates for a number through a reseller web service and reports them to
 * registered listeners. check runs the ResellerCheckRate action on an async task. Its overridden
 * buildHttpRequest turns the action into a POST with Basic authorization, a dialer user agent, and
 * the number and stored credentials as form fields. The first result of the reply is parsed as
 * JSON. The call rate, destination and SMS rate go to onCheckRate, which builds one RateInfo and
 * notifies each listener in the copy-on-write set.
 */
package unique.packagename.features.checkrate;

import android.content.Context;
import android.util.Base64;

import com.voipswitch.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.VippieApplication;
import unique.packagename.http.HttpAction;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.HttpRequestAsyncTask;
import unique.packagename.http.IHttpAction;
import unique.packagename.http.ResellerHttpAuthorizationHelper;
import unique.packagename.util.StringUtils;
import unique.packagename.version.VParametersManager;

public class VippieHttpCheckRate implements ICheckRateHandler {

	/**
	 * Short keys of the JSON reply: "cr" and "sr" hold objects for call and SMS, each with "r" for
	 * the rate; "d", the destination, is read only from the call object.
	 */
	private static final String JSON_CALL_RATE_TAG = "cr";
	private static final String JSON_SMS_RATE_TAG = "sr";
	private static final String JSON_RATE_TAG = "r";
	private static final String JSON_DESTINATION = "d";

	private CopyOnWriteArraySet<ICheckRateListener> mListeners = new CopyOnWriteArraySet<ICheckRateListener>();

	public VippieHttpCheckRate() {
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
		Log.d("VippieHttpCheckRate: check for number=" + number);

		new HttpRequestAsyncTask(context) {

			@Override
			public HttpRequestBase buildHttpRequest(IHttpAction action) {
				// The URL is escaped first, because the HttpPost string constructor rejects
				// characters that are illegal in a URI.
				HttpPost post = new HttpPost(
						StringUtils.urlEscapingIllegalCharacters(action.getUrl()));

				String dialerUserAgent = ResellerHttpAuthorizationHelper
						.getDialerUserAgent();
				String authCode = VParametersManager.getStringParameter(
						VParametersManager.VParameter.VIPPIE_AUTHORISATION,
						null);

				// NO_WRAP keeps the Base64 text on one line, since a header value cannot contain
				// line breaks.
				post.setHeader("Authorization", "Basic "
						+ Base64.encodeToString(authCode.getBytes(), Base64.NO_WRAP));

				post.setHeader("User-Agent", dialerUserAgent);

				List<NameValuePair> pairs = new ArrayList<NameValuePair>(1);
				// Form fields: n is the dialled number, l the user name and p the password, all
				// sent URL-encoded as UTF-8.
				pairs.add(new BasicNameValuePair("n", number));
				pairs.add(new BasicNameValuePair("l",
						VippieApplication.getSettings().getUserName()));
				pairs.add(new BasicNameValuePair("p",
						VippieApplication.getSettings().getPassword()));
				try {
					post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				return post;
			}

			@Override
			public void onResponseResult(HttpActionResponse httpActionResponse) {
				if (HttpActionResponse.Status.OK.equals(httpActionResponse
						.getStatus())) {
					if (httpActionResponse != null) {
						// Empty strings are the defaults, so a missing section or key still
						// notifies the listeners, with empty values.
						String callRate = "";
						String callDest = "";
						String smsRate = "";
						try {
							JSONObject jObj;
							Log.d("VippieHttpCheckRate: ws response: "
									+ httpActionResponse.getResults()[0]);
							// Example: {"cr":{"r":"0.02","d":"Poland"},"sr":{"r":"0.05"}} gives
							// callRate "0.02", callDest "Poland" and smsRate "0.05".
							jObj = new JSONObject(
									httpActionResponse.getResults()[0]);
							if (jObj.has(JSON_CALL_RATE_TAG)) {
								JSONObject temp = jObj
										.getJSONObject(JSON_CALL_RATE_TAG);

								if (temp.has(JSON_RATE_TAG)) {
									callRate = temp.getString(JSON_RATE_TAG);
								}

								if (temp.has(JSON_DESTINATION)) {
									callDest = temp
											.getString(JSON_DESTINATION);
								}
							}

							if (jObj.has(JSON_SMS_RATE_TAG)) {
								JSONObject temp = jObj
										.getJSONObject(JSON_SMS_RATE_TAG);
								if (temp.has(JSON_RATE_TAG)) {
									smsRate = temp.getString(JSON_RATE_TAG);
								}
							}
							onCheckRate(callRate, smsRate, number, callDest);
						} catch (JSONException e) {
							Log.e("VippieHttpCheckRate: error parsing json from response",
									e);
						} catch (Exception e) {
							Log.e("VippieHttpCheckRate: error parsing response",
									e);
						}
					}
				}
			}

		}.execute(HttpAction.ResellerCheckRate);
	}

	private void onCheckRate(String callRate, String smsRate,
			String callingTo, String destination) {
		ICheckRateHandler.RateInfo info = new ICheckRateHandler.RateInfo(
				destination, callRate, smsRate, null, callingTo);
		for (ICheckRateListener listener : mListeners) {
			// The dialled number goes both into the RateInfo and in as the callback's second
			// argument.
			listener.onCheckRate(info, callingTo);
		}
	}

}
