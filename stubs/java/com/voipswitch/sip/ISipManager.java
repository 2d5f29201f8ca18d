// Stand-in for the maker's SIP SDK facade interface com.voipswitch.sip.ISipManager.
package com.voipswitch.sip;

public interface ISipManager {

	interface SipManagerListener {
		void onRegistrationResult(ISipManager manager, int code, int previousCode, String message);

		void onRegistrationStarted(ISipManager manager);

		void onReady(ISipManager manager);

		void onOpen(ISipManager manager);

		void onClose(ISipManager manager);

		void onAccounts(ISipManager manager);
	}

	void register(String user, String password);

	boolean isRegistered();

	boolean isStartedFromPushNotification();

	void registerListener(SipManagerListener listener);

	void unregisterListener(SipManagerListener listener);

	/** Returns the call id, or -1 when the call cannot be placed. */
	int makeCall(String number, boolean video);

	void hangUp(int callId);

	boolean sendMessage(String number, String text);

	void close();
}
