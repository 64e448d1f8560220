/*
 * Registers each concrete association manager with a dispatcher. The dispatcher must be injected
 * with setSecurityDomainPolicyAssociationDispatcher before init runs, because init passes this
 * instance to the dispatcher's registerManager.
 */
package com.rsa.ims.admin;

public abstract class SecurityDomainPolicyAssociationManagerBase implements SecurityDomainPolicyAssociationManager {

    private SecurityDomainPolicyAssociationDispatcher securityDomainPolicyAssociationDispatcher;

    public void setSecurityDomainPolicyAssociationDispatcher(SecurityDomainPolicyAssociationDispatcher securityDomainPolicyAssociationDispatcher) {
        this.securityDomainPolicyAssociationDispatcher = securityDomainPolicyAssociationDispatcher;
    }

    /**
     * init is final, so subclasses cannot skip or change registration. Calling it before the
     * dispatcher is set throws NullPointerException.
     */
    public final void init(){
        securityDomainPolicyAssociationDispatcher.registerManager(this);
    }
}
