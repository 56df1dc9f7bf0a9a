package com.melnetix.commons.utils;

/**
 * Stand-in for the commons utilities library: one attempt of a retried call.
 */
public interface RetryFunction {

    Object apply(Object param) throws Exception;
}
