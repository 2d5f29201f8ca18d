/*
 * A subclass supplies onResponseResult; buildHttpRequest can be overridden to change the request
 * before it runs.
 */
package unique.packagename.http;

import android.content.Context;
import android.os.AsyncTask;

import com.voipswitch.util.Log;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * Runs one IHttpAction in the background and hands the result to onResponseResult on the UI
 * thread.
 */
public abstract class HttpRequestAsyncTask extends AsyncTask<IHttpAction, Void, HttpActionResponse> {

	protected final Context mContext;

	public HttpRequestAsyncTask(Context context) {
		mContext = context;
	}

	public HttpRequestBase buildHttpRequest(IHttpAction action) {
		return HttpRequestTask.buildHttpRequest(mContext, action);
	}

	@Override
	protected HttpActionResponse doInBackground(IHttpAction... actions) {
		try {
			// Only the first action passed to execute runs.
			return HttpRequestTask.execute(actions[0], buildHttpRequest(actions[0]));
		} catch (Exception e) {
			Log.e("HttpRequestAsyncTask: request failed", e);
			// Any exception becomes FAIL, whose only result is the exception message.
			return new HttpActionResponse(HttpActionResponse.Status.FAIL, e.getMessage(), e);
		}
	}

	@Override
	protected void onPostExecute(HttpActionResponse response) {
		// Runs on the UI thread, so subclasses may touch views here.
		onResponseResult(response);
	}

	public abstract void onResponseResult(HttpActionResponse response);
}
