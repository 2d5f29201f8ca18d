/*
 * Sends a referral request to the configured refer URL and reads back a JSON array of strings.
 * setRequestBody must run first, because it stores the body that getRequestBody returns.
 */
package unique.packagename.http;

import android.content.Context;

import com.voipswitch.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;

import unique.packagename.version.VParametersManager;

public class ReferalHttpAction implements IHttpAction {

    private StringEntity mRequestBody;

    @Override
    public String getUrl() {
        return VParametersManager.getStringParameter(VParametersManager.VParameter.REFER_URL, null);
    }

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.POST;
    }

    public void setRequestBody(String[] number) {
        // Only number[0] is used, and it is inserted as is, so for example 123 gives
        // sm=referral&pm=123. An empty array throws here, before the try block.
        String requestBody = String.format("sm=referral&pm=%s", number[0]);

        try {
            mRequestBody = new StringEntity(requestBody);
        } catch (final UnsupportedEncodingException e) {
            Log.e(e);
        }
    }

    @Override
    public StringEntity getRequestBody() {
        return mRequestBody;
    }

    @Override
    public HttpActionResponse getActionResponse(String response, Map<String, String> responseHeaders) {

        try {
            final JSONArray json = new JSONArray(response);
            // Elements are copied in order into an array of the same size. An empty JSON array
            // gives OK with no entries, and any reply that is not a JSON array gives FAIL.
            String[] numbers = new String[json.length()];
            for (int i = 0; i < json.length(); i++) {
                numbers[i] = json.getString(i);
            }

            return new HttpActionResponse(HttpActionResponse.Status.OK, numbers);
        } catch (final JSONException e) {
            return getErrorResponse(e);
        }
    }

    private static HttpActionResponse getErrorResponse(final JSONException e) {
        Log.e("HTTP: Problem with parsing json reqest", e);
        return new HttpActionResponse(HttpActionResponse.Status.FAIL, "HTTP: Problem with parsing json reqest", e);
    }

    @Override
    public Map<String, String> getHeaders(Context context) {
        return null;
    }
}
