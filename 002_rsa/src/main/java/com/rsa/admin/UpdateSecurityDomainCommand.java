/*
 * Updates an existing security domain from a SecurityDomainDTO: it converts the DTO to the
 * business type, validates it as a sub-domain, saves it, and then replaces its policy associations
 * only when the requested set differs from the stored one. The policy write is addressed by the
 * domain's parent id and carries the domain's own key. Back-end exceptions and GUID parse failures
 * are rethrown as their command-layer counterparts. Readiness needs a domain with a name and,
 * unless it is top-level, a parent GUID.
 */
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
 * 
 * @ims.imscommand.command.desc=This command updates the properties of an existing security domain.
 * 
 * 
 */

public class UpdateSecurityDomainCommand extends TargetableCommand {

    private SecurityDomainDTO securityDomain = null;
    static final long serialVersionUID = 4054295207181200790L;

    public UpdateSecurityDomainCommand(){
    	super();
    }

	@Override
    public void execute () throws InsufficientPrivilegeException, DataNotFoundException, ConcurrentUpdateException, InvalidArgumentException, DuplicateDataException, CommandException, SystemException {
		super.execute();
    }

	@Override
    public void execute ( CommandTarget commandTarget ) throws InsufficientPrivilegeException, DataNotFoundException, ConcurrentUpdateException, InvalidArgumentException, DuplicateDataException, CommandException, SystemException {
		super.execute(commandTarget);
    }

	@Override
    protected void performExecute () throws InsufficientPrivilegeException, DataNotFoundException, ConcurrentUpdateException, InvalidArgumentException, DuplicateDataException {
        try {
            SecurityDomainAdministration bean = (SecurityDomainAdministration)ComponentUtils.getBean("SecurityDomainAdministration");

            SecurityDomainPolicyAssociationDispatcher policyDispatcher = (SecurityDomainPolicyAssociationDispatcher)ComponentUtils.getBean("SecurityDomainPolicyAssociationDispatcher");
            // The conversion is inside the try, so an UnknownGUIDTypeException raised anywhere in
            // this block is reported as InvalidArgumentException with code INVALID_GUID.
            SecurityDomain bizDTO = SecurityDomainConverter.getBizDTO(this.securityDomain);

            // Validation of the sub-domain arguments precedes the update itself; both come before
            // the policies, so a domain that is refused links no new policy.
            bean.validateSubDomainArgs(bizDTO);
            bean.update(bizDTO);

            // The stored policies are read after the domain update, using the key of the converted
            // domain.
            SecurityDomainPoliciesDTO policiesForSecurityDomain = policyDispatcher.getPoliciesForSecurityDomain(bizDTO.getKey());
            PolicyTypeGuidPair[] pairs = PolicyTypeGuidPairHelper.convert(this.securityDomain.getPolicies());

            // When checkPolicyDelta reports no difference, no policy write is made and the command
            // ends after the domain update.
            if (PolicyTypeGuidPairHelper.checkPolicyDelta(policiesForSecurityDomain.getPolicies(),pairs)){
            	SecurityDomainPoliciesDTO dto = new SecurityDomainPoliciesDTO();
            	dto.setPolicies(pairs);
            	dto.setSdGuid(bizDTO.getKey());
            	// As in UpdateRealmCommand, the associations are set through the parent id, with
            	// the domain's own key carried inside the DTO.
            	policyDispatcher.setPoliciesForSecurityDomain(bizDTO.getParentId(), dto);
            }
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            throw new InsufficientPrivilegeException(e);
        } catch (com.rsa.common.ConcurrentUpdateException e) {
            throw new ConcurrentUpdateException(e);
        } catch (com.rsa.common.DataNotFoundException e) {
            throw new DataNotFoundException(e);
        } catch (GUID.UnknownGUIDTypeException e) {
            throw new com.rsa.command.exception.InvalidArgumentException(e.getMessage(), "INVALID_GUID");
        } catch (com.rsa.common.DuplicateDataException e) {
            throw new DuplicateDataException(e);
        } catch (com.rsa.common.InvalidArgumentException e) {
            throw new InvalidArgumentException(e);
        }
    }

	@Override
    protected boolean hasReturnResult() {
    	return false;
    }
    
    @Override
    protected boolean isReadyToCallExecute () {
        if (null == this.securityDomain) {
            return false;
        }

        if (null == this.securityDomain.getName()) {
            return false;
        }

        // A top-level domain may lack a parent GUID, but any other domain must have one; for
        // example a name set, a null parent and isTopLevel false gives false.
        if ((null == this.securityDomain.getParentGuid()) && !this.securityDomain.isTopLevel()) {
            return false;
        }
        return true;
    }

    public void reset () {
        this.securityDomain = null;
    }

    /**
     * A security domain whose properties are to be updated.
     * 
     * @ims.imscommand.field.desc=A security domain whose properties are to be updated.
     * @ims.imscommand.field.required.cli=true
     * 
     */
    public SecurityDomainDTO getSecurityDomain () {
        return this.securityDomain;
    }

    public void setSecurityDomain ( SecurityDomainDTO dto ) {
        this.securityDomain = dto;
    }
}
