/*
 * Sign-up screen that inflates its layout, binds the three input fields in onViewCreated and, on a
 * button tap, passes the typed values to SignUpByUsernameHandler. Before registering, it tells the
 * host activity about the step if that activity implements IOnRegistrationBtnListener. The country
 * comes from LoginCountryAdapter's SIM lookup, not from a field on this screen.
 */
package unique.packagename.registration.signup.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import unique.packagename.R;
import unique.packagename.registration.fragment.IOnRegistrationBtnListener;
import unique.packagename.registration.fragment.SingleActivityRegistration;
import unique.packagename.registration.signup.LoginCountryAdapter;
import unique.packagename.registration.signup.action.SignUpByUsernameHandler;
import unique.packagename.registration.signup.action.SignUpStateProvider;
import unique.packagename.registration.signup.data.RegistrationParameters;

/**
 * Sign-up with a username, password and e-mail. The username is sent lower case, as the login
 * form sends it.
 */
public class CreateAccountFragment extends Fragment {

    private EditText mUsername;
    private EditText mPassword;
    private EditText mEmail;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.create_account_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fields are bound here, in the same call that sets the click listener, so
        // createAccount always finds them set.
        mUsername = (EditText) view.findViewById(R.id.create_account_username);
        mPassword = (EditText) view.findViewById(R.id.create_account_password);
        mEmail = (EditText) view.findViewById(R.id.create_account_email);
        view.findViewById(R.id.create_account_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createAccount();
            }
        });
    }

    private void createAccount() {
        // The instanceof check lets the fragment sit in an activity that doesn't listen; the step
        // notice is then skipped and registration still goes on.
        if (getActivity() instanceof IOnRegistrationBtnListener) {
            ((IOnRegistrationBtnListener) getActivity()).onRegistrationZeroStep(SingleActivityRegistration.REGISTRATION_EMAIL);
        }
        // Only the username is lower-cased ('Bob' becomes 'bob'); the password and e-mail go as
        // typed.
        RegistrationParameters parameters = new RegistrationParameters(mUsername.getText().toString().toLowerCase(),
                mPassword.getText().toString(), mEmail.getText().toString());
        new SignUpByUsernameHandler(getActivity(), new SignUpStateProvider(getActivity()))
                .register(parameters, LoginCountryAdapter.getSimRegistrationNumber(getActivity()));
    }
}
