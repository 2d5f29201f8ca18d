/*
 * Shows the welcome screen that offers sign-up by phone number or by email/username, and each
 * choice starts a SignUpActivity intent. The phone option depends on READ_PHONE_STATE. Without it,
 * the button is locked, a hint is shown, and a tap either requests the permission with code 7 or
 * opens the app's system settings page. On API levels above 22, onCreate also requests a batch of
 * permissions with code 6 when any checked one is missing. onResume rechecks the lock each time
 * the screen returns, onRequestPermissionsResult unlocks the button for codes 7 and 6, and remote
 * parameters can hide either option.
 */
package unique.packagename.registration;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import unique.packagename.R;
import unique.packagename.registration.signup.SignUpActivity;
import unique.packagename.util.VersionManager;
import unique.packagename.version.VParametersManager;

/**
 * The phone button's locked state is the view's activated flag plus the visible hint text; the
 * unlock paths in onResume and onRequestPermissionsResult clear both and attach a listener that
 * starts phone sign-up.
 */
public class WelcomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration_welcome);

		// onResume runs after onCreate and repeats this check, so whichever listener is attached
		// here is replaced before the user can tap.
		int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
		if (permission == PackageManager.PERMISSION_GRANTED) {
			findViewById(R.id.phone_number).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent intent = SignUpActivity.newInstanceSignUpByPhoneNumber(WelcomeActivity.this);
					startActivity(intent);
				}
			});
		} else {
			// Marks the button as locked and shows the hint that asks for the permission; both are
			// undone only when READ_PHONE_STATE is found granted.
			findViewById(R.id.phone_number).setActivated(true);
			findViewById(R.id.enable_phone_permission_text).setVisibility(View.VISIBLE);
			findViewById(R.id.phone_number).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The permission is checked again at tap time because it may have been granted
					// after this listener was attached; if it is now held, the tap does nothing.
					if (ContextCompat.checkSelfPermission(WelcomeActivity.this, Manifest.permission.READ_PHONE_STATE)
							!= PackageManager.PERMISSION_GRANTED) {

						// shouldShowRequestPermissionRationale returns false both before any
						// request has been made and after the user chose not to be asked again,
						// and in that case the user is sent to the app's details settings page
						// instead of a dialog.
						if (!ActivityCompat.shouldShowRequestPermissionRationale(WelcomeActivity.this,
								Manifest.permission.READ_PHONE_STATE)) {

							Intent intent = new Intent();
							Toast.makeText(WelcomeActivity.this, "For correctly working we require Telephony Permission",
									Toast.LENGTH_LONG).show();

							intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							// The "package" scheme URI with this app's package name picks which
							// app's settings page opens.
							Uri uri = Uri.fromParts("package", getPackageName(), null);
							intent.setData(uri);
							startActivity(intent);
						}
						else {
							String[] permissions = {Manifest.permission.READ_PHONE_STATE};
							// Request code 7 is matched in onRequestPermissionsResult, which
							// unlocks the phone button when the single result is granted.
							ActivityCompat.requestPermissions(WelcomeActivity.this, permissions, 7);
						}
					}

				}
			});
		}

		findViewById(R.id.email).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = SignUpActivity.newInstanceSignUpByEmailOrUsername(WelcomeActivity.this);
				startActivity(intent);
			}
		});

		// Runtime permissions begin at API 23, the first level above LOLLIPOP_MR1; on older
		// versions this batch request is skipped.
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP_MR1) {
			// If any one of the checked permissions is missing, the whole list is requested at
			// once under code 6.
			if(ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_CONTACTS)!= PackageManager.PERMISSION_GRANTED
					|| ContextCompat.checkSelfPermission(this,Manifest.permission.READ_CONTACTS)!=PackageManager.PERMISSION_GRANTED
					|| ContextCompat.checkSelfPermission(this,Manifest.permission.READ_PHONE_STATE)!=PackageManager.PERMISSION_GRANTED
					|| ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED
					|| ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_CALL_LOG)!=PackageManager.PERMISSION_GRANTED
					|| ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION)!=PackageManager.PERMISSION_GRANTED
					|| ContextCompat.checkSelfPermission(this,Manifest.permission.CAMERA)!=PackageManager.PERMISSION_GRANTED
					|| ContextCompat.checkSelfPermission(this,Manifest.permission.READ_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED
					|| ContextCompat.checkSelfPermission(this,Manifest.permission.RECORD_AUDIO)!=PackageManager.PERMISSION_GRANTED) {

				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_CONTACTS,
								Manifest.permission.READ_CONTACTS,
								Manifest.permission.READ_PHONE_STATE,
								Manifest.permission.READ_EXTERNAL_STORAGE,
								Manifest.permission.WRITE_EXTERNAL_STORAGE,
								Manifest.permission.READ_SMS,
								Manifest.permission.WRITE_CALL_LOG,
								Manifest.permission.ACCESS_FINE_LOCATION,
								Manifest.permission.CAMERA,
								Manifest.permission.RECORD_AUDIO
						}, 6);
			}
		}

		// Regarding flags hide appropriate registration options
		if (VParametersManager.getIntParameter(VParametersManager.VParameter.REGISTRATION_TYPE, null) == VersionManager.REGISTRATION_ONLY_EMAIL
				|| VParametersManager.getBooleanParameter(VParametersManager.VParameter.LOGIN_ONLY, null)) {
			// Email-only registration or a login-only setting removes the phone option, phone-only
			// registration removes email, and any other type leaves both visible.
			findViewById(R.id.phone_number).setVisibility(View.GONE);
		} else if (VParametersManager.getIntParameter(VParametersManager.VParameter.REGISTRATION_TYPE, null) == VersionManager.REGISTRATION_ONLY_NUMBER) {
			findViewById(R.id.email).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, including coming back from the settings page opened
		// above, so a permission granted there unlocks the phone button without restarting the
		// activity.
		int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
		if (permission == PackageManager.PERMISSION_GRANTED) {
			findViewById(R.id.enable_phone_permission_text).setVisibility(View.GONE);
			findViewById(R.id.phone_number).setActivated(false);

			findViewById(R.id.phone_number).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent intent = SignUpActivity.newInstanceSignUpByPhoneNumber(WelcomeActivity.this);
					startActivity(intent);
				}
			});
		} else {
			// Applies the same locked state as onCreate, so a permission revoked while the
			// activity was paused locks the button again.
			findViewById(R.id.phone_number).setActivated(true);
			findViewById(R.id.enable_phone_permission_text).setVisibility(View.VISIBLE);
			findViewById(R.id.phone_number).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ContextCompat.checkSelfPermission(WelcomeActivity.this, Manifest.permission.READ_PHONE_STATE)
							!= PackageManager.PERMISSION_GRANTED) {

						if (!ActivityCompat.shouldShowRequestPermissionRationale(WelcomeActivity.this,
								Manifest.permission.READ_PHONE_STATE)) {

							Intent intent = new Intent();
							Toast.makeText(WelcomeActivity.this, "For correctly working we require Telephony Permission",
									Toast.LENGTH_LONG).show();

							intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							Uri uri = Uri.fromParts("package", getPackageName(), null);
							intent.setData(uri);
							startActivity(intent);
						}
						else {
							String[] permissions = {Manifest.permission.READ_PHONE_STATE};
							ActivityCompat.requestPermissions(WelcomeActivity.this, permissions, 7);
						}
					}

				}
			});
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only codes 7 (the single READ_PHONE_STATE request) and 6 (the batch from onCreate) are
		// handled; any other code is ignored.
		switch (requestCode) {
			case 7: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0) {

					// Each code 7 request asks for one permission, so foundAll equals that one
					// result: {GRANTED} gives true, {DENIED} gives false.
					boolean foundAll = true;
					for (int i : grantResults) {
						foundAll = foundAll && (i == PackageManager.PERMISSION_GRANTED);
					}

					// On a denial nothing changes, and the button keeps its locked listener that
					// asks again on the next tap.
					if (foundAll) {
						// Remove lock info
						findViewById(R.id.enable_phone_permission_text).setVisibility(View.GONE);
						findViewById(R.id.phone_number).setActivated(false);
						findViewById(R.id.phone_number).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {

								Intent intent = SignUpActivity.newInstanceSignUpByPhoneNumber(WelcomeActivity.this);
								startActivity(intent);
							}
						});
					}

				} else if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
						== PackageManager.PERMISSION_GRANTED) {

					// A cancelled request gives empty results: the lock goes only if the
					// permission is held. Remove lock info
					findViewById(R.id.enable_phone_permission_text).setVisibility(View.GONE);
					findViewById(R.id.phone_number).setActivated(false);
					findViewById(R.id.phone_number).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {

							Intent intent = SignUpActivity.newInstanceSignUpByPhoneNumber(WelcomeActivity.this);
							startActivity(intent);
						}
					});

				}
				return;
			}
			case 6: {
				// Index 2 is READ_PHONE_STATE in the array requested with code 6 in onCreate.
				// Reordering that array changes which result is read here. An empty result, as
				// after an interrupted request, unlocks phone sign-up only if the permission is held.
				if (grantResults.length > 0
						&& grantResults[2] == PackageManager.PERMISSION_GRANTED) {

					// Remove lock info
					findViewById(R.id.enable_phone_permission_text).setVisibility(View.GONE);
					// Unlocks as soon as READ_PHONE_STATE is granted, whatever the results for the
					// other requested permissions.
					findViewById(R.id.phone_number).setActivated(false);
					findViewById(R.id.phone_number).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {

							Intent intent = SignUpActivity.newInstanceSignUpByPhoneNumber(WelcomeActivity.this);
							startActivity(intent);
						}
					});
				} else if (grantResults.length == 0 && ContextCompat.checkSelfPermission(this,
						Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {

					// Remove lock info
					findViewById(R.id.enable_phone_permission_text).setVisibility(View.GONE);
					// Reached only for an empty result while the permission is already held; a
					// non-empty result with READ_PHONE_STATE denied keeps the lock.
					findViewById(R.id.phone_number).setActivated(false);
					findViewById(R.id.phone_number).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {

							Intent intent = SignUpActivity.newInstanceSignUpByPhoneNumber(WelcomeActivity.this);
							startActivity(intent);
						}
					});

				}
				return;
			}
		}
	}
}
