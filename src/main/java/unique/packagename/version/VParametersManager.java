/*
 * Loads the app's configuration from a JSON file bundled in the assets and answers typed lookups
 * keyed by the names of the enum constants. The parsed object is kept in one static field that
 * initliaizeJson fills up front, and each getter fills it itself if it is still null, so calling
 * the initializer first is optional. Each getter reads the value as text and then converts it. A
 * missing key gives false, an empty string or 0.
 */
package unique.packagename.version;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class VParametersManager
{
	/**
	 * Each constant's toString(), which is its declared name, is the exact key looked up in the
	 * JSON, so renaming a constant changes which key is read.
	 */
	public enum VParameter
	{
		VIPPIE_WEB_SERVER, PROVISIONING_SERVER, PROVISIONING_PROVIDER, VIPPIE_AUTHORISATION, TURN_PORT, PREFIX_ONNET, PREFIX_OFFNET,
		GROUP_CHAT_ENABLED,
		FAVORITES_ENABLED,
		DIDS_ENABLED,
		PLANS_ENABLED,
		BONUS_ENABLED,
		TRANSFER_ENABLED,
		CHECK_NUMBER_FOR_VIPPIE,
		INTRO_ENABLED,
		WEB_INTRO,
		LOGIN_ONLY,
		REGISTRATION_TYPE,
		SHOW_FEEDBACK_MSG,
		SHOW_FEEDBACK_MSG_ON_LAUNCH_NR,
		SHOW_FEEDBACK_MSG_ON_DAY,
		GOOGLE_ANALYTICS_ENABLED,
		CRASHLYTICS_ENABLED,
		RECHARGE_URL,
		ONLINE_SHOP_URL,
		IS_CUSTOM_TOPUP_LOGIN,
		QR_LOGIN_SERVER,
		FACEBOOK_APP_ID,
		FACEBOOK_LINK_TO_APP,
		FACEBOOK_LINK_TO_ICON,
		PUSH_C2DM_GOOGLE_ACCOUNT,
		SMS_ACTIVATION_CODE_SENDER,
		SMS_ACTIVATION_CODE_REGEX,
		DISABLE_FREE_CALLS,
		DISABLE_FREE_MSG,
		MOBILE_TOP_UP_ENABLED,
		TRANSFER_URL,
		REFER_URL,
		TELL_FRIENDS_ENABLED,
		WEB_PAYMENTS_ENABLED,
		GOOGLE_IAP_ENABLED,
		ADMOB_ENABLED,
		CALL_THROUGH_ENABLE,
		CALL_THROUGH_ACCESS_NUMS_URL,
		LOGIN_FORGOT_PASSWORD_LINK,
		HELP_LINK_FAQ,
		DIALER_EULA,
		DIALER_PRIVACY,
		HELP_LINK_FACEBOOK,
		HELP_LINK_TWITTER,
		DIALER_WEBISTE,
		DIALER_GET_VIPPIE,
		INTRO_OFFER_LINK,
		INTRO_RATES_LINK,
		PLAN_TERMS_URI,
		PLAN_INFO_TERMS_URI,
		SUPPORT_EMAIL,
		INTRO_PAGE1,
		INTRO_PAGE2,
		INTRO_PAGE3,
		ACCOUNT_BONUS_GET_MORE,
		WEB_PORTAL,
		RESELLER_DIALER_NAME,
		SIP_PORT
	};

	/**
	 * Shared by every getter. The getters load it only while it is null, while initliaizeJson
	 * replaces it on each call.
	 */
	private static JSONObject json;

	public static void initliaizeJson(Context context)
	{
		try
		{
			json = new JSONObject(loadJSONFromAsset(context));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

	}

	public static boolean getBooleanParameter(final VParameter vParameter, final Context context)
	{
		if (json == null)
		{
			try
			{
				json = new JSONObject(loadJSONFromAsset(context));
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		boolean toReturn = false;
		try
		{
			String parameter = json.getString(vParameter.toString());
			// Boolean.parseBoolean returns true only for "true" in any letter case, so values such
			// as "yes" or "1" give false. A JSON boolean true is read by getString as the text
			// "true".
			toReturn = Boolean.parseBoolean(parameter);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return toReturn;
	}

	public static String getStringParameter(final VParameter vParameter, final Context context)
	{
		if (json == null)
		{
			try
			{
				json = new JSONObject(loadJSONFromAsset(context));
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		try
		{
			// getString also returns non-string values such as numbers as their text, so a value
			// of 5060 comes back as "5060".
			return json.getString(vParameter.toString());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return "";
		}
	}
	
	public static int getIntParameter(final VParameter vParameter, final Context context)
	{
		if (json == null)
		{
			try
			{
				json = new JSONObject(loadJSONFromAsset(context));
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		try
		{
			// The value is read as text and then parsed, so "5060" gives 5060. A missing key, or a
			// value that is not a number, gives 0.
			return Integer.parseInt(json.getString(vParameter.toString()));
		}
		catch (JSONException | NumberFormatException e)
		{
			return 0;
		}
	}

	public static String loadJSONFromAsset(Context context)
	{
		String json = null;
		try
		{
			InputStream is = context.getAssets().open("vparameters/VParameters.json");

			// The size reported by available() is taken as the whole asset, and a single read
			// fills the buffer before the bytes are decoded as UTF-8.
			int size = is.available();

			byte[] buffer = new byte[size];

			is.read(buffer);

			is.close();

			json = new String(buffer, "UTF-8");

		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			return null;
		}
		return json;
	}
}
