package unique.packagename.registration.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import unique.packagename.R;
import unique.packagename.VippieActionBarActivity;
import unique.packagename.registration.number.RegistrationFragment;
import unique.packagename.util.VersionManager;
import unique.packagename.version.VParametersManager;

/**
 * Pagina para efectuar registro de usuario nuevo.
 *
 */
@Deprecated
public class SingleActivityRegistration extends VippieActionBarActivity implements IOnRegistrationBtnListener
{
    /**
     * setTotalSingleTypeExtra stores these values, and onRegistrationZeroStep compares against
     * them. Any other value leaves both fragments shown.
     */
    public static final int REGISTRATION_NUMBER = 1, REGISTRATION_EMAIL = 2;
    private static final String REGISTRATION_TYPE_EXTRA = "registration_type_extra";
    private Fragment mRegistrationEmail;
    private RegistrationFragment mRegistrationNumber;
    TextView mOr;


    /**
     *  Agrega parametros a ser usados en el registro.
     * @param registrationIntent intent al cual se le agregaran los extras.
     * @param registrationMode Debe ser {@link SingleActivityRegistration#REGISTRATION_EMAIL} o {@link SingleActivityRegistration#REGISTRATION_NUMBER}
     *                         para selecionar el modo registro con el cual empezara. Si se asigna algun valor diferente a estos no sera
     *                         empezado al registro.
     * @return intent con los extras para el modo registro.
     */
    public static Intent setTotalSingleTypeExtra(Intent registrationIntent, int registrationMode )
    {
        return registrationIntent.putExtra(REGISTRATION_TYPE_EXTRA, registrationMode);
    }

    /**
     * Retorna intent para iniciar SingleActivityRegistration
     * @return intent para crear cuenta de usuario
     */
    public static Intent getCreateAccountIntent(Activity context) {

        return new Intent(context, SingleActivityRegistration.class);
    }

    @Override
    public String getName() {
        return getString(R.string.registration_create_account_title);    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.  single_screen_registration );

        // The fragment at this id must be a RegistrationFragment, or the cast fails at startup.
        // Both fragments are declared in the layout, so they exist once setContentView has run.
        mRegistrationNumber = (RegistrationFragment) getSupportFragmentManager().findFragmentById(R.id.single_screen_register_number);

        mRegistrationEmail = getSupportFragmentManager().findFragmentById(R.id.single_screen_register_id);

        mOr = (TextView) findViewById(R.id.registration_mode_or);

        // Configuration flags are applied first. The intent extra handled next can then hide a
        // further fragment.
        setupTypeNumberEmail();

        handleIntentExtra();

    }

    private void handleIntentExtra()
    {
        Bundle extras = getIntent().getExtras();
        if( extras == null)
            return;

        // getInt yields 0 when the extra is missing, which matches neither mode, so nothing is
        // hidden by it. The whole bundle is still handed to the number fragment.
        onRegistrationZeroStep( extras.getInt( REGISTRATION_TYPE_EXTRA ) );
        mRegistrationNumber.setRegistrationArguments( extras );
    }

    /**
     * Setup UI de fragment level por defecto
     */
    public void setupTypeNumberEmail() {
        //Si la aplicacion solo permite iniciar sesion con correo electronico
        //no se deberia mostrar el fragment de Registration Number
        if( VParametersManager.getIntParameter(VParametersManager.VParameter.REGISTRATION_TYPE, null) == VersionManager.REGISTRATION_ONLY_EMAIL
                || VParametersManager.getBooleanParameter(VParametersManager.VParameter.LOGIN_ONLY, null)) {
            hideFragment( mRegistrationNumber );
        } else if (VParametersManager.getIntParameter(VParametersManager.VParameter.REGISTRATION_TYPE, null) == VersionManager.REGISTRATION_ONLY_NUMBER) {
            hideFragment(mRegistrationEmail);
        }
    }

    @Override
    public void onRegistrationTypeChangeClicked()
    {
    }

    /**
     * Oculta el fragment del modo contrario al indicado.
     */
    @Override
    public void onRegistrationZeroStep(int registrationStep)
    {
        Fragment fragmentToHide = null;

        if( registrationStep == REGISTRATION_EMAIL )
            fragmentToHide = mRegistrationNumber;
        else if( registrationStep == REGISTRATION_NUMBER )
            fragmentToHide = mRegistrationEmail;

        if( fragmentToHide != null)
            hideFragment( fragmentToHide );
    }

    //Ocultar el fragment pasado por parametro y el texto que separa ambas opciones.
    public void hideFragment(Fragment fragmentToHide) {
        // hide() keeps the fragment attached, so it can be shown again. The transaction is
        // committed asynchronously, after this method returns.
        getSupportFragmentManager()
        .beginTransaction()
        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
        .hide( fragmentToHide )
        .commit();

        // The "or" separator only sits between two options, so it is removed whenever either
        // fragment is hidden.
        mOr.setVisibility(View.GONE);
    }

    @Override
    public boolean isActivityInScopeOfRegisteredUser() {
        return false;
}
}
