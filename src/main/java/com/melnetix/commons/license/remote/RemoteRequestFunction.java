/*
 * Adapts one remote license request to the RetryFunction interface: apply receives the retry
 * executor's parameter map, execute turns its currentTime into a server URL through the owning
 * client, then posts the request parameters there.
 */
package com.melnetix.commons.license.remote;

import com.melnetix.commons.license.bean.response.Response;
import com.melnetix.commons.utils.RetryFunction;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.util.Map;
import java.util.logging.Level;

class RemoteRequestFunction implements RetryFunction {

    final RemoteLicenseClient owner;
    final RemoteRequestType action;
    final Map requestParams;

    RemoteRequestFunction(RemoteLicenseClient owner, RemoteRequestType requestType, Map requestParams) {
        this.owner = owner;
        this.action = requestType;
        this.requestParams = requestParams;
    }

    public Response execute(Map tryParams) throws IOException, ClassNotFoundException, InvalidKeyException {
        String url = owner.resolveRequestUrl(action, tryParams);
        if (RemoteLicenseClient.logger.isLoggable(Level.FINE)) {
            RemoteLicenseClient.logger.fine(action.getDescription() + " request url : " + url);
        }
        // The same requestParams map goes to every attempt; postRequest changes it on the first,
        // so later attempts send the mixBody built then.
        return (Response)owner.postRequest(url, requestParams);
    }

    @Override
    public Object apply(Object o) throws IOException, ClassNotFoundException, InvalidKeyException {
        return execute((Map) o);
    }
}
