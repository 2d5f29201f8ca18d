/*
 * Describes one events download request and parses its reply. getRequestBody builds UTF-8 form
 * fields l, p, an optional type and ext. getUrl resolves the web API path. getActionResponse turns
 * the JSON reply into an EventDataMap plus the count as text.
 */
package unique.packagename.events.sync;

import android.content.Context;
import android.text.TextUtils;

import com.voipswitch.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.VippieApplication;
import unique.packagename.events.data.EventData;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.IHttpAction;

/**
 * POST /events.ashx (l, p, type, ext). Reply {"count":N,"events":[...]}: result[0] the count, obj the
 * EventDataMap.
 */
public class EventsPerThreadDownloadHttpAction implements IHttpAction {

	private static final String LINK = "/events.ashx";

	private final String mLogin;
	private final String mType;
	private final boolean mIsExternal;

	public EventsPerThreadDownloadHttpAction(String login, Context context, String type, boolean isExternal) {
		// A null or empty login uses the stored user name instead.
		mLogin = TextUtils.isEmpty(login) ? VippieApplication.getSettings().getUserName() : login;
		mType = type;
		mIsExternal = isExternal;
	}

	@Override
	public String getUrl() {
		return VippieApplication.getWAServersProvider().createUri(LINK);
	}

	@Override
	public HttpActionResponse getActionResponse(String response, Map<String, String> headers) {
		try {
			JSONObject json = new JSONObject(response);
			JSONArray events = json.optJSONArray("events");
			EventDataMap map = new EventDataMap();
			// A missing "events" array counts as zero events. The reply {"count":3} gives an empty
			// map and count "3", and {"events":[a,b]} with no count gives "2".
			int length = events == null ? 0 : events.length();
			for (int i = 0; i < length; i++) {
				map.add(new EventData(events.getJSONObject(i)));
			}
			return new HttpActionResponse(HttpActionResponse.Status.OK,
					new String[] {Integer.toString(json.optInt("count", length))}, map);
		} catch (JSONException e) {
			// Malformed JSON, or an events element that is not an object, gives a FAIL response
			// instead of throwing.
			return new HttpActionResponse(HttpActionResponse.Status.FAIL, "Cannot parse events", e);
		}
	}

	@Override
	public HttpMethod getHttpMethod() {
		return HttpMethod.POST;
	}

	@Override
	public StringEntity getRequestBody() {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>(4);
		pairs.add(new BasicNameValuePair("l", mLogin));
		pairs.add(new BasicNameValuePair("p", VippieApplication.getSettings().getPassword()));
		// A null type leaves the field out, which performSync's callers use to request every type.
		if (mType != null) {
			pairs.add(new BasicNameValuePair("type", mType));
		}
		// The external flag is sent as "1" or "0".
		pairs.add(new BasicNameValuePair("ext", mIsExternal ? "1" : "0"));
		try {
			return new UrlEncodedFormEntity(pairs, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e("Cannot create Entity", e);
			return null;
		}
	}

	@Override
	public Map<String, String> getHeaders(Context context) {
		return null;
	}
}
