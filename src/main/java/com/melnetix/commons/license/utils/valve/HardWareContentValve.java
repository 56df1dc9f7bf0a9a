package com.melnetix.commons.license.utils.valve;

import java.util.Map;

/**
 * One part of the hardware id, such as the machine id or the host name.
 */
public interface HardWareContentValve {

    /**
     * @return name@value, or "" when this host has no such value
     */
    String genHardWareId();

    /**
     * @param params the name@value parts of a hardware id, by name
     * @return true when the part of this name equals this host's value, or when this host has no
     * value and the id has no part of this name
     */
    boolean compareParam(Map params);
}
