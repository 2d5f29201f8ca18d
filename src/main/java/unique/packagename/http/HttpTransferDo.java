/*
 * Builds and reads a mobile top-up request. The constructor fixes the number, country, operator
 * and product, and getRequestBody wraps them in a JSON request that names the MobileTopUp.Do
 * method. getHeaders adds Basic authentication from the stored user name and password.
 * getActionResponse decides success from the reply's result flag.
 */
package unique.packagename.http;

import android.content.Context;
import android.util.Base64;

import com.voipswitch.settings.Settings;
import com.voipswitch.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

import unique.packagename.VippieApplication;
import unique.packagename.version.VParametersManager;

public class HttpTransferDo implements IHttpAction {

    private final String METHOD = "MobileTopUp.Do";
    private final String number, country, operatorId, productId;
    /**
     * This body is rebuilt on every getRequestBody call. If building fails, the previous body is
     * returned, or null on the first call.
     */
    private StringEntity mRequestBody;

    public HttpTransferDo(final String number, final String country, final String operatorId, final String productId) {
        this.number = number;
        this.country = country;
        this.operatorId = operatorId;
        this.productId = productId;
    }

    @Override
    public String getUrl() {
        return VParametersManager.getStringParameter(VParametersManager.VParameter.TRANSFER_URL, null);
    }

    @Override
    public HttpActionResponse getActionResponse(String response, Map<String, String> responseHeaders) {
        try {
            final JSONObject json = new JSONObject(response);
            // getBoolean throws when result is missing or is not a boolean, and the outer catch
            // turns that into a failure.
            final boolean result = json.getBoolean("result");
            if (result) {
                // On success the whole reply text is returned, not individual fields.
                return new HttpActionResponse(HttpActionResponse.Status.OK, response);
            } else {
                try {
                    // Every failure path, whether result is false or the reply is unreadable,
                    // yields the same fixed code, so the cause is not carried in the result.
                    return new HttpActionResponse(HttpActionResponse.Status.FAIL, 999);
                } catch (final NumberFormatException e) {
                    return new HttpActionResponse(HttpActionResponse.Status.FAIL, 999);
                }
            }
        } catch (final Exception e) {
            return new HttpActionResponse(HttpActionResponse.Status.FAIL, 999);
        }
    }

    @Override
    public Map<String, String> getHeaders(Context context) {
        final Map<String, String> headers = new HashMap<String, String>();
        final Settings settings = VippieApplication.getSettings();
        final String auth = String.format("%s:%s", settings.getUserName(), settings.getPassword());
        // The credentials are joined as user:password and Base64-encoded with NO_WRAP, which keeps
        // the header value on one line.
        final String authHeader = "Basic " + Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);
        headers.put("Authorization", authHeader);

        return headers;
    }

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.POST;
    }

    @Override
    public StringEntity getRequestBody() {
        try {
            final JSONObject o = new JSONObject();
            final JSONObject p = new JSONObject();
            o.put("id", 1);
            o.put("method", METHOD);
            p.put("number", this.number);
            p.put("countryCode", this.country);
            p.put("operatorId", this.operatorId);
            p.put("productId", this.productId);
            // The SMS text field is always sent, and it is always empty.
            p.put("recipientSmsText", "");
            o.put("params", p);
            mRequestBody = new StringEntity(o.toString());
        } catch (Exception e) {
            Log.e(e);
        }

        return mRequestBody;
    }
}
