/*
 * Contract for a rate lookup. Listeners register, check starts a lookup for a number against a URL
 * and login, and each result comes back as a RateInfo with the current prefix, or as onError.
 */
package unique.packagename.features.checkrate;

import android.content.Context;

/**
 * Asynchronous rate lookup for a number, reported to the registered listeners.
 */
public interface ICheckRateHandler {

	void registerListener(ICheckRateListener listener);

	void unregisterListener(ICheckRateListener listener);

	void check(Context context, String url, String login, String number);

	interface ICheckRateListener {
		void onCheckRate(RateInfo info, String currentPrefix);

		void onError();
	}

	class RateInfo {
		public String mDestination;
		public String mRate;
		public String mSmsRate;
		public String mCurrency;
		public String mPrefix;

		/**
		 * This constructor leaves mPrefix null; the five-argument one sets it after delegating
		 * here.
		 */
		public RateInfo(String destination, String rate, String smsRate, String currency) {
			mDestination = destination;
			mRate = rate;
			mSmsRate = smsRate;
			mCurrency = currency;
		}

		public RateInfo(String destination, String rate, String smsRate, String currency, String prefix) {
			this(destination, rate, smsRate, currency);
			mPrefix = prefix;
		}
	}
}
