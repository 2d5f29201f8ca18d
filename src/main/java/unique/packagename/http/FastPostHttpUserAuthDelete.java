package unique.packagename.http;

import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * Sends DELETE with the stored user's Basic auth.
 */
public class FastPostHttpUserAuthDelete extends FastPostHttpUserAuth {

	@Override
	protected HttpRequestBase createRequest(String url) {
		return new HttpDelete(url);
	}
}
