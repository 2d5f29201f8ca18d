/*
 * Phone-number sign-up form with a country spinner, a number field and a password field.
 * onViewCreated finds the views, selects the SIM's country and then applies any prefill bundle.
 * setRegistrationArguments may be called before or after the views exist, so the bundle is applied
 * at once or on view creation. The button calls register. register notifies a host that implements
 * IOnRegistrationBtnListener. It then joins the selected dial code and the cleaned national digits
 * into the login and starts sign-up. A SignUpStateProvider shows the outcome.
 */
package unique.packagename.registration.number;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import unique.packagename.R;
import unique.packagename.registration.fragment.IOnRegistrationBtnListener;
import unique.packagename.registration.fragment.SingleActivityRegistration;
import unique.packagename.registration.signup.LoginCountryAdapter;
import unique.packagename.registration.signup.action.SignUpByUsernameHandler;
import unique.packagename.registration.signup.action.SignUpStateProvider;
import unique.packagename.registration.signup.data.RegistrationNumber;
import unique.packagename.registration.signup.data.RegistrationParameters;

/**
 * Sign-up by phone number: the full international number (dial code and national digits) becomes
 * the login.
 */
public class RegistrationFragment extends Fragment {

    /** Optional prefill keys of the bundle given to setRegistrationArguments. */
    public static final String KEY_NUMBER = "registration_phone_number";
    public static final String KEY_COUNTRY_ISO = "registration_country_iso";

    private Spinner mCountries;
    private EditText mNumber;
    private EditText mPassword;
    private LoginCountryAdapter mCountriesAdapter;
    /**
     * Held so a prefill passed before onViewCreated is not lost and can be applied once the views
     * exist.
     */
    private Bundle mRegistrationArguments;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.registration_number_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCountries = (Spinner) view.findViewById(R.id.registration_country_spinner);
        mNumber = (EditText) view.findViewById(R.id.registration_number);
        mPassword = (EditText) view.findViewById(R.id.registration_password);
        mCountriesAdapter = new LoginCountryAdapter(getActivity());
        mCountries.setAdapter(mCountriesAdapter);
        // When the SIM names no listed country, findCountryPosByIso matches nothing and the first
        // country is selected.
        String simIso = LoginCountryAdapter.getSimRegistrationNumber(getActivity()).countryIso;
        mCountries.setSelection(mCountriesAdapter.findCountryPosByIso(simIso), false);
        // Runs after the SIM default, so a prefilled country replaces it.
        applyRegistrationArguments();

        view.findViewById(R.id.registration_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
    }

    public void setRegistrationArguments(Bundle arguments) {
        mRegistrationArguments = arguments;
        // mNumber is still null before onViewCreated; in that case onViewCreated applies the
        // bundle later.
        if (mNumber != null) {
            applyRegistrationArguments();
        }
    }

    private void applyRegistrationArguments() {
        if (mRegistrationArguments == null) {
            return;
        }
        String iso = mRegistrationArguments.getString(KEY_COUNTRY_ISO);
        // The country changes only when an ISO is given. The number is set whenever the key is
        // present, so a prefill with an empty string clears the field.
        if (!TextUtils.isEmpty(iso)) {
            mCountries.setSelection(mCountriesAdapter.findCountryPosByIso(iso), false);
        }
        String number = mRegistrationArguments.getString(KEY_NUMBER);
        if (number != null) {
            mNumber.setText(number);
        }
    }

    private void register() {
        // The host is told about the registration step before the request is built; hosts that do
        // not implement the listener are skipped.
        if (getActivity() instanceof IOnRegistrationBtnListener) {
            ((IOnRegistrationBtnListener) getActivity()).onRegistrationZeroStep(SingleActivityRegistration.REGISTRATION_NUMBER);
        }
        int position = mCountries.getSelectedItemPosition();
        String countryCode = mCountriesAdapter.getCountryCode(position);
        // Removes every non-digit, then the leading zeros. Example: "(0) 12-345" becomes "012345",
        // then "12345"; with dial code "48" the login becomes "4812345".
        String nationalNumber = mNumber.getText().toString().replaceAll("\\D", "").replaceFirst("^0+", "");
        RegistrationParameters parameters = new RegistrationParameters(countryCode + nationalNumber,
                mPassword.getText().toString(), "");
        // The selected country's ISO and dial code go along with the request next to the login.
        RegistrationNumber registrationNumber = new RegistrationNumber(mCountriesAdapter.getCountryIso(position), countryCode);
        new SignUpByUsernameHandler(getActivity(), new SignUpStateProvider(getActivity()))
                .register(parameters, registrationNumber);
    }
}
