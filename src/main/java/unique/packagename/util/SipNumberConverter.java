/*
 * Normalises phone numbers and display names using prefix lists and on-net/off-net prefix
 * parameters. `truncatePrefixesFromNumber` and `truncatePrefixesFromDisplayName` strip the first
 * matching truncation prefix. `isExternal` classifies a number as off-net from the configured
 * prefixes.
 */
package unique.packagename.util;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import unique.packagename.version.VParametersManager;

public class SipNumberConverter {
    public static String truncatePrefixesFromNumber(@Nullable String stringNumber) {
        if (!TextUtils.isEmpty(stringNumber)) {
            // Prefixes are tried in list order and only the first match is removed. With prefixes
            // ["00"], "0048123" becomes "48123". Null or empty input is returned unchanged.
            for (String prefix : VersionManager.getInstance().PREFIXES_TO_TRUNCATE) {
                if (stringNumber.startsWith(prefix)) {
                    return stringNumber.substring(prefix.length());
                }
            }
        }

        return stringNumber;
    }

    public static boolean isExternal(@Nullable String number) {
        if (TextUtils.isEmpty(number)) {
            return false;
        } else {
            // An off-net prefix, when configured, decides alone: the number is external when it
            // starts with it. Otherwise, with only an on-net prefix, the number is external when
            // it does not start with that prefix. With neither configured, the result is false.
            if (!TextUtils.isEmpty(VParametersManager.getStringParameter(VParametersManager.VParameter.PREFIX_OFFNET, null))) {
                return number.startsWith(VParametersManager.getStringParameter(VParametersManager.VParameter.PREFIX_OFFNET, null));
            } else if (!TextUtils.isEmpty(VParametersManager.getStringParameter(VParametersManager.VParameter.PREFIX_ONNET, null))) {
                return !number.startsWith(VParametersManager.getStringParameter(VParametersManager.VParameter.PREFIX_ONNET, null));
            } else {
                return false;
            }
        }
    }

    public static String truncatePrefixesFromDisplayName(String name) {
        if (!TextUtils.isEmpty(name)) {
            for (String prefix : VersionManager.getInstance().PREFIXES_TO_TRUNCATE) {
                if (name.startsWith(prefix)) {
                    String offnetPrefix = VParametersManager.getStringParameter(VParametersManager.VParameter.PREFIX_OFFNET, null);
                    // With truncation prefix "00" and off-net prefix "00", "0048123" becomes
                    // "+48123". Only the truncation prefix's length is removed.
                    if (offnetPrefix != null && name.startsWith(offnetPrefix)) {
                        return "+" + name.substring(prefix.length());
                    } else {
                        return name.substring(prefix.length());
                    }
                }
            }

            // Reached only when no truncation prefix matched. An all-digit name gets a leading
            // "+", so "48123" becomes "+48123".
            if (name.matches("\\d+")) {
                return "+" + name;
            }

        }
        return name;
    }
}
