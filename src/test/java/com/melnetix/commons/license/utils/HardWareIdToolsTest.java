/*
 * Checks that HardWareIdTools.validate accepts an id generated on this host, also inside a
 * comma-separated list, and accepts an empty id. It refuses ids of other hosts and strings not
 * encrypted with the AES key. id() builds the foreign ids by encrypting raw text with that same
 * key.
 */
package com.melnetix.commons.license.utils;

import com.melnetix.commons.license.utils.cipher.AESUtil;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * J14: hardware ids.
 */
public class HardWareIdToolsTest {

    private static String id(String raw) {
        return AESUtil.encrypt(raw, CryptoConstants.aesKey);
    }

    @Test
    public void anIdOfThisHostValidatesHere() {
        HardWareIdTools tools = new HardWareIdTools();
        String id = tools.generate();
        assertTrue(tools.validate(id));
        assertTrue("a list holding this host's id", tools.validate(id("id@0000_host@elsewhere") + "," + id));
        assertTrue("no id binds nothing", tools.validate(""));

        // A tool made by genK8sInstance accepts an id that it generated itself.
        HardWareIdTools k8s = new HardWareIdTools().genK8sInstance();
        assertTrue(k8s.validate(k8s.generate()));
    }

    @Test
    public void anIdOfAnotherHostDoesNot() {
        HardWareIdTools tools = new HardWareIdTools();
        assertFalse(tools.validate(id("id@0000_host@elsewhere")));
        assertFalse(tools.validate(id("id@0000_host@elsewhere") + "," + id("plain")));
        assertFalse("not encrypted with the key", tools.validate("bm90IGFuIGlk"));
    }
}
