package com.melnetix.commons.license.utils.valve.impl;

/**
 * The Kubernetes node name, from NODE_NAME.
 */
public class K8sNodeValve extends NamedValve {

    public K8sNodeValve() {
        super("node");
    }

    @Override
    String value() {
        return System.getenv("NODE_NAME");
    }
}
