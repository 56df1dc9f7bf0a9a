package com.melnetix.commons.license.utils.valve.impl;

import com.melnetix.commons.license.utils.valve.HardWareContentValve;
import com.melnetix.commons.utils.StringUtils;

import java.util.Map;

/**
 * A hardware id part made of a fixed name and this host's value.
 */
abstract class NamedValve implements HardWareContentValve {

    private final String name;

    NamedValve(String name) {
        this.name = name;
    }

    /**
     * @return this host's value, null or "" when it has none
     */
    abstract String value();

    /**
     * @return true when the given value is this host's
     */
    boolean matches(Object given, String value) {
        return value.equals(given);
    }

    @Override
    public String genHardWareId() {
        String value = value();
        return StringUtils.isEmpty(value) ? "" : name + "@" + value;
    }

    @Override
    public boolean compareParam(Map params) {
        String value = value();
        if (StringUtils.isEmpty(value)) {
            return !params.containsKey(name);
        }
        return matches(params.get(name), value);
    }
}
