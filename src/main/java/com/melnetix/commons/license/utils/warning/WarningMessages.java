/*
 * Loads a resource bundle from this package for a given locale and formats its texts by key with
 * MessageFormat arguments.
 */
package com.melnetix.commons.license.utils.warning;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The texts of a message bundle in this package, formatted with MessageFormat.
 */
public class WarningMessages {

    private final ResourceBundle bundle;

    private WarningMessages(ResourceBundle bundle) {
        this.bundle = bundle;
    }

    public static WarningMessages getInstance(String bundleName, Locale locale) {
        return new WarningMessages(ResourceBundle.getBundle("com/melnetix/commons/license/utils/warning/" + bundleName, locale));
    }

    public String getMessage(String key, Object... args) {
        // getString throws MissingResourceException for an absent key, just as getBundle does for
        // an absent bundle.
        return MessageFormat.format(bundle.getString(key), args);
    }
}
