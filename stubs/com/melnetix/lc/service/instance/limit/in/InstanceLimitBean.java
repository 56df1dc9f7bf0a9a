package com.melnetix.lc.service.instance.limit.in;

import java.io.Serializable;
import java.util.logging.Logger;

/**
 * Stand-in for the licence server's class: the instance limit of a licence and the number of
 * instances in use, as sent back by the server.
 */
public class InstanceLimitBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final Logger logger = Logger.getLogger(InstanceLimitBean.class.getName());

    private int limitNumber;
    private int usedNumber;

    /** Logs the limit and the instances in use in one INFO line. */
    public void printLimitMessage() {
        logger.info("Instance limit: " + limitNumber + ", instances in use: " + usedNumber);
    }
}
