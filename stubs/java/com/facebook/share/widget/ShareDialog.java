// Stand-in for Facebook SDK 4's ShareDialog: showing it shares nothing and reports nothing.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

	public enum Mode {
		AUTOMATIC
	}

	private final Activity mActivity;

	public ShareDialog(Activity activity) {
		mActivity = activity;
	}

	public void show(ShareLinkContent content, Mode mode) {
	}
}
