/*
 * Access check contract: turns a request into a response or throws ProtocolException.
 */
package com.rsa.ims.sso.service;

public interface SSOService {
    ResponseDTO checkAccess(RequestDTO request) throws ProtocolException;
}
