package unique.packagename.http;

import android.content.Context;

import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * One HTTP request of the web API and the parser of its reply.
 */
public interface IHttpAction {

	enum HttpMethod {
		GET, POST, DELETE
	}

	String getUrl();

	HttpActionResponse getActionResponse(String response, Map<String, String> responseHeaders);

	HttpMethod getHttpMethod();

	/** May be null. */
	StringEntity getRequestBody();

	/** May be null: the request then carries the stored user's Basic auth and the dialer User-Agent. */
	Map<String, String> getHeaders(Context context);
}
