/*
 * Fetches the user's DID numbers on a new thread for each getNumbers call. The listener gets
 * onRequestStart, then either onNumbersList or onCommunicationError, then onRequestEnd, all on
 * that worker thread, so UI work must be posted by the listener.
 */
package unique.packagename.features.did;

import android.content.Context;

import com.voipswitch.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

import unique.packagename.VippieApplication;
import unique.packagename.http.FastPostHttp;

/**
 * Client of the DID service: lists the user's numbers (POST /dids.ashx with l, p) on a worker
 * thread and reports to the listener.
 */
public class DidOfferProvider {

	private static final String DIDS_LINK = "/dids.ashx";

	private final IDidOfferProvider mListener;

	public DidOfferProvider(Context context, IDidOfferProvider listener) {
		mListener = listener;
	}

	public void getNumbers() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				mListener.onRequestStart();
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>(2);
					params.add(new BasicNameValuePair("l", VippieApplication.getSettings().getUserName()));
					params.add(new BasicNameValuePair("p", VippieApplication.getSettings().getPassword()));
					String response = new FastPostHttp().request(params,
							VippieApplication.getWAServersProvider().createUri(DIDS_LINK));
					// The reply must be a JSON array of strings. For example, ["123","456"] gives
					// two DidNumber entries in that order.
					JSONArray array = new JSONArray(response);
					ArrayList<DidNumber> numbers = new ArrayList<DidNumber>(array.length());
					for (int i = 0; i < array.length(); i++) {
						numbers.add(new DidNumber(array.getString(i)));
					}
					mListener.onNumbersList(numbers);
				} catch (Exception e) {
					Log.e("DidOfferProvider: getNumbers ", e);
					mListener.onCommunicationError();
				}
				mListener.onRequestEnd();
			}
		}).start();
	}
}
