/*
 * Shows a screen with a message naming the web portal and buttons to scan a QR code or log out.
 * Scanning starts a barcode reader for a result. When that result comes back with a code, its text
 * goes to QrLoginConnector, which posts it in the background. Results the barcode helper does not
 * claim go to the default fragment handling.
 */
package unique.packagename.features.qrCode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.samples.vision.barcodereader.BarcodeHelper;

import unique.packagename.R;
import unique.packagename.VippieFragment;
import unique.packagename.version.VParametersManager;

public class LoginViaQrCodeFragment extends VippieFragment implements View.OnClickListener {

	/**
	 * Passed to the barcode reader builder in doQrScan.
	 */
	private static final boolean USE_FOCUS = true;
	private static final boolean QR_CODE_ONLY = true;
	private View mScanCode;
	private View mLogOut;
	private TextView mConnectText;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.login_via_qr_code_fragment, container, false);

	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initWidgets(view);
		setupWidgets();
		setupOnClicks();
	}

	private void setupOnClicks() {
		mScanCode.setOnClickListener(this);
		mLogOut.setOnClickListener(this);
	}

	private void initWidgets(View view) {
		mScanCode = view.findViewById(R.id.web_scan_qr);
		mLogOut = view.findViewById(R.id.web_log_out);
		mConnectText = (TextView) view.findViewById(R.id.web_connect_text);
	}

	private void setupWidgets() {
		String message = buildInfoMsg();
		// The message is HTML, so the portal address it contains appears bold.
		mConnectText.setText(Html.fromHtml(message));
	}

	@NonNull
	private String buildInfoMsg() {
		// The trailing space inside the bold tag is part of the shown text.
		return getString(R.string.web_connect) + " <b>" + VParametersManager.getStringParameter(VParametersManager.VParameter.WEB_PORTAL, null) + " </b>";
	}

	@NonNull
	private String buildQRInfoMsg() {
		return getString(R.string.web_qr_msg_start) + " <b>" + VParametersManager.getStringParameter(VParametersManager.VParameter.WEB_PORTAL, null)
				+ " </b> " + getString(R.string.web_qr_msg_end);
	}

	@Override
	public String getName(Context context) {
		return context.getString(R.string.web_title);
	}

	@Override
	public void onClick(View v) {
		// Clicks from any other view are ignored.
		switch (v.getId()) {
			case R.id.web_scan_qr:
				doQrScan();
				break;
			case R.id.web_log_out:
				doLogOut();
				break;
		}
	}

	private void doLogOut() {
	}

	private void doQrScan() {
		BarcodeHelper.Builder helperBuilder = new BarcodeHelper.Builder(this);
		// The reader shows info text naming the portal address while scanning.
		helperBuilder.withAutoFocus(USE_FOCUS).withQROnly(QR_CODE_ONLY).withInfo(buildQRInfoMsg());
		BarcodeHelper helper = helperBuilder.build();
		helper.startBarCodeForResult();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// handleResult decides from the request code whether this result belongs to the barcode
		// reader.
		BarcodeHelper.BarcodeWrapper barcodeWrapper = BarcodeHelper.handleResult(requestCode, resultCode, data);
		if (barcodeWrapper.isHandled()) {
			if (barcodeWrapper.hasBarcode()) {
				// The decoded text is sent as it stands.
				String value = barcodeWrapper.getBarcode().displayValue;
				// A new connector serves each scan; its request runs on its own thread, so this
				// returns at once.
				new QrLoginConnector().sendQRCode(value);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}

	}
}
