package com.melnetix.commons.license.utils.valve.impl;

import com.melnetix.commons.license.utils.HostInfoUtils;
import com.melnetix.commons.utils.IPUtils;

/**
 * The MAC address of the main interface; an id matches when its MAC is any of this host's.
 */
public class MacAddressValve extends NamedValve {

    public MacAddressValve() {
        super("mac");
    }

    @Override
    String value() {
        return HostInfoUtils.getMacAddress();
    }

    @Override
    boolean matches(Object given, String value) {
        return IPUtils.getLocalMacs().contains(given);
    }
}
