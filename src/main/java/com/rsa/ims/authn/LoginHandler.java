package com.rsa.ims.authn;

/**
 * Marker interface so that we can differentiate between the different authentication handlers that we inject into the
 * chain execution from the spring injection. This interface carries no significance except that is holds back the base
 * {@link Handler} interface and differentiates this set for Spring docking mechanisms within the authentication
 * mechanism.
 * 
 * 
 */
public interface LoginHandler extends Handler {

}
