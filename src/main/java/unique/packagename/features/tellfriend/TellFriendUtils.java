/*
 * Builds one invite text from a string resource and the download-link parameter, and hands it to
 * an SMS app, to a chooser of e-mail apps or to a Facebook wall post.
 */
package unique.packagename.features.tellfriend;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import unique.packagename.R;
import unique.packagename.facebook.FacebookUtility;
import unique.packagename.version.VParametersManager;
import unique.packagename.version.VParametersManager.VParameter;

/**
 * Invites friends by SMS, e-mail or Facebook with the invite text and the download link.
 */
public class TellFriendUtils {

	private final Activity mActivity;

	public TellFriendUtils(Activity activity) {
		mActivity = activity;
	}

	private String getInviteText() {
		// A missing parameter is passed as null into the format.
		return mActivity.getString(R.string.tell_friend_message, VParametersManager.getStringParameter(VParameter.DIALER_GET_VIPPIE, null));
	}

	public void tellBySms(String number) {
		// A null number gives a bare smsto: URI, so the SMS app opens without a recipient.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (number == null ? "" : number)));
		intent.putExtra("sms_body", getInviteText());
		mActivity.startActivity(intent);
	}

	public void tellByEmail() {
		// SENDTO with mailto: limits the choice to e-mail apps; no recipient is set.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_SUBJECT, mActivity.getString(R.string.tell_friend_subject));
		intent.putExtra(Intent.EXTRA_TEXT, getInviteText());
		mActivity.startActivity(Intent.createChooser(intent, mActivity.getString(R.string.tell_friend_by_email)));
	}

	public void tellByFacebook() {
		final String text = getInviteText();
		FacebookUtility facebook = FacebookUtility.getInstance();
		if (facebook.isSessionValid()) {
			facebook.postOnWall(mActivity, text);
		} else {
			// Without a valid session, the user logs in first and the post follows in the success
			// callback.
			facebook.login(mActivity, new FacebookUtility.OnCallbackAction() {
				@Override
				public void onSuccess(Activity activity) {
					FacebookUtility.getInstance().postOnWall(activity, text);
				}
			});
		}
	}
}
