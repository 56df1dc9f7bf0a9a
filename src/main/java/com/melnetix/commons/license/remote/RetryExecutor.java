package com.melnetix.commons.license.remote;

import com.melnetix.commons.license.utils.RequestCounter;
import com.melnetix.commons.utils.RetryFunction;

import java.io.IOException;
import java.util.Map;

/**
 * Tries a request once per server: attempt i (from 1) sets "currentTime" to i, so an IOException
 * moves the request to the next server. The last IOException is thrown when every attempt failed;
 * any other exception is thrown at once. An answer sets the RequestCounter back to 0, and a
 * request that no server answers adds one missed request to it.
 */
class RetryExecutor {

    private final int times;

    RetryExecutor(int times) {
        this.times = times;
    }

    Object doRetry(Map params, RetryFunction function) throws Exception {
        IOException last = null;
        for (int i = 1; i <= times; i++) {
            params.put("currentTime", i);
            try {
                Object result = function.apply(params);
                RequestCounter.reset();
                return result;
            } catch (IOException e) {
                last = e;
            }
        }
        RequestCounter.increment();
        throw last;
    }
}
