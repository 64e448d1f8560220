package com.rsa.admin;

import com.rsa.admin.data.SecurityDomainDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.SecurityDomain;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.admin.SecurityDomainPolicyAssociationDispatcher;
import com.rsa.ims.admin.data.PolicyTypeGuidPair;
import com.rsa.ims.admin.data.PolicyTypeGuidPairHelper;
import com.rsa.ims.admin.data.SecurityDomainPoliciesDTO;
import com.rsa.ims.components.ComponentUtils;

/**
 * This command is used to update a security domain.
 */
public class UpdateSecurityDomainCommand extends TargetableCommand {
    static final long serialVersionUID = 4054295207181200790L;

    private SecurityDomainDTO securityDomain = null;

    public void execute() throws InsufficientPrivilegeException, DataNotFoundException, ConcurrentUpdateException,
            InvalidArgumentException, DuplicateDataException, CommandException, SystemException {
        super.execute();
    }

    public void execute(final CommandTarget cmdTarget) throws InsufficientPrivilegeException, DataNotFoundException,
            ConcurrentUpdateException, InvalidArgumentException, DuplicateDataException, CommandException,
            SystemException {
        super.execute(cmdTarget);
    }

    protected void performExecute() throws InsufficientPrivilegeException, DataNotFoundException,
            ConcurrentUpdateException, InvalidArgumentException, DuplicateDataException {

        try {
            final SecurityDomainAdministration secDomAdmin = (SecurityDomainAdministration) ComponentUtils.getBean("SecurityDomainAdministration");
            final SecurityDomainPolicyAssociationDispatcher policyManager =
                    (SecurityDomainPolicyAssociationDispatcher) ComponentUtils
                    .getBean("SecurityDomainPolicyAssociationDispatcher");

            final SecurityDomain bizDTO = SecurityDomainConverter.getBizDTO(this.securityDomain);

            /**
             * validate the sub domain chain and immediate parent domain
             * for this sub domain.
             */
            secDomAdmin.validateSubDomainArgs(bizDTO);

            // The domain is updated before its policies, so a refused update links no new policy.
            secDomAdmin.update(bizDTO);

            // Update the security domain policy mappings.
            final SecurityDomainPoliciesDTO policyDTO = policyManager.getPoliciesForSecurityDomain(bizDTO.getKey());
            final PolicyTypeGuidPair[] sdPolicies = PolicyTypeGuidPairHelper.convert(this.securityDomain.getPolicies());
            // If there has been a change in the policies, we need to update; otherwise, do nothing.
            boolean updatePolicy = PolicyTypeGuidPairHelper.checkPolicyDelta(policyDTO.getPolicies(), sdPolicies);
            if (updatePolicy) {
                final SecurityDomainPoliciesDTO delta = new SecurityDomainPoliciesDTO();
                delta.setPolicies(sdPolicies);
                delta.setSdGuid(bizDTO.getKey());
                // The parent domain id scopes the authorization check; the mapping is stored under
                // the GUID the delta carries, this domain's own.
                policyManager.setPoliciesForSecurityDomain(bizDTO.getParentId(), delta);
            }

        } catch (final com.rsa.common.InsufficientPrivilegeException ipe) {
            throw new InsufficientPrivilegeException(ipe);
        } catch (final com.rsa.common.ConcurrentUpdateException ce) {
            throw new ConcurrentUpdateException(ce);
        } catch (final com.rsa.common.DataNotFoundException de) {
            throw new DataNotFoundException(de);
        } catch (final GUID.UnknownGUIDTypeException exc) {
            throw new InvalidArgumentException(exc.getMessage(), "INVALID_GUID");
        } catch (final com.rsa.common.DuplicateDataException e) {
            throw new DuplicateDataException(e);
        } catch (final com.rsa.common.InvalidArgumentException e) {
            throw new InvalidArgumentException(e);
        }

    }

    @Override
    protected boolean hasReturnResult() {
        return false;
    }

    protected boolean isReadyToCallExecute() {

        if (this.securityDomain == null) {
            return false;
        }
        if (this.securityDomain.getName() == null) {
            return false;
        }
        // if not a top level security domain, then need a parent guid
        if (this.securityDomain.getParentGuid() == null && !this.securityDomain.isTopLevel()) {
            return false;
        }
        return true;
    }

    public void reset() {
        this.securityDomain = null;
    }

    /**
     * Get the security domain DTO associated with this command
     * @return securityDomain DTO
     */
    public SecurityDomainDTO getSecurityDomain() {
        return this.securityDomain;
    }

    /**
     * Set the security domain DTO associated with this command
     * @param securityDomain DTO
     */
    public void setSecurityDomain(final SecurityDomainDTO securityDomain) {
        this.securityDomain = securityDomain;
    }
}
