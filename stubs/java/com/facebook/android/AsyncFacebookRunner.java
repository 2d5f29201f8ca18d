// Stand-in for the legacy Facebook SDK's AsyncFacebookRunner (holds the client, no requests).
package com.facebook.android;

public class AsyncFacebookRunner {

	private final Facebook mFacebook;

	public AsyncFacebookRunner(Facebook facebook) {
		mFacebook = facebook;
	}
}
