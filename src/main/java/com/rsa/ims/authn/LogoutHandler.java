package com.rsa.ims.authn;

/**
 * Marker interface so that we can differentiate between the actions taken when the logout event has been
 * successfully completed.
 * 
 * 
 */
public interface LogoutHandler extends Handler {

}
