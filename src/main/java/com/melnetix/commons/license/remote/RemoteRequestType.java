/*
 * Names each license server request by the path suffix it uses plus a readable description; each
 * constant holds only these two fixed strings.
 */
package com.melnetix.commons.license.remote;

/**
 * The license server requests; each path follows "/remote/license".
 */
public enum RemoteRequestType {
    GET_TOKEN("/getToken", "get token"),
    PRE_VALIDATE("/preValidate", "pre validate"),
    START_VALIDATE("/startValidate", "start validate"),
    FIXED_PERIOD_VALIDATE("/fixedPeriodValidate", "fixed period validate"),
    /**
     * The constant name is mixed case, so valueOf finds it only as "Remove_Node".
     */
    Remove_Node("/removeNode", "remove node"),
    CHECK_HEALTH("/checkHealth", "check health");

    private final String path;

    private final String description;

    RemoteRequestType(String path, String description) {
        this.path = path;
        this.description = description;
    }

    public String getPath() {
        return path;
    }

    public String getDescription() {
        return description;
    }
}
