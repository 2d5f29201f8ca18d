/*
 * Hosts one sign-up or login form at a time in sign_up_container. The mode extra picks the first
 * form: phone-number mode shows RegistrationFragment, and any other value or a missing extra shows
 * the login form. The login form is prefilled from parcelable extras or from defaults. Forms
 * opened later go on the back stack, while showLogIn clears the stack so the login form becomes
 * the only entry. logIn sends the request through SignUpByUsernameHandler with a
 * SignUpStateProvider. In this activity, that provider's activation callback calls showLogIn.
 */
package unique.packagename.registration.signup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import unique.packagename.R;
import unique.packagename.VippieActionBarActivity;
import unique.packagename.registration.number.RegistrationFragment;
import unique.packagename.registration.signup.action.SignUpByUsernameHandler;
import unique.packagename.registration.signup.action.SignUpStateProvider;
import unique.packagename.registration.signup.data.RegistrationNumber;
import unique.packagename.registration.signup.data.RegistrationParameters;
import unique.packagename.registration.signup.fragment.CreateAccountFragment;
import unique.packagename.registration.signup.fragment.LogInByUsernameFragment;

/**
 * Host of the sign-up and login forms: the phone-number form, the login form and the
 * create-account form.
 */
public class SignUpActivity extends VippieActionBarActivity {

    public static final String EXTRA_MODE = "sign_up_mode";
    public static final int MODE_PHONE_NUMBER = 1;
    public static final int MODE_EMAIL_OR_USERNAME = 2;
    public static final String EXTRA_REGISTRATION_PARAMETERS = "sign_up_registration_parameters";
    public static final String EXTRA_REGISTRATION_NUMBER = "sign_up_registration_number";

    public static Intent newInstanceSignUpByPhoneNumber(Context context) {
        return new Intent(context, SignUpActivity.class).putExtra(EXTRA_MODE, MODE_PHONE_NUMBER);
    }

    public static Intent newInstanceSignUpByEmailOrUsername(Context context) {
        return new Intent(context, SignUpActivity.class).putExtra(EXTRA_MODE, MODE_EMAIL_OR_USERNAME);
    }

    /**
     * The login form prefilled with these values.
     */
    public static Intent newInstanceLogIn(Context context, RegistrationParameters registrationParameters,
                                          RegistrationNumber registrationNumber) {
        // The login prefill reuses the email-or-username mode, because onCreate reads the two
        // parcelable extras only in that mode.
        return newInstanceSignUpByEmailOrUsername(context)
                .putExtra(EXTRA_REGISTRATION_PARAMETERS, registrationParameters)
                .putExtra(EXTRA_REGISTRATION_NUMBER, registrationNumber);
    }

    @Override
    public String getName() {
        return getString(R.string.sign_up_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_up_activity);
        setupActionBar();
        // After recreation, the fragment manager restores the shown form and the back stack;
        // building the first form again would replace what the user had open.
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = getIntent();
        // The default is MODE_EMAIL_OR_USERNAME, so an intent without the mode extra opens the
        // login form.
        if (intent.getIntExtra(EXTRA_MODE, MODE_EMAIL_OR_USERNAME) == MODE_PHONE_NUMBER) {
            showFragment(new RegistrationFragment(), false);
        } else {
            RegistrationParameters parameters = intent.getParcelableExtra(EXTRA_REGISTRATION_PARAMETERS);
            RegistrationNumber number = intent.getParcelableExtra(EXTRA_REGISTRATION_NUMBER);
            // Missing extras fall back to empty parameters and to the SIM's country and dial code.
            showLogIn(parameters != null ? parameters : new RegistrationParameters(),
                    number != null ? number : LoginCountryAdapter.getSimRegistrationNumber(this));
        }
    }

    public void openSignUpByNumberFragment() {
        // Added to the back stack so Back returns to the form that opened it; the same applies to
        // openSignUpByLoginFragment.
        showFragment(new RegistrationFragment(), true);
    }

    public void openSignUpByLoginFragment() {
        showFragment(new CreateAccountFragment(), true);
    }

    public void logIn(String username, String password, RegistrationNumber registrationNumber) {
        new SignUpByUsernameHandler(this, new SignUpStateProvider(this))
                .loginWithVippieIdFP(this, username, password, registrationNumber);
    }

    /**
     * Replaces every form with the login form, prefilled.
     */
    public void showLogIn(RegistrationParameters registrationParameters, RegistrationNumber registrationNumber) {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry. The login form
        // then replaces the container without a back-stack entry, so Back leaves the activity
        // instead of returning to an earlier form.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        showFragment(LogInByUsernameFragment.newInstance(registrationParameters, registrationNumber), false);
    }

    private void showFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.sign_up_container, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    @Override
    public boolean isActivityInScopeOfRegisteredUser() {
        // Returns false for this screen, which the sign-up flow shows before any account exists.
        return false;
    }
}
