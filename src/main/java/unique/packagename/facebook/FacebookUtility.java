/*
 * Keeps one lazily created Facebook SDK client whose app id comes from VParametersManager. A token
 * and expiry saved in the settings are restored on creation. login opens the authorize dialog, and
 * on completion stores the new session and then calls the caller's callback. Links are shared
 * either through ShareDialog, with or without a quote, or through the feed dialog, which reports
 * its result in a toast.
 */
package unique.packagename.facebook;

import android.app.Activity;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import unique.packagename.R;
import unique.packagename.VippieApplication;
import unique.packagename.settings.SettingsEditor;
import unique.packagename.version.VParametersManager;

public class FacebookUtility {

    /**
     * Called with the login activity after the new token and expiry have been committed to the
     * settings.
     */
    public interface OnCallbackAction {
        public void onSuccess(Activity activity);
    }

    private Facebook mFacebook;

    private AsyncFacebookRunner mAsyncRunner;

    private String[] mPermissions = {"publish_stream"};

    private static FacebookUtility mFacebookUtility = null;

    private FacebookUtility() {
        mFacebook = new Facebook(VParametersManager.getStringParameter(VParametersManager.VParameter.FACEBOOK_APP_ID, null));
        mAsyncRunner = new AsyncFacebookRunner(mFacebook);
        // Restoring here lets isSessionValid reflect a saved session right after getInstance.
        restoreSession();
    }

    public static FacebookUtility getInstance() {
        if (mFacebookUtility == null) {
            mFacebookUtility = new FacebookUtility();
        }
        return mFacebookUtility;
    }

    public boolean isSessionValid() {
        return mFacebook.isSessionValid();
    }

    public void login(Activity activity, OnCallbackAction onCallbackAction) {
        // Completion goes to LoginDialogListener, which saves the session before calling back.
        mFacebook.authorize(activity, mPermissions, Facebook.FORCE_DIALOG_AUTH,
                new LoginDialogListener(activity, onCallbackAction));
    }

    public void postOnWallDialogBox(final Activity activity, final String message) {
        ShareDialog shareDialog;
        ShareLinkContent linkContent =
                new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(VParametersManager.getStringParameter(
                                VParametersManager.VParameter.FACEBOOK_LINK_TO_APP, null)))
                        .setQuote(message)
                        .build();

        shareDialog = new ShareDialog(activity);
        // AUTOMATIC lets the SDK choose how to present the share dialog; the message goes in as
        // the quote.
        shareDialog.show(linkContent, ShareDialog.Mode.AUTOMATIC);
    }

    public void postOnWall(Activity activity) {
        ShareDialog shareDialog;
        ShareLinkContent linkContent =
                new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(VParametersManager.getStringParameter(
                                VParametersManager.VParameter.FACEBOOK_LINK_TO_APP, null)))
                        .build();

        shareDialog = new ShareDialog(activity);
        // Shares the same app link as above, but without a quote.
        shareDialog.show(linkContent, ShareDialog.Mode.AUTOMATIC);
    }

    @SuppressWarnings("deprecation")
    public void postOnWall(final Activity activity, final String message) {

        Resources res = activity.getResources();
        Bundle parameters = new Bundle();
        // The feed dialog takes its link, description, picture and name as string parameters; its
        // result is shown by UpdateStatusListener.
        parameters.putString("link", VParametersManager.getStringParameter(
                VParametersManager.VParameter.FACEBOOK_LINK_TO_APP, null));
        parameters.putString("description", message);
        parameters.putString("picture", VParametersManager.getStringParameter(
                VParametersManager.VParameter.FACEBOOK_LINK_TO_ICON, null));
        parameters.putString("name", res.getString(R.string.app_name));

        mFacebook.dialog(activity, "feed", parameters, new UpdateStatusListener(activity));
    }

    private boolean restoreSession() {
        SettingsEditor editor = VippieApplication.getSettings().getEditor();

        String token = editor.get("settings_key_facebook_token").getValue();
        long expires = editor.get("settings_key_facebook_expires").getValueLong();

        // An empty saved token means no session was stored, so the client keeps its state; the
        // return value still reports whether a session is valid.
        if (!"".equals(token)) {
            mFacebook.setAccessToken(token);
            mFacebook.setAccessExpires(expires);
        }

        return isSessionValid();
    }

    private void storeSession() {
        SettingsEditor editor = VippieApplication.getSettings().getEditor();

        editor.setSetting("settings_key_facebook_token", mFacebook.getAccessToken());
        // The expiry is a time in milliseconds, stored and read back as a long.
        editor.get("settings_key_facebook_expires").setValue(mFacebook
                .getAccessExpires());
        // Both settings are written in one commit, so the token and expiry are saved together.
        editor.commit();
    }

    final class LoginDialogListener extends BaseDialogListener {

        private final OnCallbackAction onCallbackAction;

        public LoginDialogListener(Activity activity, OnCallbackAction onCallbackAction) {
            super(activity);
            this.onCallbackAction = onCallbackAction;
        }

        @Override
        public final void onComplete(Bundle values) {
            // The session is saved before the callback so that code run on success already sees it
            // stored.
            storeSession();
            onCallbackAction.onSuccess(mActivity);
        }
    }

    public class UpdateStatusListener extends BaseDialogListener {
        public UpdateStatusListener(Activity activity) {
            super(activity);
        }

        @Override
        public void onComplete(Bundle values) {
            final String postId = values.getString("post_id");

            // A post_id in the result shows the "done" toast; without one, the "not done" toast is
            // shown.
            if (postId != null) {
                Toast.makeText(mActivity, mActivity.getResources().getText(R.string.facebook_post_on_wall_done), Toast.LENGTH_SHORT)
                        .show();
            } else {
                Toast.makeText(mActivity, mActivity
                        .getResources().getText(
                                R.string.facebook_post_on_wall_not_done), Toast.LENGTH_SHORT).show();
            }
        }
    }

}
