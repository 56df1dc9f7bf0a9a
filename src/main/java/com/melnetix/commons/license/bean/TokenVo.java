package com.melnetix.commons.license.bean;

import java.io.Serializable;

/**
 * Token granted by the license server; its client id identifies this instance in later requests.
 */
public class TokenVo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String clientId;

    public String getClientId() {
        return clientId;
    }
}
