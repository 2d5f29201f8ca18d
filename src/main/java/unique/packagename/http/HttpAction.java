/*
 * Defines a fixed set of HTTP requests as enum constants. Each constant supplies one call's URL,
 * method, optional body and headers, then turns the server's response text into an
 * HttpActionResponse. A caller takes the request parts from a constant, sends the request, and
 * passes the reply body and headers to getActionResponse. URLs are read from VParametersManager,
 * the server provider or stored settings on every call. GooglePaymentId and AmazonPayment read
 * JSON, Login reads XML, and the other constants return the body unchanged.
 */
package unique.packagename.http;

import android.content.Context;
import android.net.Uri;

import com.voipswitch.util.Log;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import unique.packagename.R;
import unique.packagename.VippieApplication;
import unique.packagename.settings.AndroidSettings;
import unique.packagename.version.VParametersManager;

/**
 * All Http actions in on place.
 */
public enum HttpAction implements IHttpAction {
    GooglePaymentId {
        @Override
        public String getUrl() {
            // The endpoint name is appended directly to the shop base URL, so the base must
            // already end with whatever separator the server expects.
            String url = VParametersManager.getStringParameter(VParametersManager.VParameter.ONLINE_SHOP_URL, null);
            return String.format("%s%s", url, "android.start");
        }

        @Override
        public HttpActionResponse getActionResponse(final String response, final Map<String, String> responseHeaders) {
            try {
                final JSONObject json = new JSONObject(response);

                // Status "0" gives OK with an empty array. Any other or missing status gives FAIL
                // with no data, which is returned unchanged below.
                final HttpActionResponse actionResponse = getStatusFromResponse(HttpAction.GooglePaymentId.name(), json, R.string.billing_missing_transaction_id);

                if (HttpActionResponse.Status.OK.equals(actionResponse.getStatus())) {
                    // On success the nonce is the only payload, and it is returned as element 0.
                    // optString gives an empty string for an absent key, and an empty nonce is
                    // treated as a failure.
                    final String nonce = json.optString("nonce");

                    if ((nonce == null) | "".equals(nonce))
                        return new HttpActionResponse(HttpActionResponse.Status.FAIL, null);

                    return new HttpActionResponse(HttpActionResponse.Status.OK, new String[]{nonce});
                }

                return actionResponse;
            } catch (final JSONException e) {
                // Malformed JSON becomes a FAIL result carrying the exception instead of being
                // thrown.
                return getErrorResponse(e);
            }
        }

        @Override
        public HttpMethod getHttpMethod() {
            return HttpMethod.GET;
        }

        @Override
        public StringEntity getRequestBody() {
            StringEntity entity = null;
            try {
                // The GET request still carries an empty entity. If that entity cannot be built,
                // the error is logged and null is returned.
                entity = new StringEntity("");
            } catch (final UnsupportedEncodingException e) {
                Log.e(e);
            }
            return entity;
        }

        @Override
        public Map<String, String> getHeaders(final Context context) {
            return null;
        }
    },
    AmazonPayment {

        @Override
        public String getUrl() {
            String url = VParametersManager.getStringParameter(VParametersManager.VParameter.ONLINE_SHOP_URL, null);
            return String.format("%s%s", url, "Amazon.finalize");
        }

        @Override
        public HttpActionResponse getActionResponse(String response, Map<String, String> responseHeaders) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                // getString throws when status or message is missing, which leads to the JSON
                // error result. Status "0" returns OK with the message as element 0, and any other
                // status returns AUTH_FAIL with the message as its text.
                if ("0".equals(status)) {
                    return new HttpActionResponse(HttpActionResponse.Status.OK, new String[]{message});
                } else {
                    return new HttpActionResponse(HttpActionResponse.Status.AUTH_FAIL, message, null);
                }
            } catch (JSONException e) {
                return getErrorResponse(e);
            }
        }

        @Override
        public HttpMethod getHttpMethod() {
            return HttpMethod.POST;
        }

        @Override
        public StringEntity getRequestBody() {
            // The body is a JSON object whose purchaseToken and userId are both empty strings. A
            // JSON or encoding error is logged and null is returned.
            JSONObject jsonRequest = new JSONObject();
            StringEntity entity = null;
            try {
                jsonRequest.put("purchaseToken", "");
                jsonRequest.put("userId", "");
                entity = new StringEntity(jsonRequest.toString());
            } catch (JSONException e) {
                Log.e("HttpAction.FinalizeTranaction: Problems with creating JSON object", e);
            } catch (UnsupportedEncodingException e) {
                Log.e(e);
            }

            return entity;
        }

        @Override
        public Map<String, String> getHeaders(Context context) {
            return null;
        }

    },

    Balance {
        // These fields belong to the single Balance constant, so every caller shares them and each
        // getUrl call overwrites them.
        private String balanceUrl;
        // Only getUrl sets this flag, so getUrl must run before getHttpMethod and getRequestBody
        // for them to match the current template.
        private boolean isGet = false;

        @Override
        public String getUrl() {
            AndroidSettings settings = VippieApplication.getSettings();

            String user = settings.getUserName();
            String pass = settings.getPassword();
            balanceUrl = settings.getEditor().get("settings_key_balance_url").getValue();
            // The GET or POST choice is made on the raw template, before substitution. A template
            // with a query part, such as path?u=@user@&p=@password@, is sent as GET, and one
            // without it is sent as POST.
            isGet = balanceUrl.contains("?");
            // The placeholders are replaced with URI-encoded credentials, so for example the user
            // name a b becomes a%20b.
            balanceUrl = balanceUrl.replace("@user@", Uri.encode(user)).replace("@password@", Uri.encode(pass));

            return balanceUrl;
        }

        @Override
        public HttpActionResponse getActionResponse(final String response, final Map<String, String> responseHeaders) {
            return new HttpActionResponse(HttpActionResponse.Status.OK, new String[]{response});
        }

        @Override
        public HttpMethod getHttpMethod() {
            return isGet ? HttpMethod.GET : HttpMethod.POST;
        }

        @Override
        public StringEntity getRequestBody() {
            // A POST sends a form with pin set to the user name and f set to getClientBalance. A
            // GET sends no body, because the credentials are already in the URL.
            if (!isGet) {
                List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(2);
                params.add(new BasicNameValuePair("pin", VippieApplication.getSettings().getUserName()));
                params.add(new BasicNameValuePair("f", "getClientBalance"));

                try {
                    return new UrlEncodedFormEntity(params);

                } catch (UnsupportedEncodingException e) {
                    Log.e("Cannot create Entity", e);

                    return null;
                }
            }

            return null;
        }

        @Override
        public Map<String, String> getHeaders(final Context context) {
            return null;
        }

    },

    ResellerBalance {

        @Override
        public String getUrl() {
            // The path is resolved against the server the provider currently returns. The POST has
            // no body or extra headers, and the reply comes back whole as element 0.
            return VippieApplication.getWAServersProvider().createUri("/balance.ashx");
        }

        @Override
        public HttpActionResponse getActionResponse(String response, Map<String, String> responseHeaders) {
            return new HttpActionResponse(HttpActionResponse.Status.OK, new String[]{response});
        }

        @Override
        public HttpMethod getHttpMethod() {

            return HttpMethod.POST;
        }

        @Override
        public StringEntity getRequestBody() {
            return null;
        }

        @Override
        public Map<String, String> getHeaders(Context context) {
            return null;
        }
    },

    ResellerCheckRate {

        @Override
        public String getUrl() {
            return VippieApplication.getWAServersProvider().createUri("/rates.ashx");
        }

        @Override
        public HttpActionResponse getActionResponse(String response, Map<String, String> responseHeaders) {
            return new HttpActionResponse(HttpActionResponse.Status.OK, new String[]{response});
        }

        @Override
        public HttpMethod getHttpMethod() {

            return HttpMethod.POST;
        }

        @Override
        public StringEntity getRequestBody() {
            return null;
        }

        @Override
        public Map<String, String> getHeaders(Context context) {
            return null;
        }
    },

    Login {
        @Override
        public String getUrl() {
            return "";
        }

        @Override
        public HttpActionResponse getActionResponse(final String response, final Map<String, String> responseHeaders) {
            // Each of these values stays null unless its element is found in the reply.
            String serverAddress = null;
            String serverPort = null;
            String serverSipTunnelPort = null;
            String serverTunnelPort = null;
            try {
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                try {
                    // Asks the parser to reject any document with a DOCTYPE declaration. A parser
                    // that lacks the feature throws, and parsing then continues with its default
                    // settings.
                    dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException e) {
                    // parser does not support this feature
                }
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                InputSource is = new InputSource();
                is.setCharacterStream(new StringReader(response));
                Document doc = dBuilder.parse(is);

                // getElementsByTagName searches the whole document, so the first matching element
                // is used wherever it is nested and any later matches are ignored.
                NodeList addressNodes = doc.getElementsByTagName("address");

                if (addressNodes.getLength() > 0) {
                    Node addressNode = addressNodes.item(0);
                    serverAddress = addressNode.getTextContent();
                }

                NodeList portNodes = doc.getElementsByTagName("port");
                if (portNodes.getLength() > 0) {
                    Node portNode = portNodes.item(0);

                    serverPort = portNode.getTextContent();
                }


                NodeList tunnelPortNodes = doc.getElementsByTagName("new_tunnel_port");
                if (tunnelPortNodes.getLength() > 0) {
                    Node tunnelPortNode = tunnelPortNodes.item(0);
                    serverTunnelPort = tunnelPortNode.getTextContent();
                }

                NodeList sipTunnelRemotePortNodes = doc.getElementsByTagName("sip_new_tunnel_remote_port");
                if (sipTunnelRemotePortNodes.getLength() > 0) {
                    Node sipTunnelRemotePortNode = sipTunnelRemotePortNodes.item(0);
                    serverSipTunnelPort = sipTunnelRemotePortNode.getTextContent();
                }
            } catch (Exception e) {

                Log.e("HttpResponseBodyFromXmlParser: Problems with parsing Xml from http response", e);
                return new HttpActionResponse(HttpActionResponse.Status.FAIL, "HttpResponseBodyFromXmlParser: Problems with parsing Xml from http response"
                        , e);
            }
            // Success needs both address and port. For example, a reply with an address but no
            // port fails even when tunnel ports are present.
            if (serverAddress != null && serverPort != null) {
                Log.d(String.format("HttpResponseBodyFromXmlParser: Server address corectly parsed from http response: %s:%s"
                        , serverAddress, serverPort));
                // The result order is address, port, tunnel port, SIP tunnel port, all as unparsed
                // text. The two tunnel ports may be null.
                return new HttpActionResponse(HttpActionResponse.Status.OK, new String[]{serverAddress, serverPort, serverTunnelPort, serverSipTunnelPort});

            } else {
                Log.d("HttpResponseBodyFromXmlParser: Parsed Xml from server doesnt contains server address");
                final String infoMessage = "HttpResponseBodyFromXmlParser: Parsed Xml from server doesnt contains server address";
                return new HttpActionResponse(HttpActionResponse.Status.FAIL, infoMessage
                        , new IllegalArgumentException(infoMessage));
            }

        }

        @Override
        public HttpMethod getHttpMethod() {
            return HttpMethod.GET;
        }

        @Override
        public StringEntity getRequestBody() {
            return null;
        }

        @Override
        public Map<String, String> getHeaders(Context context) {
            return null;
        }
    },

    CallThru {

        @Override
        public String getUrl() {
            return VParametersManager.getStringParameter(VParametersManager.VParameter.CALL_THROUGH_ACCESS_NUMS_URL, null);
        }

        @Override
        public HttpActionResponse getActionResponse(String response, Map<String, String> responseHeaders) {
            return new HttpActionResponse(HttpActionResponse.Status.OK, new String[]{response});
        }

        @Override
        public HttpMethod getHttpMethod() {
            return HttpMethod.GET;
        }

        @Override
        public StringEntity getRequestBody() {
            return null;
        }

        @Override
        public Map<String, String> getHeaders(Context context) {
            return null;
        }
    };


    /**
     * Returns the text between the first beginString and the next endString, or null if either is
     * absent. For example, with a<x>5</x>, <x> and </x>: beginIx is 1, valueBeginIx is 4 and endIx
     * is 5, giving 5.
     */
    private static String getValue(final String response, final String beginString, final String endString) {
        final int beginIx = response.indexOf(beginString);
        if (beginIx >= 0) {
            // The search starts at beginIx, so an end token that overlaps the begin token makes
            // the method return null instead of searching further. Adjacent tokens give an empty
            // string.
            final int endIx = response.indexOf(endString, beginIx);
            final int valueBeginIx = beginIx + beginString.length();
            if (endIx >= valueBeginIx) {
                return response.substring(valueBeginIx, endIx);
            }
        }
        return null;
    }

    /**
     * status "0" gives OK with an empty array and a debug log. Anything else, including a missing
     * key that optString turns into an empty string, gives FAIL with null data and a warning.
     */
    private static HttpActionResponse getStatusFromResponse(final String actionName, final JSONObject jsonObject, final int userMessageResId) {
        final String status = jsonObject.optString("status");
        final String message = jsonObject.optString("message");
        if ("0".equals(status)) {
            Log.d(String.format("HttpAction.%s Status: %s, Message: %s", actionName, status, message));
            return new HttpActionResponse(HttpActionResponse.Status.OK, new String[0]);
        } else {
            Log.w(String.format("HttpAction.%s Status: %s, Message: %s", actionName, status, message));
            return new HttpActionResponse(HttpActionResponse.Status.FAIL,  null);
        }
    }

    /**
     * Logs the exception and wraps it in a FAIL result, so the JSON parsers return an error result
     * instead of throwing.
     */
    private static HttpActionResponse getErrorResponse(final JSONException e) {
        Log.e("HTTP: Problem with parsing json reqest", e);
        return new HttpActionResponse(HttpActionResponse.Status.FAIL, "HTTP: Problem with parsing json reqest", e);
    }
}
