package unique.packagename.http;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * FastPostHttp with the stored user's Basic auth.
 */
public class FastPostHttpUserAuth extends FastPostHttp {

	@Override
	protected void addAuthorization(HttpRequestBase request) {
		request.setHeader("Authorization", HttpRequestTask.getUserBasicAuth());
	}
}
