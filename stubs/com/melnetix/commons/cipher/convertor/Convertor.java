package com.melnetix.commons.cipher.convertor;

/**
 * Stand-in for the commons utilities library: one step that decrypts or encrypts a value.
 */
public interface Convertor {

    Object decrypt(Object indata);

    Object encrypt(Object indata);
}
