/*
 * Shows the login-by-username screen and passes the user's entries to the hosting SignUpActivity.
 * newInstance stores a RegistrationParameters and a RegistrationNumber as arguments, and
 * onViewCreated uses them to prefill the username, the password and the country spinner. A
 * TextWatcher keeps the username lower case. The continue button builds a RegistrationNumber from
 * the spinner's current choice and calls the activity's logIn. The LOGIN_ONLY parameter decides
 * whether the links to other sign-up and login screens are shown.
 */
package unique.packagename.registration.signup.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import unique.packagename.R;
import unique.packagename.registration.signup.LoginCountryAdapter;
import unique.packagename.registration.signup.SignUpActivity;
import unique.packagename.registration.signup.data.RegistrationNumber;
import unique.packagename.registration.signup.data.RegistrationParameters;
import unique.packagename.version.VParametersManager;

public class LogInByUsernameFragment extends Fragment {

    private static final String TAG = "LogInByUsernameFragment";
    private EditText username, password;
    private Spinner countriesSpinner;
    private static final String KEY_REGISTRATION_NUMBER = "KEY_REGISTRATION_NUMBER";
    private static final String KEY_REGISTRATION_PARAMETERS = "KEY_REGISTRATION_PARAMETERS";
    private LoginCountryAdapter countriesAdapter;

    /**
     * The fragment must be created here. onViewCreated reads both values from the arguments and
     * dereferences them, so a fragment built without these arguments fails when its view is
     * created.
     */
    public static LogInByUsernameFragment newInstance(RegistrationParameters registrationParameters, RegistrationNumber registrationNumber) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_REGISTRATION_PARAMETERS, registrationParameters);
        args.putParcelable(KEY_REGISTRATION_NUMBER, registrationNumber);
        LogInByUsernameFragment fragment = new LogInByUsernameFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.log_in_by_username_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final RegistrationParameters registrationParameters = getArguments().getParcelable(KEY_REGISTRATION_PARAMETERS);
        final RegistrationNumber registrationNumber = getArguments().getParcelable(KEY_REGISTRATION_NUMBER);
        username = (EditText) view.findViewById(R.id.username);
        username.setText(registrationParameters.user);
        // keeps the username lower case while preserving the cursor position
        username.addTextChangedListener(new TextWatcher() {
            // changeCase marks text that the watcher set itself. start keeps the cursor position
            // from the user's last edit so that position can be restored after the rewrite.
            public boolean changeCase = false;
            int start = 0;

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                // For example, typing "A" after "ab" records 3. The rewrite to "aba" fires this
                // callback again with changeCase set, so the 3 is kept.
                if (!changeCase)
                    start = username.getSelectionStart();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reached inside the nested callback caused by setText. It restores the saved
                // cursor, which setText would otherwise move, and clears the flag so the next user
                // edit is tracked again.
                if (changeCase) {
                    username.setSelection(start);
                    changeCase = false;
                }
                char[] chars = s.toString().toCharArray();
                for (char c : chars) {
                    // A letter that lower-casing changes triggers a rewrite of the whole field; a
                    // letter without case is left alone. The return stops the scan, because the
                    // nested callbacks have already handled the new text.
                    if (!String.valueOf(c).equals(String.valueOf(c).toLowerCase()) && Character.isLetter(c)) {
                        changeCase = true;
                        username.setText(s.toString().toLowerCase());
                        return;
                    }
                }
            }
        });
        password = (EditText) view.findViewById(R.id.password);
        password.setText(registrationParameters.password);
        view.findViewById(R.id.button_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built from the spinner's selection at click time, so a country the user picked
                // after the screen opened wins over the one passed in the arguments.
                RegistrationNumber registrationNumber = getRegistrationNumber();
                logIn(username.getText().toString().toLowerCase(), password.getText().toString(), registrationNumber);

            }
        });

        countriesSpinner = (Spinner) view.findViewById(R.id.country_spinner);
        setupCountriesSpiner(registrationNumber);

        // In login-only mode the sign-up text is replaced and the phone-number sign-up link is
        // hidden. Otherwise the link switches the activity to the sign-up-by-number fragment.
        if (VParametersManager.getBooleanParameter(VParametersManager.VParameter.LOGIN_ONLY, null)) {
            ((TextView) view.findViewById(R.id.signn_up_text)).setText(getResources().getString(R.string.sign_up_text2));
            view.findViewById(R.id.sign_up_by_phone_number).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.sign_up_by_phone_number).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getActivity() instanceof SignUpActivity) {
                        ((SignUpActivity) getActivity()).openSignUpByNumberFragment();
                    }
                }
            });
        }

        // The same flag hides the email login link. Its click listener is still set below, but a
        // hidden view cannot be clicked.
        if (VParametersManager.getBooleanParameter(VParametersManager.VParameter.LOGIN_ONLY, null)) {
            view.findViewById(R.id.login_by_email).setVisibility(View.GONE);
        }

        view.findViewById(R.id.login_by_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() instanceof SignUpActivity) {
                    ((SignUpActivity) getActivity()).openSignUpByLoginFragment();
                }
            }
        });

        view.findViewById(R.id.sign_up_by_forgot_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The address comes from the configured parameters and is opened with the device's
                // browser through ACTION_VIEW.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(VParametersManager.getStringParameter(VParametersManager.VParameter.LOGIN_FORGOT_PASSWORD_LINK, null)));
                startActivity(browserIntent);
            }
        });
    }

    /**
     * Prefers the country ISO passed in the arguments. When it is null or empty, the SIM card's
     * country ISO is used instead. Either way the selection is set without animation.
     */
    protected void setupCountriesSpiner(RegistrationNumber registrationNumber) {
        countriesAdapter = new LoginCountryAdapter(getActivity());
        countriesSpinner.setAdapter(countriesAdapter);
        if (TextUtils.isEmpty(registrationNumber.countryIso)) {
            TelephonyManager manager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            String countryIso = manager.getSimCountryIso();
            setCountryFromIso(countryIso, false);
        } else {
            setCountryFromIso(registrationNumber.countryIso, false);
        }
    }

    /**
     * The adapter turns the ISO code into a list position, and the spinner selects that position.
     */
    protected void setCountryFromIso(String iso, boolean animate) {
        int position = countriesAdapter.findCountryPosByIso(iso);
        countriesSpinner.setSelection(position, animate);
    }

    /**
     * Does nothing when the hosting activity is not a SignUpActivity, so a tap on continue then
     * has no effect.
     */
    private void logIn(String username, String password, RegistrationNumber registrationNumber) {
        if (getActivity() instanceof SignUpActivity) {
            ((SignUpActivity) getActivity()).logIn(username, password, registrationNumber);
        }
    }

    /**
     * Reads the code and the ISO for the same selected spinner position, so the two always
     * describe the same country.
     */
    private RegistrationNumber getRegistrationNumber() {
        String countryCode = getChosenCountryCode();
        String countryIso = getChosenCountryIso();
        return new RegistrationNumber(countryIso, countryCode);
    }

    protected String getChosenCountryCode() {
        return countriesAdapter.getCountryCode(countriesSpinner.getSelectedItemPosition());
    }

    protected String getChosenCountryIso() {
        return countriesAdapter.getCountryIso(countriesSpinner.getSelectedItemPosition());
    }
}
