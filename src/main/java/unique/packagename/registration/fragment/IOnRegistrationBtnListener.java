package unique.packagename.registration.fragment;

/**
 * Callbacks from the registration fragments to the activity hosting them.
 */
public interface IOnRegistrationBtnListener {

    void onRegistrationTypeChangeClicked();

    void onRegistrationZeroStep(int registrationStep);
}
