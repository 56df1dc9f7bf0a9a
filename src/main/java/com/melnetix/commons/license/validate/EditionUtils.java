package com.melnetix.commons.license.validate;

import com.melnetix.commons.license.utils.GsonUtils;

import java.util.Map;

/**
 * In place of an edition name, a product may pass edition info: a JSON object of feature flags,
 * e.g. {"isGF":false,"console":true,"agent":false,"asdp":false,"iSBindMac":true}.
 */
public class EditionUtils {

    public static boolean isEditionInfo(String edition) {
        if (edition == null) {
            return false;
        }
        String text = edition.trim();
        return text.startsWith("{") && text.endsWith("}");
    }

    public static Map<String, Boolean> parseEditionInfo(String edition) {
        return (Map<String, Boolean>) GsonUtils.fromJsonString(edition, Map.class);
    }
}
