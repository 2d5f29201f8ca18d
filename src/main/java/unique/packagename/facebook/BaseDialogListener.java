/*
 * Supplies shared failure handling for Facebook dialog callbacks. Both error kinds are logged and
 * shown as the same short toast, and a cancel is only logged. Subclasses still implement the
 * completion callback.
 */
package unique.packagename.facebook;

import android.app.Activity;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.voipswitch.util.Log;

import unique.packagename.R;

/**
 * Default error and cancel handling for the legacy Facebook dialogs.
 */
public abstract class BaseDialogListener implements Facebook.DialogListener {

    /**
     * Context for the toasts; it must be valid when a callback arrives.
     */
    protected final Activity mActivity;

    public BaseDialogListener(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onFacebookError(FacebookError e) {
        Log.e("Facebook error", e);
        Toast.makeText(mActivity, R.string.facebook_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(DialogError e) {
        Log.e("Facebook dialog error", e);
        Toast.makeText(mActivity, R.string.facebook_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel() {
        // A cancel shows nothing to the user.
        Log.d("Facebook dialog cancelled");
    }
}
