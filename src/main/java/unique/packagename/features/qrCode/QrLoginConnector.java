/*
 * Sends a scanned QR code string to a login server as JSON on a background thread and logs whether
 * the server accepted it. send does the POST, convertToJson parses the reply and handleResponse
 * reads its result or error message. Nothing is reported back to the caller.
 */
package unique.packagename.features.qrCode;

import com.voipswitch.util.Log;

import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.http.FastPostHttp;
import unique.packagename.http.FastPostHttpHeader;
import unique.packagename.http.FastPostHttpUserAuth;
import unique.packagename.version.VParametersManager;

class QrLoginConnector {

	private static final String METHOD = "/send";
	/**
	 * Built once when the class loads, so a later change to the parameter is not picked up.
	 */
	private static final String ADDRESS = VParametersManager.getStringParameter(VParametersManager.VParameter.QR_LOGIN_SERVER, null) + METHOD;

	private FastPostHttp.FullResponse send(String data){
		FastPostHttpUserAuth connector = new FastPostHttpUserAuth();
		// Starts as the empty response so a thrown exception still leaves a non-null result to
		// return.
		FastPostHttp.FullResponse fullResponse = FastPostHttp.FullResponse.getEmptyResponse();
		try {
			ArrayList<FastPostHttpHeader> headers = new ArrayList<>(1);
			headers.add(new FastPostHttpHeader("content-type","application/json"));
			JSONObject entityJson = new JSONObject();
			// The body has the form {"data": "<code>"}.
			entityJson.put("data",data);
			fullResponse = connector.requestFullResponse(new StringEntity(entityJson.toString(), "UTF-8"), ADDRESS, headers);
		} catch (Exception e) {
			Log.d("Vup connector send exception " ,e);
		}
		return fullResponse;

	}

	void sendQRCode(final String qrCodeString) {
		// Runs off the caller's thread because the fragment calls this from a UI callback.
		new Thread(new Runnable() {
			@Override
			public void run() {
				FastPostHttp.FullResponse fullResponse = send(qrCodeString);
				Log.d("Vup connector qr send method response: " + fullResponse.toString());
				JSONObject jsonObject = convertToJson(fullResponse.response);
				handleResponse(jsonObject);
			}
		}).start();
	}

	private void handleResponse(JSONObject jsonObject) {
		if (jsonObject != null) {
			// A missing result counts as failure.
			if (jsonObject.optBoolean("result", false)){
				Log.d("Vup connector qr passed: " + true);
			} else {
				JSONObject errJson = jsonObject.optJSONObject("error");
				String error = "Unknown";
				if (errJson != null) {
					// Falls back to "Unknown" when the error object or its message is absent.
					error = errJson.optString("message", "Unknown");
				}
				Log.d("Vup connector qr error: " + error);
			}
		}
	}

	private JSONObject convertToJson(String response) {
		JSONObject jsObject = null;
		// Replies of three characters or fewer give null, and so does unparseable text;
		// handleResponse then logs nothing.
		if (response.length() > 3) {
			try {
				jsObject = new JSONObject(response);
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return jsObject;
	}
}
