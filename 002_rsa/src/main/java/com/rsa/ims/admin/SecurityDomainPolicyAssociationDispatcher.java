/*
 * Extends the policy association manager with registerManager, which accepts further managers of
 * the same type.
 */
package com.rsa.ims.admin;

public interface SecurityDomainPolicyAssociationDispatcher
        extends SecurityDomainPolicyAssociationManager
{
    public static final String SPRING_ID = "SecurityDomainPolicyAssociationDispatcher";

    void registerManager(SecurityDomainPolicyAssociationManager associationManager);
}
