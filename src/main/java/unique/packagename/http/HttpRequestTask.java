/*
 * Executes web API requests with one shared pooled HttpClient. buildHttpRequest turns an action
 * into a GET, DELETE or POST with its body and headers, falling back to Basic auth plus the dialer
 * User-Agent. execute sends it, reads the whole body and the headers, and lets the action parse
 * only 2xx replies, mapping other codes to FAIL or AUTH_FAIL.
 */
package unique.packagename.http;

import android.content.Context;
import android.util.Base64;

import com.voipswitch.settings.Settings;
import com.voipswitch.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

import unique.packagename.VippieApplication;

/**
 * Runs IHttpActions. The synchronous execute and HttpRequestAsyncTask share the client and the
 * request building.
 */
public class HttpRequestTask {

	/** Plain http only: every web API URL is http://127.0.0.1. */
	private static final HttpClient sClient;

	static {
		PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager(RegistryBuilder
				.<ConnectionSocketFactory> create().register("http", PlainConnectionSocketFactory.getSocketFactory()).build());
		// Allows up to 16 pooled connections per route.
		manager.setDefaultMaxPerRoute(16);
		sClient = HttpClients.custom().setConnectionManager(manager).build();
	}

	static HttpClient getClient() {
		return sClient;
	}

	/** Runs the action on the calling thread; never null, a failure gives FAIL (401 AUTH_FAIL). */
	public static HttpActionResponse execute(Context context, IHttpAction action) {
		try {
			return execute(action, buildHttpRequest(context, action));
		} catch (Exception e) {
			Log.e("HttpRequestTask: request failed", e);
			// Build or network errors end as FAIL, so callers always get a response object.
			return new HttpActionResponse(HttpActionResponse.Status.FAIL, e.getMessage(), e);
		}
	}

	static HttpActionResponse execute(IHttpAction action, HttpRequestBase request) throws Exception {
		HttpResponse response = sClient.execute(request);
		// Reading the body consumes the entity, which lets the connection return to the pool.
		String body = readBody(response);
		Map<String, String> headers = new HashMap<String, String>();
		for (Header h : response.getAllHeaders()) {
			// A header name that repeats keeps only its last value.
			headers.put(h.getName(), h.getValue());
		}
		int status = response.getStatusLine().getStatusCode();
		Log.d("HttpRequestTask: " + request.getMethod() + " " + request.getURI() + " -> " + status);
		// a refused or failed request has no reply for the action to parse
		if (status < 200 || status >= 300) {
			// For example, 401 gives AUTH_FAIL and 500 gives FAIL, each with the code as the error
			// code, while 204 still reaches the action.
			return new HttpActionResponse(status == HttpURLConnection.HTTP_UNAUTHORIZED ? HttpActionResponse.Status.AUTH_FAIL
					: HttpActionResponse.Status.FAIL, status);
		}
		return action.getActionResponse(body, headers);
	}

	static String readBody(HttpResponse response) throws IOException {
		// A reply without an entity gives an empty body.
		return response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
	}

	/** The action's method, URL and body; its headers, or, when it gives none, the default ones. */
	static HttpRequestBase buildHttpRequest(Context context, IHttpAction action) {
		String url = action.getUrl();
		HttpRequestBase request;
		switch (action.getHttpMethod()) {
		case GET:
			request = new HttpGet(url);
			break;
		case DELETE:
			request = new HttpDelete(url);
			break;
		// POST lands here; GET and DELETE never carry the action's body.
		default:
			HttpPost post = new HttpPost(url);
			StringEntity body = action.getRequestBody();
			if (body != null) {
				post.setEntity(body);
			}
			request = post;
		}
		Map<String, String> headers = action.getHeaders(context);
		// Action headers replace the defaults as a whole, so an action that sets any header must
		// also set its own Authorization if it needs one.
		if (headers == null || headers.isEmpty()) {
			headers = getDefaultHeaders();
		}
		for (Map.Entry<String, String> h : headers.entrySet()) {
			request.setHeader(h.getKey(), h.getValue());
		}
		return request;
	}

	static Map<String, String> getDefaultHeaders() {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Authorization", getUserBasicAuth());
		headers.put("User-Agent", ResellerHttpAuthorizationHelper.getDialerUserAgent());
		return headers;
	}

	public static String getUserBasicAuth() {
		Settings settings = VippieApplication.getSettings();
		String auth = settings.getUserName() + ":" + settings.getPassword();
		// NO_WRAP keeps the value on one line, as a header needs; for user a and password b the
		// result is Basic YTpi.
		return "Basic " + Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);
	}
}
