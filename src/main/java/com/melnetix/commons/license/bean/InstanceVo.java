package com.melnetix.commons.license.bean;

import java.io.Serializable;

/**
 * License server reply type, accepted by the remote client.
 */
public class InstanceVo implements Serializable {
    private static final long serialVersionUID = 1L;
}
