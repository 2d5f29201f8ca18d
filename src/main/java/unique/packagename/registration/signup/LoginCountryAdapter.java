/*
 * Lists one country per region PhoneNumberUtil supports. Each entry has its dial code and its name
 * in the default locale, and the list is sorted with that locale's Collator. Spinner rows show the
 * name with the code. findCountryPosByIso maps an ISO to a position, and getCountryCode and
 * getCountryIso map a position back. getSimRegistrationNumber reads the SIM's country for callers
 * that preselect a country.
 */
package unique.packagename.registration.signup;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.ArrayAdapter;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import unique.packagename.registration.signup.data.RegistrationNumber;

/**
 * Spinner adapter of the countries libphonenumber knows, sorted by their local name.
 */
public class LoginCountryAdapter extends ArrayAdapter<LoginCountryAdapter.Country> {

    public static class Country {
        final String mIso;
        final String mCode;
        final String mName;

        Country(String iso, String code, String name) {
            mIso = iso;
            mCode = code;
            mName = name;
        }

        @Override
        public String toString() {
            // For example, name "Poland" with code "48" shows as "Poland (+48)".
            return mName + " (+" + mCode + ")";
        }
    }

    public LoginCountryAdapter(Context context) {
        // The country list is built once per adapter, when it is constructed, and its order stays
        // fixed afterwards.
        super(context, android.R.layout.simple_spinner_item, loadCountries());
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    private static List<Country> loadCountries() {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        List<Country> countries = new ArrayList<Country>();
        for (String iso : util.getSupportedRegions()) {
            countries.add(new Country(iso, String.valueOf(util.getCountryCodeForRegion(iso)),
                    new Locale("", iso).getDisplayCountry()));
        }
        // Sorting with a Collator orders names by the default locale's rules, so accented names
        // sort near their base letters rather than after Z.
        final Collator collator = Collator.getInstance();
        Collections.sort(countries, new Comparator<Country>() {
            @Override
            public int compare(Country a, Country b) {
                return collator.compare(a.mName, b.mName);
            }
        });
        return countries;
    }

    /**
     * Position of the country with this ISO region (any case), or 0 when it is not listed.
     */
    public int findCountryPosByIso(String iso) {
        // A linear scan where the first match wins. A null or unknown ISO matches no entry and
        // gives 0, the first country.
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).mIso.equalsIgnoreCase(iso)) {
                return i;
            }
        }
        return 0;
    }

    public String getCountryCode(int position) {
        return getItem(position).mCode;
    }

    public String getCountryIso(int position) {
        return getItem(position).mIso;
    }

    /**
     * The SIM's country with its dial code (empty when the SIM names no known country).
     */
    public static RegistrationNumber getSimRegistrationNumber(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM's ISO is checked for null or empty first; in that case both the ISO and the dial
        // code come back empty.
        String iso = manager.getSimCountryIso();
        if (TextUtils.isEmpty(iso)) {
            return new RegistrationNumber("", "");
        }
        // The ISO is upper-cased with Locale.US so the lookup uses fixed case rules that do not
        // depend on the device language.
        int code = PhoneNumberUtil.getInstance().getCountryCodeForRegion(iso.toUpperCase(Locale.US));
        // PhoneNumberUtil gives 0 for an unknown region, which becomes an empty dial code. The ISO
        // keeps the SIM's case, which findCountryPosByIso still matches because it ignores case.
        return new RegistrationNumber(iso, code == 0 ? "" : String.valueOf(code));
    }
}
