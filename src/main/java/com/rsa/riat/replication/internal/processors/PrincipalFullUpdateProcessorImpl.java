/*
 * Produces the principal part of a full update in two passes over the same callback. First every
 * principal access DTO is streamed through a PrincipalAccessCallbackImpl, with the internal
 * identity source passed to the pass. Then every principal data DTO goes through a
 * PrincipalDataAccessCallbackImpl. The principal pass is started before the data pass, and both
 * need the two injected references.
 */
package com.rsa.riat.replication.internal.processors;

import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.dal.PrincipalAccessReplication;
import com.rsa.riat.replication.internal.FullUpdateProcessorCallback;

import org.springframework.beans.factory.annotation.Required;

/**
 * Stream all Principal DTOs to callbacks as the DTOs are needed to construct replicated objects
 * 
 * @see PrincipalAccessCallbackImpl
 */
public class PrincipalFullUpdateProcessorImpl extends AbstractOrderedFullUpdateProcessor {
    private IdentitySourceAdministration identitySourceAdministration;
    private PrincipalAccessReplication access;

    public void processAllItems(FullUpdateProcessorCallback callback) {
        PrincipalAccessCallbackImpl accessCallback = new PrincipalAccessCallbackImpl(callback,
                this.identitySourceAdministration);

        // The internal identity source is fetched here on each call, not cached, so the pass
        // always uses the current value.
        this.access.processAllPrincipalAccessDTO(accessCallback,
                        this.identitySourceAdministration.getInternalIdentitySource());

        PrincipalDataAccessCallbackImpl dataCallback = new PrincipalDataAccessCallbackImpl(callback);
        access.processAllPrincipalDataAccessDTO(dataCallback);
    }

    /**
     * Both setters are marked required because processAllItems dereferences both fields without
     * null checks.
     */
    @Required
    public void setAccess(PrincipalAccessReplication reference) {
        this.access = reference;
    }

    @Required
    public void setIdentitySourceAdministration(IdentitySourceAdministration reference) {
        this.identitySourceAdministration = reference;
    }

}
