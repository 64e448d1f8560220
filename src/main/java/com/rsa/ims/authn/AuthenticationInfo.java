/*
 * Serializable record of what has been proved: satisfied methods by integer index, registration
 * per security domain, and a grade per realm GUID. The add and set calls return
 * AuthenticationInfo, which allows chained calls.
 */
package com.rsa.ims.authn;

import com.rsa.common.GUID;
import com.rsa.ims.authn.policy.AuthenticationMethodBucket;

import java.io.Serializable;

public interface AuthenticationInfo extends Serializable {
    public AuthenticationMethodBucket getSatisfiedMethods();

    public boolean isMethodSatisfied(int methodIndex);

    public AuthenticationInfo addSatisfiedMethod(int methodIndex);

    public AuthenticationInfo addRegistrationInfo(GUID securityDomainGuid);

    public AuthenticationInfo setGradeForRealm(GUID securityDomainGuid, int grade);
    
    public boolean hasGradeForRealm(GUID securityDomainGuid);
    
    public int getGradeForRealm(GUID securityDomainGuid);

}
