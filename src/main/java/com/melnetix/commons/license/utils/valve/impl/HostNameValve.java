/*
 * Supplies the "host" part of the hardware id, taking its value from HostInfoUtils.getHostName().
 */
package com.melnetix.commons.license.utils.valve.impl;

import com.melnetix.commons.license.utils.HostInfoUtils;

/**
 * The host name.
 */
public class HostNameValve extends NamedValve {

    public HostNameValve() {
        super("host");
    }

    @Override
    String value() {
        return HostInfoUtils.getHostName();
    }
}
