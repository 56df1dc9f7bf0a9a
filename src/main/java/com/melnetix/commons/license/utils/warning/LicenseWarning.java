/*
 * Builds a localized warning text with a banner for a license validation result code and logs it
 * at WARNING level. The locale is chosen once, when the class loads, from the configured language
 * property, and the message bundle is loaded after it. showWarning reads the current license,
 * looks up the title, description and action text for the code, and for the two expiry codes fills
 * in the end date and a day count from computeExpiryInfo. It then formats these into a fixed
 * layout and logs the result.
 */
package com.melnetix.commons.license.utils.warning;

import com.melnetix.commons.license.LicenseProviderFacade;
import com.melnetix.commons.license.bean.TongTechLicense;
import com.melnetix.commons.license.bean.response.ResultCodeEnum;
import com.melnetix.commons.license.utils.LicenseConfigKeys;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

public class LicenseWarning {

    private static final Logger logger = Logger.getLogger(LicenseWarning.class.getName());

    /**
     * Must be set before the messages field loads; static initializers run in source order, so the
     * static block below has to stay above that field.
     */
    private static Locale locale = null;

    static {
        String language = LicenseConfigKeys.resolveProperty(LicenseConfigKeys.languageKey);
        // The comparison is case-sensitive: an absent property or exactly "zh" selects Simplified
        // Chinese, and any other value, such as "en" or "ZH", selects English.
        if (language != null && !language.equals("zh")) {
            locale = Locale.ENGLISH;
        } else {
            locale = Locale.SIMPLIFIED_CHINESE;
        }
    }

    private static final WarningMessages messages = WarningMessages.getInstance("sdk", locale);

    public static void showWarning(int code) {
        // Only the NEAR_EXPIRED and EXPIRED_LESSBUFDAY branches read the license.
        TongTechLicense license = LicenseProviderFacade.getLicenseInfo();
        String title = "";
        String desp = "";
        String tip = "";
        String warnStr = "";
        // This branch resolves its message keys at once; the later branches first store the key
        // and resolve it after.
        if (code == ResultCodeEnum.TIME_OUT.getCode()) {
            title = messages.getMessage("sdk.valid.networkerror.title");
            desp = messages.getMessage("sdk.valid.networkerror.description");
            tip = messages.getMessage("sdk.valid.networkerror.action");
            // The layout is a blank line, a row of asterisks, the title, another row, then the
            // description label with its text and the action label with its text.
            warnStr = String.format(
                    "\n\n**********************************************************\n%s\n**********************************************************\n\n%s:\n\n%s\n\n%s:\n\n%s\n", title,
                    messages.getMessage("sdk.valid.description"), desp, messages.getMessage("sdk.valid.action"), tip);
        } else if (code == ResultCodeEnum.NEAR_EXPIRED.getCode()) {
            title = "sdk.valid.nearexpired.title";
            desp = "sdk.valid.nearexpired.description";
            tip = "sdk.valid.nearexpired.action";
            Map expiryInfo = computeExpiryInfo(license);
            // The shown count is the day value plus one; for example 36 hours before midnight of
            // the end date gives -1 after truncation, 1 after abs, and 2 shown. If the date failed
            // to parse, "day" is missing and parseLong throws NumberFormatException.
            desp = messages.getMessage(desp, expiryInfo.get("time"),
                    String.valueOf((Long.parseLong((String) expiryInfo.get("day")) + 1)));
            tip = messages.getMessage(tip);
            warnStr = String.format(
                    "\n\n**********************************************************\n%s\n**********************************************************\n\n%s:\n\n%s\n\n%s:\n\n%s\n",
                    messages.getMessage(title), messages.getMessage("sdk.valid.description"), desp, messages.getMessage("sdk.valid.action"), tip);
        } else if (code == ResultCodeEnum.EXPIRED_LESSBUFDAY.getCode()) {
            title = "sdk.valid.expiredlessbufday.title";
            desp = "sdk.valid.expiredlessbufday.description";
            tip = "sdk.valid.expiredlessbufday.action";
            Map expiryInfo = computeExpiryInfo(license);
            // Here the day value is shown as is, as the number of whole days past the end date.
            desp = messages.getMessage(desp, expiryInfo.get("time"), expiryInfo.get("day"));
            tip = messages.getMessage(tip);
            warnStr = String.format(
                    "\n\n**********************************************************\n%s\n**********************************************************\n\n%s:\n\n%s\n\n%s:\n\n%s\n",
                    messages.getMessage(title), messages.getMessage("sdk.valid.description"), desp, messages.getMessage("sdk.valid.action"), tip);
        } else if (code == ResultCodeEnum.LICENSE_EXPIRED.getCode()) {
            title = "sdk.valid.licenseexpired.title";
            desp = "sdk.valid.licenseexpired.description";
            tip = "sdk.valid.licenseexpired.action";
            desp = messages.getMessage(desp);
            tip = messages.getMessage(tip);
            warnStr = String.format(
                    "\n\n**********************************************************\n%s\n**********************************************************\n\n%s:\n\n%s\n\n%s:\n\n%s\n",
                    messages.getMessage(title), messages.getMessage("sdk.valid.description"), desp, messages.getMessage("sdk.valid.action"), tip);
        } else if (code == ResultCodeEnum.LICENSE_NOT_FOUND.getCode()) {
            title = "sdk.valid.nofile.title";
            desp = "sdk.valid.nofile.description";
            tip = "sdk.valid.nofile.action";
            desp = messages.getMessage(desp);
            tip = messages.getMessage(tip);
            warnStr = String.format(
                    "\n\n**********************************************************\n%s\n**********************************************************\n\n%s:\n\n%s\n\n%s:\n\n%s\n",
                    messages.getMessage(title), messages.getMessage("sdk.valid.description"), desp, messages.getMessage("sdk.valid.action"), tip);
        } else if (code == ResultCodeEnum.INVALID_PUBLICKEY_CONFIG.getCode()) {
            title = "sdk.valid.invalidpublickey.title";
            desp = "sdk.valid.invalidpublickey.description";
            tip = "sdk.valid.invalidpublickey.action";
            desp = messages.getMessage(desp);
            // The action text takes the public key config key name as an argument.
            tip = messages.getMessage(tip, LicenseConfigKeys.publicKeyKey);
            warnStr = String.format(
                    "\n\n**********************************************************\n%s\n**********************************************************\n\n%s:\n\n%s\n\n%s:\n\n%s\n",
                    messages.getMessage(title), messages.getMessage("sdk.valid.description"), desp, messages.getMessage("sdk.valid.action"), tip);
        } else if (code == ResultCodeEnum.EDITION_NO_MATCH.getCode()) {
            title = "sdk.valid.editionnomatch.title";
            desp = "sdk.valid.editionnomatch.description";
            tip = "sdk.valid.editionnomatch.action";
            desp = messages.getMessage(desp);
            tip = messages.getMessage(tip);
            warnStr = String.format(
                    "\n\n**********************************************************\n%s\n**********************************************************\n\n%s:\n\n%s\n\n%s:\n\n%s\n",
                    messages.getMessage(title), messages.getMessage("sdk.valid.description"), desp, messages.getMessage("sdk.valid.action"), tip);
        }
        // An unmatched code leaves warnStr empty, so an empty warning is still logged.
        logger.warning(warnStr);
    }

    /**
     * Parses the yyyy-MM-dd end date as midnight in the default time zone and returns its text
     * under "time" and the whole days between it and now under "day". Truncation goes toward zero
     * and abs drops the sign, so the count is the same before and after expiry. On a parse failure
     * it prints the stack trace and returns an empty map.
     */
    private static Map computeExpiryInfo(TongTechLicense license) {
        String endDateStr = license.getEndDate();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date now = new Date();
        Map result = new HashMap();
        try {
            Date endDate = sdf.parse(endDateStr);
            long day = (now.getTime() - endDate.getTime()) / (24 * 60 * 60 * 1000);
            result.put("time", endDateStr);
            result.put("day", String.valueOf(Math.abs(day)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
