package com.rsa.riat.ws.security.trust;

import com.rsa.riat.core.CoreException;
import com.rsa.riat.ws.security.WSSecurityInfo;

import javax.xml.transform.Source;

/**
 * Entry point of the Security Token Service: takes the raw request source plus its WS-Addressing
 * and WS-Security context and returns the response source with its transaction status.
 */
public interface STS {

    /**
     * Invokes the Security Token Service
     * 
     * @param request,
     *            the request from the remote client
     * @param wsSecInfo,
     *            security information corresponding to this request - like WS Addressing, WS-Security headers for this request
     * @return the response object represent the source of the response and the status of the transaction
     * @throws CoreException
     */
    public abstract Response invoke(Source request, WSSecurityInfo wsSecInfo)
            throws CoreException;

}
