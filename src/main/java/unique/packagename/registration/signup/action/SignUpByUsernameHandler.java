/*
 * Signs a user up, or logs them in, by username against a web service, and reports every outcome
 * as calls on the ISignUpByUsernameStateProvider given to the constructor. register and
 * loginWithVippieIdFP each start a background thread that calls onStart, posts a form, and hands
 * the reply to a handler that picks the outcome callback and then calls onEnd. A missing reply or
 * a failed request is replaced by the local reply "001", which parses to 1 and is reported as a
 * connection error. A login reply longer than three characters is read as JSON holding
 * credentials. In that case the user's profile is fetched and MyProfileDownloadedListener reports
 * the account or an error.
 */
package unique.packagename.registration.signup.action;

import android.content.Context;

import com.voipswitch.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.VippieApplication;
import unique.packagename.features.profile.IUserProfile;
import unique.packagename.features.profile.UserProfileProvider;
import unique.packagename.http.FastPostHttp;
import unique.packagename.registration.signup.data.RegistrationNumber;
import unique.packagename.registration.signup.data.RegistrationParameters;
import unique.packagename.util.StringUtils;
import unique.packagename.version.VParametersManager;

public class SignUpByUsernameHandler {

    /**
     * Paths passed to the servers provider's createUri to build the full request address; one is
     * for registration, the other for login.
     */
    private String WS_REGISTER_VIPPIE_ID = "/register.ashx";
    private String WS_LOGIN_VIPPIE_ID = "/authorize.ashx";

    /**
     * Reply codes the server may send. The registration handler uses the first four and the login
     * handler uses the last four. Code 1 is not listed because it is the value of the local "001"
     * reply, not a server code.
     */
    private static final int REGISTRATION_WAITING_FOR_ACTIVATION = 201;
    private static final int REGISTRATION_VIPPIE_ID_USED = 408;
    private static final int REGISTRATION_EMAIL_USED = 409;
    private static final int REGISTRATION_WRONG_EMAIL = 410;
    private static final int REGISTRATION_BAD_DATA = 400;
    private static final int REGISTRATION_INVALID_LOGIN = 406;
    private static final int REGISTRATION_NOT_ACTIVATED = 445;
    private static final int REGISTRATION_TOO_MANY_DEVICES = 451;

    private Context mContext;
    private ISignUpByUsernameStateProvider stateProvider;

    public SignUpByUsernameHandler(Context context, ISignUpByUsernameStateProvider stateProvider) {
        mContext = context;
        this.stateProvider = stateProvider;
    }

    /**
     * Returns at once. The request runs on a new thread, so every stateProvider callback for it
     * arrives on that thread and not on the caller's.
     */
    public void register(final RegistrationParameters registrationParameters, final RegistrationNumber registrationNumber) {
        new Thread() {
            public void run() {
                List<NameValuePair> params = createRegistrationParameters(
                        registrationParameters.user, registrationParameters.password, registrationParameters.email);
                Log.d("SignUpByNumberHandler: id registration");

                String response = null;
                stateProvider.onStart();

                FastPostHttp http = new FastPostHttp();
                try {
                    // An empty reply is handled like an exception: both become "001", so the
                    // handler below reports a connection error instead of trying to parse nothing.
                    response = http.request(params, VippieApplication.getWAServersProvider().createUri(WS_REGISTER_VIPPIE_ID));
                    if (StringUtils.isNullOrEmpty(response)) {
                        response = handleResponseAsError();
                    }
                } catch (Exception ex) {
                    Log.e("Error sending registration by id request ", ex);
                    response = handleResponseAsError();
                }

                handleCreateResponseAsCode(response, registrationParameters, registrationNumber);
            }
        }.start();
    }

    /**
     * Maps the reply to exactly one outcome callback, followed by onEnd. For example, "201" calls
     * onWaitingForActivation and "001" parses to 1 and calls onConnectionError. Text that is not a
     * number leaves responseCode at 0, which falls to onUnknownError, as does any number not
     * listed.
     */
    protected void handleCreateResponseAsCode(String response,
                                              RegistrationParameters registrationParameters,
                                              RegistrationNumber registrationNumber) {
        int responseCode = 0;
        try {
            responseCode = Integer.parseInt(response);
            Log.d("RegistrationActivityId: register response code " + response);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        switch (responseCode) {
            case REGISTRATION_WAITING_FOR_ACTIVATION:
                stateProvider.onWaitingForActivation(registrationParameters, registrationNumber);
                break;
            case REGISTRATION_EMAIL_USED:
                stateProvider.onUsedEmail(registrationParameters.email);
                break;
            case REGISTRATION_WRONG_EMAIL:
                stateProvider.onWrongEmail(registrationParameters.email);
                break;
            case REGISTRATION_VIPPIE_ID_USED:
                stateProvider.onUsedVippieId(registrationParameters.user);
                break;
            case 1:
                stateProvider.onConnectionError();
                break;
            default:
                stateProvider.onUnknownError();
                break;
        }

        stateProvider.onEnd();
    }

    /**
     * Three characters long, so in the login flow it never reaches the JSON branch; it parses to
     * 1, which both code handlers map to onConnectionError.
     */
    private String handleResponseAsError() {
        return new String("001");
    }

    /**
     * Form fields for the registration request. The list is sized for the five entries added.
     */
    protected List<NameValuePair> createRegistrationParameters(String user, String password, String email) {
        List<NameValuePair> params = new ArrayList<NameValuePair>(5);
        params.add(new BasicNameValuePair("os", "and"));
        params.add(new BasicNameValuePair("un", user));
        params.add(new BasicNameValuePair("up", password));
        params.add(new BasicNameValuePair("em", email));
        params.add(new BasicNameValuePair("code", "-3"));
        return params;
    }

    /**
     * Follows the same pattern as register, but the context is also carried through so a
     * successful JSON reply can start the profile download.
     */
    public void loginWithVippieIdFP(final Context context,
                                    final String vippieId,
                                    final String pass,
                                    final RegistrationNumber registrationNumber) {
        new Thread() {
            public void run() {
                List<NameValuePair> params = createloginParameters(vippieId, pass);

                Log.d("SignUpByNumberHandler: id login");

                String response = null;
                stateProvider.onStart();

                FastPostHttp http = new FastPostHttp();
                try {
                    VParametersManager.getStringParameter(VParametersManager.VParameter.VIPPIE_WEB_SERVER, null);
                    response = http.request(params, VippieApplication.getWAServersProvider().createUri(WS_LOGIN_VIPPIE_ID));
                    if (StringUtils.isNullOrEmpty(response)) {
                        response = handleResponseAsError();
                    }
                } catch (Exception ex) {
                    Log.e("Error sending login by id request ", ex);
                    response = handleResponseAsError();
                }

                // longer responses carry the account as JSON, short ones are status codes
                if(response.length() > 3){
                    handleLoginResponseAsJson(context, response, vippieId, pass, registrationNumber);
                } else {
                    // Short replies land here, including server codes such as "445" and the local
                    // "001".
                    handleLoginResponseAsCode(response, vippieId, pass, registrationNumber);
                }
            }
        }.start();
    }

    /**
     * Both "l" and "p" must be present. A missing key, or a body that is not a JSON object, is
     * logged and reported as an unknown error.
     */
    protected void handleLoginResponseAsJson(Context context, String response, String vippieId, String pass, RegistrationNumber registrationNumber) {

        // The credentials read from the reply, not the ones the user typed, are used for the
        // profile fetch and the later onAccount call.
        String login, password;
        JSONObject json;
        try {
            json = new JSONObject(response);
            login = json.getString("l");
            password = json.getString("p");

            // An empty login or password is treated as rejected credentials. Non-empty values
            // start the profile download, whose result comes through the listener rather than from
            // this method.
            if (!"".equals(login) && !"".equals(password)) {
                downloadProfile(context, login, password, registrationNumber);
            } else {
                stateProvider.onWrongUserPass();
            }
        } catch (JSONException e) {
            Log.d("Registration Activity login id: error or not a JsonObject " + response, e);
            stateProvider.onUnknownError();
        }

        // onEnd runs as soon as downloadProfile returns, whatever the JSON branch did. onAccount
        // or onProfileError may therefore arrive separately through the listener.
        stateProvider.onEnd();
    }

    /**
     * Maps login reply codes. 400 and 406 both mean wrong username or password. A non-numeric
     * reply leaves the code at 0 and is reported as an unknown error.
     */
    protected void handleLoginResponseAsCode(String response, String vippieId, String pass, RegistrationNumber registrationNumber) {
        int responseCode = 0;
        try {
            responseCode = Integer.parseInt(response);
            Log.d("RegistrationActivityId: register response code " + response);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        switch (responseCode) {
            case REGISTRATION_NOT_ACTIVATED:
                stateProvider.onNotActivated();

                break;
            case REGISTRATION_BAD_DATA:
            case REGISTRATION_INVALID_LOGIN:
                stateProvider.onWrongUserPass();
                break;
            case REGISTRATION_TOO_MANY_DEVICES:
                stateProvider.onTooManyDevices();
                break;
            case 1:
                stateProvider.onConnectionError();
                break;
            default:
                stateProvider.onUnknownError();
                break;
        }

        stateProvider.onEnd();

    }

    /**
     * The login form uses the same username and password keys as registration, without the other
     * fields.
     */
    protected List<NameValuePair> createloginParameters(String login, String password) {
        List<NameValuePair> params = new ArrayList<NameValuePair>(2);
        params.add(new BasicNameValuePair("un", login));
        params.add(new BasicNameValuePair("up", password));
        return params;
    }

    /**
     * Passes the server-issued credentials together with a listener that will turn the fetched
     * profile into an account callback.
     */
    private void downloadProfile(Context context, String login, String password, RegistrationNumber registrationNumber) {
        UserProfileProvider.fetchMyProfileIfNeeded(context, login, password,
                new MyProfileDownloadedListener(login, password, registrationNumber), true);
    }

    /**
     * Inner class, so its callbacks go to the enclosing handler's stateProvider. It keeps the
     * credentials so onAccount can report them together with the phone number taken from the
     * downloaded profile.
     */
    class MyProfileDownloadedListener implements UserProfileProvider.OnProfileListener {
        private final String sipLogin;
        private final String sipPassword;
        private RegistrationNumber registrationNumber;

        public MyProfileDownloadedListener(String sipLogin, String sipPassword, RegistrationNumber registrationNumber) {
            this.sipLogin = sipLogin;
            this.sipPassword = sipPassword;
            this.registrationNumber = registrationNumber;
        }

        @Override
        public void onProfileDownloaded(IUserProfile profile) {
            stateProvider.onAccount(sipLogin, sipPassword, profile.getPhone(), registrationNumber);
        }

        @Override
        public void onProfileError() {
            stateProvider.onUnknownError();
        }

    }
}
