package com.melnetix.commons.license.utils.valve.impl;

import com.melnetix.commons.license.utils.K8sEnvUtil;

/**
 * The pod name (HOSTNAME) when running in Kubernetes.
 */
public class K8sPodIdValve extends NamedValve {

    public K8sPodIdValve() {
        super("pod");
    }

    @Override
    String value() {
        return K8sEnvUtil.isRunningInK8s() ? System.getenv("HOSTNAME") : null;
    }
}
