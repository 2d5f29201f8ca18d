/*
 * Looks up details for a phone number at the top-up endpoint. setRequestBody stores a JSON request
 * that names MobileTopUp.Lookup, and getRequestBody returns that stored body. getHeaders adds
 * Basic authentication from the stored credentials. setRequestBody must be called before sending,
 * otherwise the body is null.
 */
package unique.packagename.http;

import android.content.Context;
import android.util.Base64;

import com.voipswitch.settings.Settings;
import com.voipswitch.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.VippieApplication;
import unique.packagename.version.VParametersManager;

public class HttpTransferLookup implements IHttpAction {

    private final String METHOD = "MobileTopUp.Lookup";
    private StringEntity mRequestBody;

    @Override
    public String getUrl() {
        return VParametersManager.getStringParameter(VParametersManager.VParameter.TRANSFER_URL, null);
    }

    @Override
    public Map<String, String> getHeaders(Context context) {
        final Map<String, String> headers = new HashMap<String, String>();
        final Settings settings = VippieApplication.getSettings();
        final String auth = String.format("%s:%s", settings.getUserName(), settings.getPassword());
        final String authHeader = "Basic " + Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);
        headers.put("Authorization", authHeader);

        return headers;
    }

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.POST;
    }

    /**
     * Only element 0 is used. An empty array throws inside the try, which is logged and leaves the
     * previous body in place.
     */
    public void setRequestBody(String[] number) {
        try {
            String n = number[0];
            final JSONObject o = new JSONObject();
            final JSONObject p = new JSONObject();
            o.put("id", 1);
            o.put("method", METHOD);
            p.put("number", n);
            o.put("params", p);
            mRequestBody = new StringEntity(o.toString());
        } catch (Exception e) {
            Log.e(e);
        }
    }

    @Override
    public StringEntity getRequestBody() {
        return mRequestBody;
    }

    @Override
    public HttpActionResponse getActionResponse(final String response, final Map<String, String> responseHeaders) {

        try {
            final JSONObject json = new JSONObject(response);
            // Success is decided by a plain text search: the text error anywhere in the reply,
            // whether in a key or a value, makes the result a failure.
            boolean result = !response.contains("error");
            if (result) {
                // Both outcomes return the re-serialized reply as element 0. Only invalid JSON
                // produces a result that carries an exception.
                return new HttpActionResponse(HttpActionResponse.Status.OK, new String[]{json.toString()});

            } else {
                return new HttpActionResponse(HttpActionResponse.Status.FAIL, new String[]{json.toString()});
            }
        } catch (final JSONException e) {
            return getErrorResponse(e);
        }
    }

    private static HttpActionResponse getErrorResponse(final JSONException e) {
        Log.e("HTTP: Problem with parsing json reqest", e);
        return new HttpActionResponse(HttpActionResponse.Status.FAIL, "HTTP: Problem with parsing json reqest", e);
    }

}
