/*
 * Supplies the "id" part from /etc/machine-id, trimmed of surrounding whitespace such as the
 * ending newline; an unreadable file yields "", so the part is left out.
 */
package com.melnetix.commons.license.utils.valve.impl;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The machine id from /etc/machine-id.
 */
public class DefaultIdValve extends NamedValve {

    public DefaultIdValve() {
        super("id");
    }

    @Override
    String value() {
        try {
            return new String(Files.readAllBytes(Paths.get("/etc/machine-id")), Charset.forName("UTF-8")).trim();
        } catch (IOException e) {
            return "";
        }
    }
}
