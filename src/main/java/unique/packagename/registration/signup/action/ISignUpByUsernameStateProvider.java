/*
 * Callbacks through which SignUpByUsernameHandler reports a sign-up or login request. onStart and
 * onEnd mark progress. onWaitingForActivation and onAccount carry the data needed to continue, and
 * the other methods name one kind of failure each, with the rejected value where there is one.
 * Calls arrive on a worker thread, so an implementation must post any view work itself, as
 * SignUpStateProvider does.
 */
package unique.packagename.registration.signup.action;

import unique.packagename.registration.signup.data.RegistrationNumber;
import unique.packagename.registration.signup.data.RegistrationParameters;

/**
 * Outcome of SignUpByUsernameHandler requests. Every method is called on a worker thread.
 */
public interface ISignUpByUsernameStateProvider {

    void onStart();

    void onEnd();

    /**
     * Carries the submitted values so the login form can be prefilled once the account is
     * activated.
     */
    void onWaitingForActivation(RegistrationParameters registrationParameters, RegistrationNumber registrationNumber);

    void onUsedEmail(String email);

    void onWrongEmail(String email);

    void onUsedVippieId(String user);

    void onConnectionError();

    void onUnknownError();

    void onWrongUserPass();

    void onNotActivated();

    void onTooManyDevices();

    /**
     * Carries the credentials, the phone number and the country data of the account that was
     * obtained; SignUpStateProvider stores the first three in the settings.
     */
    void onAccount(String login, String password, String phone, RegistrationNumber registrationNumber);
}
