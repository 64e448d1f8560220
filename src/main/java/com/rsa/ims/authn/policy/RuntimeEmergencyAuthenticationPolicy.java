/*
 * Lockout policy that also names an emergency authentication method and defines its own fixed
 * domain policy GUID.
 */
package com.rsa.ims.authn.policy;

import com.rsa.common.GUID;
import com.rsa.ims.common.IMSGUID;

public interface RuntimeEmergencyAuthenticationPolicy extends RuntimeLockoutPolicy
{
    GUID DOMAIN_POLICY = new IMSGUID("domain-ea-policy");

    String getEmergencyAuthenticationMethod();
    void setEmergencyAuthenticationMethod(String ema);
}
