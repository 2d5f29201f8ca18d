// Stand-in for the maker's SIP stack (com.voipswitch.sip): no SIP server, registration is decided locally.
package com.voipswitch.sip;

import android.text.TextUtils;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public class SipManager implements ISipManager {

	private final CopyOnWriteArrayList<SipManagerListener> mListeners = new CopyOnWriteArrayList<SipManagerListener>();
	private final Set<Integer> mCalls = new CopyOnWriteArraySet<Integer>();
	private volatile int mCode;
	private int mLastCallId;

	@Override
	public void register(String user, String password) {
		for (SipManagerListener l : mListeners) {
			l.onRegistrationStarted(this);
		}
		int previous = mCode;
		mCode = !TextUtils.isEmpty(user) && !TextUtils.isEmpty(password) ? 200 : 401;
		String message = mCode == 200 ? "OK" : "Unauthorized";
		for (SipManagerListener l : mListeners) {
			l.onRegistrationResult(this, mCode, previous, message);
		}
	}

	@Override
	public boolean isRegistered() {
		return mCode == 200;
	}

	@Override
	public boolean isStartedFromPushNotification() {
		return false;
	}

	@Override
	public void registerListener(SipManagerListener listener) {
		mListeners.addIfAbsent(listener);
	}

	@Override
	public void unregisterListener(SipManagerListener listener) {
		mListeners.remove(listener);
	}

	@Override
	public synchronized int makeCall(String number, boolean video) {
		if (!isRegistered() || TextUtils.isEmpty(number)) {
			return -1;
		}
		mCalls.add(++mLastCallId);
		return mLastCallId;
	}

	@Override
	public void hangUp(int callId) {
		mCalls.remove(callId);
	}

	@Override
	public boolean sendMessage(String number, String text) {
		return isRegistered() && !TextUtils.isEmpty(number);
	}

	@Override
	public void close() {
		mCalls.clear();
		mCode = 0;
		for (SipManagerListener l : mListeners) {
			l.onClose(this);
		}
	}
}
