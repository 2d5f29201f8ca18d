/*
 * Turns sign-up handler callbacks into UI in the given activity. onStart shows a modal progress
 * dialog and onEnd dismisses it. Errors become long toasts, and onWaitingForActivation moves to a
 * prefilled login form. onAccount saves the credentials, adds a platform account, asks for a sync
 * and restarts Main as a fresh task. Each callback posts its work with runOnUiThread, so the work
 * runs on the UI thread in the order posted, and mProgress is only read or written there.
 */
package unique.packagename.registration.signup.action;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.voipswitch.util.Log;

import unique.packagename.Main;
import unique.packagename.R;
import unique.packagename.VippieApplication;
import unique.packagename.contacts.auth.Authenticator;
import unique.packagename.events.EventsContract;
import unique.packagename.registration.signup.SignUpActivity;
import unique.packagename.registration.signup.data.RegistrationNumber;
import unique.packagename.registration.signup.data.RegistrationParameters;
import unique.packagename.settings.AndroidSettings;
import unique.packagename.settings.SettingsEditor;

/**
 * Shows the outcome of sign-up and login requests in the hosting activity (SignUpActivity or
 * SingleActivityRegistration). The handler calls it on worker threads, so all work is posted to the
 * UI thread.
 */
public class SignUpStateProvider implements ISignUpByUsernameStateProvider {

    private final Activity mActivity;
    /**
     * Set by onStart and cleared by onEnd, both on the UI thread; it is null while no dialog is
     * shown.
     */
    private ProgressDialog mProgress;

    public SignUpStateProvider(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onStart() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An indeterminate dialog with no title; the last argument makes it indeterminate.
                mProgress = ProgressDialog.show(mActivity, null, mActivity.getString(R.string.registration_progress), true);
            }
        });
    }

    @Override
    public void onEnd() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null and isShowing checks let onEnd run without an earlier onStart, or after
                // the dialog is already gone, without dismissing anything.
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                mProgress = null;
            }
        });
    }

    @Override
    public void onWaitingForActivation(final RegistrationParameters registrationParameters,
                                       final RegistrationNumber registrationNumber) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toast(mActivity.getString(R.string.registration_check_email));
                // Inside SignUpActivity the login form is swapped in place. Any other host starts
                // SignUpActivity in login mode with the same values and then finishes itself.
                if (mActivity instanceof SignUpActivity) {
                    ((SignUpActivity) mActivity).showLogIn(registrationParameters, registrationNumber);
                } else {
                    mActivity.startActivity(SignUpActivity.newInstanceLogIn(mActivity, registrationParameters, registrationNumber));
                    mActivity.finish();
                }
            }
        });
    }

    @Override
    public void onUsedEmail(String email) {
        // Each error message is a format string that takes the rejected value, here the email.
        showMessage(mActivity.getString(R.string.registration_error_used_email, email));
    }

    @Override
    public void onWrongEmail(String email) {
        showMessage(mActivity.getString(R.string.registration_error_wrong_email, email));
    }

    @Override
    public void onUsedVippieId(String user) {
        showMessage(mActivity.getString(R.string.registration_error_used_login, user));
    }

    @Override
    public void onConnectionError() {
        showMessage(mActivity.getString(R.string.registration_error_connection));
    }

    @Override
    public void onUnknownError() {
        showMessage(mActivity.getString(R.string.registration_error_unknown));
    }

    @Override
    public void onWrongUserPass() {
        showMessage(mActivity.getString(R.string.registration_error_wrong_user_pass));
    }

    @Override
    public void onNotActivated() {
        showMessage(mActivity.getString(R.string.registration_error_not_activated));
    }

    @Override
    public void onTooManyDevices() {
        showMessage(mActivity.getString(R.string.registration_error_too_many_devices));
    }

    @Override
    public void onAccount(final String login, final String password, final String phone,
                          RegistrationNumber registrationNumber) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("SignUpStateProvider: account " + login);
                SettingsEditor editor = VippieApplication.getSettings().getEditor();
                // The settings are committed before Main is started, so Main finds the login,
                // password and phone already stored.
                editor.setSetting(AndroidSettings.KEY_USER_NAME, login);
                editor.setSetting(AndroidSettings.KEY_PASSWORD, password);
                editor.setSetting(AndroidSettings.KEY_REGISTRATION_NUMBER, phone);
                editor.commit();

                Account account = new Account(login, Authenticator.ACCOUNT_TYPE);
                // The account is added with the password and no user-data bundle; it is the
                // account the sync request below uses.
                AccountManager.get(mActivity).addAccountExplicitly(account, password, null);
                Bundle extras = new Bundle();
                // The manual and expedited flags ask for the events sync to start now instead of
                // waiting for the normal schedule.
                extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
                ContentResolver.requestSync(account, EventsContract.AUTHORITY, extras);

                Intent intent = new Intent(mActivity, Main.class);
                // NEW_TASK with CLEAR_TASK removes the whole task, including the sign-up screens,
                // so Back from Main does not return to them.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mActivity.startActivity(intent);
                mActivity.finish();
            }
        });
    }

    /**
     * Posts the toast to the UI thread, because the callbacks arrive on a worker thread. toast()
     * itself is called only from code already running on the UI thread.
     */
    private void showMessage(final String message) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toast(message);
            }
        });
    }

    private void toast(String message) {
        Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
    }
}
