/*
 * Reads /proc/self/cgroup and takes the first run of 64 hex digits as this host's "container"
 * value. An unreadable file, or one with no such run, yields "", which counts as no value.
 */
package com.melnetix.commons.license.utils.valve.impl;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The container id: the 64 hex digits found in /proc/self/cgroup.
 */
public class ContainerIdValve extends NamedValve {

    /**
     * Lowercase only; find() also matches inside longer runs, so a longer hex run yields its first
     * 64 digits.
     */
    private static final Pattern CONTAINER_ID = Pattern.compile("[0-9a-f]{64}");

    public ContainerIdValve() {
        super("container");
    }

    @Override
    String value() {
        try {
            String cgroup = new String(Files.readAllBytes(Paths.get("/proc/self/cgroup")), Charset.forName("UTF-8"));
            Matcher matcher = CONTAINER_ID.matcher(cgroup);
            return matcher.find() ? matcher.group() : "";
        } catch (IOException e) {
            return "";
        }
    }
}
