/*
 * Sends one request through the shared client, as form-encoded pairs or a given entity with
 * optional headers, and returns the status code with the body. Subclasses change the request
 * method through createRequest and add authorization through addAuthorization; requestFullResponse
 * calls both.
 */
package unique.packagename.http;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * Posts form pairs or an entity to a URL and returns the reply.
 */
public class FastPostHttp {

	public static class FullResponse {
		public int httpResponse;
		public String response;

		public FullResponse(int httpResponse, String response) {
			this.httpResponse = httpResponse;
			this.response = response;
		}

		public static FullResponse getEmptyResponse() {
			return new FullResponse(0, "");
		}

		@Override
		public String toString() {
			return httpResponse + " " + response;
		}
	}

	/** Posts the pairs as a form and returns the body. */
	public String request(List<NameValuePair> params, String url) throws Exception {
		// Returns the body only; the status code is dropped.
		return requestFullResponse(params, null, url, null).response;
	}

	public FullResponse requestFullResponse(HttpEntity entity, String url, List<FastPostHttpHeader> headers)
			throws IOException {
		return requestFullResponse(null, entity, url, headers);
	}

	/** The form pairs are sent when given, else the entity. */
	public FullResponse requestFullResponse(List<NameValuePair> params, HttpEntity entity, String url,
			List<FastPostHttpHeader> headers) throws IOException {
		HttpRequestBase request = createRequest(url);
		if (params != null) {
			// Given pairs replace any entity passed in, encoded as UTF-8 form data.
			entity = new UrlEncodedFormEntity(params, "UTF-8");
		}
		// A request type that cannot carry a body, such as HttpDelete, sends none even when an
		// entity is given.
		if (entity != null && request instanceof HttpEntityEnclosingRequest) {
			((HttpEntityEnclosingRequest) request).setEntity(entity);
		}
		if (headers != null) {
			for (FastPostHttpHeader h : headers) {
				// setHeader replaces an earlier header of the same name, so the last duplicate
				// wins.
				request.setHeader(h.name, h.value);
			}
		}
		// Runs after the custom headers, so a subclass's Authorization replaces one passed by the
		// caller.
		addAuthorization(request);
		HttpResponse response = HttpRequestTask.getClient().execute(request);
		return new FullResponse(response.getStatusLine().getStatusCode(), HttpRequestTask.readBody(response));
	}

	protected HttpRequestBase createRequest(String url) {
		return new HttpPost(url);
	}

	protected void addAuthorization(HttpRequestBase request) {
	}
}
