/*
 * Holds build-time feature switches, SIP and network defaults, contact-data item types and date
 * formats as constants, plus device and package queries that read Build fields, the package
 * manager and /proc/cpuinfo. Class loading runs the static block, which fixes SDF_UTC to UTC and
 * fills ICE_SERVER_LIST with STUN entries. init(context) must run before getInstance() returns
 * anything but null. It loads the parameters first and then builds the single instance, whose
 * PREFIXES_TO_TRUNCATE is taken from those parameters. getCpuInfo parses the CPU file on its first
 * call and returns the cached result afterwards.
 */
package unique.packagename.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.voipswitch.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.webrtc.PeerConnection;

import unique.packagename.VippieApplication;
import unique.packagename.util.imageloader.AppImageLoader;
import unique.packagename.version.VParametersManager;

/**
 * Mostly a static holder; an instance exists only to carry PREFIXES_TO_TRUNCATE, and only init
 * creates it.
 */
public class VersionManager {
	// Region default
	public static final String REGION_ISO_DEFALUT = "GB";
	public static final boolean RATES_ISO_FROM_WA = false;
	// Contacts sync enable
	public static final boolean CONTACTS_SYNC_DOWNLOAD_CONTACT_PBX_ENABLE = false;
	public static final boolean CONTACTS_SYNC_MERGE_TO_ALL_NATIVE_PHONE_ENABLE = false;
	// Call parking number
	public static final String PARKING_NUMBER = "9999";

	// Version
	public static final int VERSION = 0;
	/**
	 * VERSION is 0, so it matches VERSION_MARKET rather than VERSION_RESELLER (1).
	 */
	public static final int VERSION_MARKET = 0;
	public static final int VERSION_RESELLER = 1;

	public static final String SIP_PASSWORD = "";
	public static final String SIP_SERVER = "";
	public static final String SIP_USERNAME = "";
	public static final boolean RELEASE = true;
	public static final boolean USE_SRV_RECORDS = false;
	public static final boolean USE_AUTH_NAME = false;
	public static final String SIP_USER_AGENT_NAME = "";
	public static final String SIP_TRANSPORT_MODE = "TLS";
	public static final int STUN_MODE = 1;
	public static final String STUN_SERVER = "";
	public static final String SIP_TUNNEL_LOCAL_IP = "voip-provider.example";
	public static final String SIP_TUNNEL_REMOTE_IP = "voip-provider.example";
	public static final int SIP_TUNNEL_PORT = 1305;
	public static final int SIP_TUNNEL_REMOTE_PORT = 6060;
	public static final boolean TUNNEL_ENABLED = false;
	public static final boolean SIP_OUTBOUNDPROXY_ROUTE_HIDE = false;
	public static final boolean CONNECTION_RECEIVER_ENABLED = true;
	public static final boolean DIALPAD_IN_ADD_TRANSFER_ENABLED = true;
	public static final boolean USE_SRTP_FOR_MEDIA = true;
	public static final boolean ENABLED_ICE = true;
	public static final boolean CALL_SRTP_INDICATOR_ENABLED = false;
	public static final boolean CALL_QUALITY_INDICATOR_ENABLED = true;
	public static final boolean SHOW_REGISTER_NOTIFICATION = false;
	// Logic depend releaes row
	public static final boolean CHECK_REGISTER_FOR_SIP_ACTION = !RELEASE;
	public static final boolean ALWAYS_REGISTER = false;
	public static final boolean SETTING_SIP_ADVANCED_ENABLE = true;
	public static final String SETTING_SIP_ADVANCED_ENABLE_FIELD_BIT = "";

	// Logs enabled
	public static final boolean FULL_PRESENCE_LOGS_ENABLED = false;

	public static final boolean SEND_X_VIPPIE_HEADERS = true;
	
	public static final boolean AUTO_ANSWER_ON_CALL = false;

	public static final String SMS_ACTIVATION_CODE_SENDER = "CallMyanmar";
	public static final String SMS_ACTIVATION_CODE_REGEX = "Your CallMyanmar code is:";

	public static final String VIPPIE_IM_SCHEME = "http://schemas.google.com/g/2005#CallMyanmar";
	public static final String VIPPIE_IM_LABEL_READ = "CallMyanmar";
	public static final String VIPPIE_IM_LABEL = "CallMyanmar";

	public static final String APP_URI_PREFIX = "vnd.android.cursor.item/vnd.com.callmyanmar";
	/**
	 * Each item type is the shared prefix plus a suffix, so the phone type ends in ".phone" and
	 * its outgoing variant in ".phone.out"; changing APP_URI_PREFIX changes all five.
	 */
	public static final String APP_PHONE_URI_ITEM_TYPE = APP_URI_PREFIX
			+ ".phone";
	public static final String APP_PHONE_OUT_URI_ITEM_TYPE = APP_URI_PREFIX
			+ ".phone.out";
	public static final String APP_MESSAGE_URI_ITEM_TYPE = APP_URI_PREFIX
			+ ".message";
	public static final String APP_MESSAGE_OUT_URI_ITEM_TYPE = APP_URI_PREFIX
			+ ".message.out";
	public static final String APP_VIDEO_URI_ITEM_TYPE = APP_URI_PREFIX
			+ ".video";
	// Group chat
	public static final String PREFIX_GROUP_CHAT_CALL = "88881";
	// Voicemail
	public static final String PREFIX_VOICEMAIL = "950msg";
	public static final String PREFIX_GREETINGS = "750";

	public static final String LOGIN_CREDENTIAL_URL = "";// Login for credential
														 // separate
	public static final boolean LOGIN_VIA_EMAIL = true;
	public static final boolean EMOT_ICONS = true;
	public static final boolean SMS = true;
	public static final boolean VOICEMAIL = true;
	public static final boolean VIDEO = true;
	public static final boolean DEMO = false;
	public static final boolean USE_NEW_SYNCHRONISATION = true;
	public static final boolean CONTACTS_GROUPS = false;
	public static final int MAX_CALLS_COUNT = 2;
	public static final boolean GEOLOCATION = true;
	public static final String ADVERTISEMENT_URL = "";
	public static final boolean HAS_CUSTOM_MENU_ITEM = false;
	public static final String CUSTOM_MENU_ITEM_TEXT = "";
	public static final String CUSTOM_MENU_ITEM_URL = "";
	// Log e-mail settings
	public static final String LOG_SMTP_HOST = "voip-app.example";
	public static final int LOG_SMTP_PORT = 25;
	public static final String LOG_SMTP_USER = "donotreply@voip-app.example";
	/**
	 * The sender address is the login user, so changing LOG_SMTP_USER also changes LOG_SMTP_FROM.
	 */
	public static final String LOG_SMTP_FROM = LOG_SMTP_USER;
	public static final String LOG_SMTP_TO = "logs@voip-app.example";
	public static final String LOG_SMTP_PASS = "SMTP_PASSWORD_PLACEHOLDER";
	public static final boolean LOG_SMTP_AUTH = true;
	/**
	 * The subject is formatted once at class load, with the label substituted into the bracketed
	 * part.
	 */
	public static final String LOG_SMTP_SUBJECT = String.format(
			"[%s] Dialer - Sys Log", "CallMyanmar");

	/**
	 * For synchronisation
	 **/
	public static final boolean CONTACTS_SYNC_UPLOAD_CONTACT_ENABLE = true;
	// 24h
	public static final int CONTACTS_SYNC_PERIOD = 3600 * 24;
	public static final boolean EVENTS_SYNC_ENABLE = true;
	// 15 min
	public static final int EVENTS_SYNC_PERIOD = 60 * 15;
	public static final String EVENT_SYNC_START_DATE_FOR_DEBUG = "";
	public static final String DATE_FORMAT = "yyy-MM-dd'T'HH:mm:ss";
	public static final String DATE_FORMAT2 = "yyy-MM-dd HH:mm:ss";
	/**
	 * SDF and SDF_UTC share one pattern and differ only in time zone: the static block sets
	 * SDF_UTC to UTC, while SDF keeps the device default. SDF2 puts a space where the others put
	 * the quoted T.
	 */
	public static final SimpleDateFormat SDF = new SimpleDateFormat(
			DATE_FORMAT, Locale.US);
	public static final SimpleDateFormat SDF_UTC = new SimpleDateFormat(
			DATE_FORMAT, Locale.US);
	public static final SimpleDateFormat SDF2 = new SimpleDateFormat(
			DATE_FORMAT2, Locale.US);
	public static final int NOTIFICATION_LIGHT_ON_MS = 100;
	public static final int NOTIFICATION_LIGHT_OFF_MS = 200;
	public static final String PLATFORM_NAME = "and";
	// Server registration
	public static final boolean CUSTOM_SERVER = false;
	public static final boolean SIP_IS_OUR_VOIP_SWITCH_SERVER = true;
	/**
	 * GMT is a quoted literal, so a formatter built from this pattern writes it whatever time zone
	 * that formatter uses.
	 */
	public static final String DATE_API_IF_MODIFY_FORMAT = "EEE, dd MMM yyyy HH:mm:ss 'GMT'";
	public static final boolean IS_VIPPIE = true;
	/**
	 * These literals repeat PREFIX_GROUP_CHAT_CALL, PREFIX_VOICEMAIL and PREFIX_GREETINGS, so
	 * editing one of those constants does not update this array.
	 */
	public static final String[] PREFIXES_TO_AVOID_MODIFY = { "88881", "950msg",
			"750" };
	/**
	 * Instance field, null until initializeVariable fills it during init; it can end up with zero,
	 * one or two entries.
	 */
	public String[] PREFIXES_TO_TRUNCATE;

	public static final boolean EVENT_SPLASH = true;
	public static final boolean VIPPIE_SEARCH = true;
	public static final String RECHARGE_BUTTON_TEXT = "Recharge";
	
	//PAYMENT FOR AMAZON AND GOOGLE MARKET
	public static final int PAYMENT_NONE = 0;
	public static final int PAYMENT_GOOGLE_PROVIDER = 1;
	public static final int PAYMENT_AMAZON_PROVIDER = 2;
	public static final int PAYMENT_IVIPPIE_PROVIDER = 3;
	public static final int CALLBACK_NONE = 0;
	public static final int CALLBACK_VPS = 1;
	public static final int CALLBACK_HTTP = 2;
	public static final int BALANCE_NONE = 0;
	public static final int BALANCE_RESELLER = 2;
	public static final int BALANCE_HTTP = 3;
	public static final int BALANCE_PORTA = 4;
	public static final int BALANCE_VIPPIE = 5;
	public static final int CHECK_RATE_NONE = 0;
	public static final int CHECK_RATE_RESELLER = 2;
	public static final int CHECK_RATE_HTTP = 3;
	public static final int CHECK_RATE_HTTP_VIPPIE2 = 4;
	public static final int ACTIVATION_OP_CODE = 1;
	public static final int ACTIVATION_NONE = 0;
	/**
	 * Set to ACTIVATION_NONE (0), not ACTIVATION_OP_CODE (1).
	 */
	public static final int ACTIVATION_TYPE = ACTIVATION_NONE;
	public static final String ACTIVATION_PREFIX_URL = "https://www.voip-provider.example/VSL/export.ashx";
	/**
	 * These selections drive the is...Supported checks below. CALLBACK_NONE makes
	 * isCallbackSupported false, BALANCE_VIPPIE (5) makes isBalanceSupported true, and
	 * CHECK_RATE_HTTP_VIPPIE2 (4) makes isCheckRateSupported true.
	 */
	public static final int CALLBACK=CALLBACK_NONE;
	public static final int BALANCE=BALANCE_VIPPIE;
	public static final int PAYMENT_PROVIDER=PAYMENT_IVIPPIE_PROVIDER;
	public static final int CHECK_RATE = CHECK_RATE_HTTP_VIPPIE2;
	
	// Requirement for Registeration
	public static final int REGISTRATION_ONLY_NUMBER = 1;
	public static final int REGISTRATION_ONLY_EMAIL = 2;
	public static final int REGISTRATION_BOTH = 3;
	public static final boolean HAS_LOGIN_PAGE = false;
	public static final String SIGN_UP_URL = "";

	// Default connection preferences
	public static final int DEFAULT_PREFERENCE_GSM = 0;
	public static final int DEFAULT_PREFERENCE_OFFLINE = 1;
	public static final int DEFAULT_PREFERENCE_WIFI = 0;
	public static final int START_TAB = 0;

	// Invite Friend
	public static final int INVITE_SMS = 0;
	public static final int INVITE_EMAIL = 1;
	public static final int INVITE_FACEBOOK = 2;
	public static final int INVITE_TWITTER = 3;
	//User Codecs Customization - Default is False
	public static final boolean ALLOW_USER_CODECS_CUSTOMIZATION=false;
	//External call to SIP login, disabled by default
	public static final boolean EXTERNAL_CALL_TO_SIP_LOGIN_ENABLED=false;
	//Show domain name in notification panel under the number ( if number exists ). Enabled by default
	public static final boolean SHOW_DOMAIN_IN_NOTIFCATOR = true;
	/**
	 * The order of this array is the order of the invite choices: SMS 0, e-mail 1, then the two
	 * social options 2 and 3.
	 */
	public static final int[] INVITE_FRIENDS_OPTIONS = { INVITE_SMS,
			INVITE_EMAIL, INVITE_FACEBOOK, INVITE_TWITTER };

	/*
	 * TYPE PHOTO DEFAULT
	 */
	public static final AppImageLoader.TypePhoto TYPE_PHOTO = AppImageLoader.TypePhoto.CIRCLE;
	/**
	 * The list is shared and mutable; it is empty until the static block below adds entries.
	 */
	public static final List<PeerConnection.IceServer> ICE_SERVER_LIST = new ArrayList<PeerConnection.IceServer>();

	static {
		// Only SDF_UTC gets a fixed zone; SDF keeps whatever default zone is in effect when it is
		// used.
		SDF_UTC.setTimeZone(TimeZone.getTimeZone("UTC"));

		// The block adds eight entries: the same four hosts on port 19302, first all with TCP
		// transport, then all with UDP, in list order.
		ICE_SERVER_LIST.add(new PeerConnection.IceServer(
				"stun:stun.l.google.com:19302?transport=tcp"));
		ICE_SERVER_LIST.add(new PeerConnection.IceServer(
				"stun:stun1.l.google.com:19302?transport=tcp"));
		ICE_SERVER_LIST.add(new PeerConnection.IceServer(
				"stun:stun2.l.google.com:19302?transport=tcp"));
		ICE_SERVER_LIST.add(new PeerConnection.IceServer(
				"stun:stun3.l.google.com:19302?transport=tcp"));

		ICE_SERVER_LIST.add(new PeerConnection.IceServer(
				"stun:stun.l.google.com:19302?transport=udp"));
		ICE_SERVER_LIST.add(new PeerConnection.IceServer(
				"stun:stun1.l.google.com:19302?transport=udp"));
		ICE_SERVER_LIST.add(new PeerConnection.IceServer(
				"stun:stun2.l.google.com:19302?transport=udp"));
		ICE_SERVER_LIST.add(new PeerConnection.IceServer(
				"stun:stun3.l.google.com:19302?transport=udp"));

	}

	/**
	 * Any selection other than BALANCE_NONE counts as supported, so BALANCE_RESELLER, HTTP, PORTA
	 * and VIPPIE all return true.
	 */
	public static boolean isBalanceSupported() {
		return BALANCE != BALANCE_NONE;
	}

	public static boolean isCallbackSupported() {
		// Only CALLBACK_HTTP counts; CALLBACK_VPS returns false here as well.
		return CALLBACK == CALLBACK_HTTP;
	}

	/**
	 * Returns true regardless of the SMS flag.
	 */
	public static boolean isMessagesSupported() {
		return true;
	}

	public static boolean isCheckRateSupported() {
		return CHECK_RATE != CHECK_RATE_NONE;
	}

	/**
	 * Both URLs are null, so any use must tolerate a missing address.
	 */
	public static final String BALANCE_URL = null;
	public static final String CALLBACK_URL = null;

	/**
	 * Parsed once at class load from the string SDK field and reused by isAndroid2 and
	 * getApiLevel.
	 */
	private static int sApiLevel = Integer.parseInt(android.os.Build.VERSION.SDK);

	public static final String LICENSE_PROVIDER = "vshop";
	public static final boolean DEVELOPER_OPTIONS = true;

	public static boolean isAndroid2() {
		// Strictly greater than DONUT (4), so API 5 or later gives true and DONUT itself gives
		// false.
		return sApiLevel > Build.VERSION_CODES.DONUT; // Android 1.6+
	}

	/**
	 * Evaluated once at class load; the manufacturer must equal "samsung" exactly after
	 * lower-casing.
	 */
	private static boolean sSamsung = (Build.MANUFACTURER.toLowerCase()
			.equals("samsung")); // All samsungs

	public static boolean isSamsung() {
		// Also true for Nexus S models, even though their manufacturer name is not "samsung".
		return sSamsung || isGoogleNexusS();
	}

	private static boolean isGoogleNexusS() {
		// Substring match on the lower-cased model, so "Nexus S" and "Nexus S 4G" both match.
		return Build.MODEL.toLowerCase().contains("nexus s")
				|| Build.MODEL.toLowerCase().contains("nexus s 4g");
	}

	public static boolean isGoogleNexusBranded() {
		// Substring matching, so any model name containing "nexus 4" or "nexus 5" also counts,
		// e.g. "Nexus 5X".
		return isGoogleNexusS() || Build.MODEL.toLowerCase().contains("nexus 4")
				|| Build.MODEL.toLowerCase().contains("nexus 5");
	}

	public static boolean isLgGxModel() {
		// Prefix match only: "LG-D802" matches, while "Nexus 5 by LG" does not.
		return Build.MODEL.toLowerCase().startsWith("lg-");
	}

	public static int getApiLevel() {
		return sApiLevel;
	}

	/**
	 * Uses the application-wide context. Any exception, not only a missing package, is logged, and
	 * "" is returned.
	 */
	public static String getAppVersion() {
		String appVer = "";
		try {
			Context context = VippieApplication.getContext();
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			appVer = info.versionName;
		} catch (Exception e) {
			Log.e(e);
		}
		return appVer;
	}

	/**
	 * Returns the app's private data directory, or null when the package lookup fails.
	 */
	public static String getAppDir() {
		try {
			Context context = VippieApplication.getContext();
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			return info.applicationInfo.dataDir;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(e);
		}
		return null;
	}

	/**
	 * Filled by getCpuInfo. Fields it cannot find keep Java defaults: arch 0, neon false, mips 0.
	 */
	public static class CpuInfo {
		public int arch;
		public boolean neon;
		public float mips;
	}

	/**
	 * Holds the first result of getCpuInfo; every later call returns this same object.
	 */
	private static CpuInfo sCpuInfo;

	public static CpuInfo getCpuInfo() {
		if (sCpuInfo != null) {
			return sCpuInfo;
		}
		CpuInfo info = new CpuInfo();
		FileInputStream fin = null;
		try {
			fin = new FileInputStream("/proc/cpuinfo");
			// Only what a single read returns, at most 4096 bytes, is examined; text beyond that
			// is ignored.
			byte[] buffer = new byte[4096];
			int count = fin.read(buffer);
			String cpuInfo = new String(buffer, 0, count);
			int index = cpuInfo.indexOf("ARMv");
			if (index >= 0) {
				// Takes the one character after "ARMv" as a digit, e.g. "ARMv7" gives 7; a
				// non-digit character there yields an unrelated number.
				info.arch = cpuInfo.charAt(index + 4) - '0';
			}
			// Set if "neon" appears anywhere in the text read, not only on a features line.
			if (cpuInfo.indexOf("neon") >= 0) {
				info.neon = true;
			}
			index = cpuInfo.indexOf("BogoMIPS");
			if (index >= 0) {
				try {
					// Takes the text between the colon after "BogoMIPS" and the next newline, then
					// trims it. For example, "BogoMIPS : 38.40\n" parses to 38.4. A failed parse
					// logs the whole text and leaves mips at 0.
					index = cpuInfo.indexOf(":", index);
					if (index >= 0) {
						String mips = cpuInfo.substring(index + 1,
								cpuInfo.indexOf("\n", index + 1)).trim();
						Log.v("MIPS: " + mips);
						info.mips = Float.parseFloat(mips);
					}
				} catch (Exception e) {
					Log.w("Error while parsing cpu mips: " + e);
					Log.d("*** CPU INFO ***");
					Log.d(cpuInfo);
					Log.d("*** CPU INFO ***");
				}
			}
		} catch (Exception e) {
			// A failed open or read leaves the defaults. Because the result is still cached below,
			// the file is not read again later.
			Log.e(e);
		} finally {
			if (fin != null) {
				try {
					fin.close();
				} catch (IOException e) {
					Log.e(e);
				}
			}
		}

		sCpuInfo = info;

		return info;
	}

	/**
	 * Like getAppVersion but uses the given context, and returns "" only when the package name is
	 * not found.
	 */
	public static String getCurrentVersion(Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), 0);
			return pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.w("Error retrieve package version: " + e);
		}
		return "";
	}

	public static String getPlatformVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	/**
	 * Order matters: the parameters must be loaded before initializeVariable reads the prefixes.
	 * Calling init again replaces the instance.
	 */
	public static void init(final Context context) {
		VParametersManager.initliaizeJson(context);
		instance = new VersionManager();
		instance.initializeVariable(context);
	}

	/**
	 * Null until init runs; getInstance hands out this reference.
	 */
	private static VersionManager instance;

	// Collects the offnet and onnet prefixes to truncate
	private void initializeVariable(final Context context) {
		// Offnet comes first, then onnet, and each is added only if non-empty. For example, offnet
		// "00" with an empty onnet yields ["00"], and both empty yields a zero-length array.
		List<String> listPrefixTruncate = new ArrayList<String>();
		if (!TextUtils.isEmpty(VParametersManager.getStringParameter(
				VParametersManager.VParameter.PREFIX_OFFNET, context))) {
			listPrefixTruncate.add(VParametersManager.getStringParameter(
					VParametersManager.VParameter.PREFIX_OFFNET, context));
		}
		if (!TextUtils.isEmpty(VParametersManager.getStringParameter(
				VParametersManager.VParameter.PREFIX_ONNET, context))) {
			listPrefixTruncate.add(VParametersManager.getStringParameter(
					VParametersManager.VParameter.PREFIX_ONNET, context));
		}

		PREFIXES_TO_TRUNCATE = listPrefixTruncate
				.toArray(new String[] {});
	}

	/**
	 * Returns null if init has not been called yet.
	 */
	public static VersionManager getInstance() {
		return instance;
	}

	/**
	 * Mutable and not final, so any code can reassign this shared path.
	 */
	public static String FOLDER_PATH = "/sdcard/";

}
