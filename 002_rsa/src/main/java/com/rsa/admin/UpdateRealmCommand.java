/*
 * Applies a RealmModificationDTO to a top-level security domain: it converts the DTO's domain to
 * the business form, validates it, replaces the domain's policy associations when they differ from
 * the stored ones, checks the identity sources to unlink and to link, and then issues one update
 * that passes the domain together with both lists. Unlinking requires a non-anonymous caller and
 * refuses any identity source the caller's own principal belongs to. Back-end exceptions and GUID
 * parse failures are rethrown as command-layer exceptions of the same kind. isReadyToCallExecute
 * defers to the DTO's own isPopulated.
 */
package com.rsa.admin;

import com.rsa.admin.data.RealmModificationDTO;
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
import com.rsa.common.NameValuePair;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.GroupAdministration;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.admin.SecurityDomain;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.admin.SecurityDomainPolicyAssociationDispatcher;
import com.rsa.ims.admin.data.PolicyTypeGuidPair;
import com.rsa.ims.admin.data.PolicyTypeGuidPairHelper;
import com.rsa.ims.admin.data.SecurityDomainPoliciesDTO;
import com.rsa.ims.common.validation.CompositeValidator;
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.security.RSAPrincipal;
import com.rsa.security.SecurityContext;

/**
 * 
 * @ims.imscommand.command.desc=This command will update a Top Level Domain (TLD) when some values from it have changed. <br/>
 * 						All changes regarding a TLD will be persisted.
 * 
 */

public class UpdateRealmCommand extends TargetableCommand {

    private RealmModificationDTO realmModification = null;

    private static final long serialVersionUID = 814422485630224500L;

    public UpdateRealmCommand(){
    	super();
    }

    @Override
    public void execute () throws InsufficientPrivilegeException, DataNotFoundException, ConcurrentUpdateException,
            InvalidArgumentException, DuplicateDataException, CommandException, SystemException {
		super.execute();
    }

	@Override
    public void execute ( CommandTarget commandTarget ) throws InsufficientPrivilegeException, DataNotFoundException, ConcurrentUpdateException,
            InvalidArgumentException, DuplicateDataException, CommandException, SystemException {
		super.execute(commandTarget);
    }


	@Override
    protected void performExecute () throws InsufficientPrivilegeException, DataNotFoundException,
            ConcurrentUpdateException, InvalidArgumentException, DuplicateDataException {
        try {
            SecurityDomainAdministration bean = (SecurityDomainAdministration)ComponentUtils
                    .getBean("SecurityDomainAdministration");

            PrincipalAdministration principalBean = (PrincipalAdministration)ComponentUtils
                .getBean("PrincipalAdministration");

            GroupAdministration groupBean = (GroupAdministration)ComponentUtils
                .getBean("GroupAdministration");

            SecurityDomainPolicyAssociationDispatcher policyDispatcher = (SecurityDomainPolicyAssociationDispatcher)ComponentUtils
                    .getBean("SecurityDomainPolicyAssociationDispatcher");

            // The same top-level domain DTO is used twice: converted to bizDTO for the
            // administration calls, and kept as is for its policy list.
            SecurityDomain bizDTO = SecurityDomainConverter.getBizDTO(this.realmModification
                    .getTopLevelDomain());

            SecurityDomainDTO topLevelDomain = this.realmModification.getTopLevelDomain();
            GUID key = bizDTO.getKey();

            // Validation runs before any write in this method, so invalid domain arguments stop
            // the command before policies or identity sources are touched.
            bean.validateTopLevelDomainArgs(bizDTO);

            SecurityDomainPoliciesDTO policiesForSecurityDomain = policyDispatcher
                    .getPoliciesForSecurityDomain(key);

            PolicyTypeGuidPair[] pairs = PolicyTypeGuidPairHelper.convert(topLevelDomain
                    .getPolicies());

            // Policies are written only when checkPolicyDelta reports a difference between the
            // stored and requested sets; the write goes through the parent id and carries the
            // domain key in the DTO. This step runs before the identity source checks below.
            if (PolicyTypeGuidPairHelper.checkPolicyDelta(
            			policiesForSecurityDomain.getPolicies(),
            		    pairs)){
            	SecurityDomainPoliciesDTO dto = new SecurityDomainPoliciesDTO();
            	dto.setPolicies(pairs);
            	dto.setSdGuid(key);
            	policyDispatcher.setPoliciesForSecurityDomain(bizDTO.getParentId(), dto);
            }

            // Stays null when nothing is to be unlinked, and is then passed to the final update as
            // null.
            GUID[] unlinkGuids = null;

            int identSrcUnlinkCount = SecurityDomainConverter.identSrcUnlinkCount(this.realmModification);

            if ( identSrcUnlinkCount > 0 ) {
                // The array is sized by the converter's count, and the loop reads exactly that
                // many entries from whichever input list is used.
                unlinkGuids = new GUID[identSrcUnlinkCount];

                // get the principal for the context
                RSAPrincipal principal = (RSAPrincipal)SecurityContext.getCurrentPrincipal();
                Principal pr = null;

                // anonymous users can't unlink
                if ( (principal == null) || (SecurityContext.isAnonymous( principal )) ) {
                    // Thrown as the back-end exception type so that the outer catch converts it
                    // into the command-layer InsufficientPrivilegeException.
                    throw new com.rsa.common.InsufficientPrivilegeException(
                            "Insufficient privileges", "INSUFFICIENT_PRIVILEGE");
                }

                // find out the user that we're really dealing with
                pr = principalBean.trustedLookup(principal.getGuid());

                NameValuePair[] unlinkIdentitySrc = this.realmModification.getUnlinkIdentitySrc();
                String[] unlinkIdentitySources = this.realmModification.getUnlinkIdentitySources();

                for ( int i = 0; i < identSrcUnlinkCount; i++ ) {

                	// The string array takes precedence; the NameValuePair array is read only when
                	// the string array is null or empty. For example, with two strings and one
                	// pair given, both GUIDs come from the strings.
                	if (unlinkIdentitySources == null || unlinkIdentitySources.length == 0 ) {
                		unlinkGuids[i] = SecurityDomainConverter.extractIdentSrcGuidNameValuePair(unlinkIdentitySrc[i]);
                	}
                	else
                	{
                		unlinkGuids[i] = SecurityDomainConverter.extractIdentSrcGuid(unlinkIdentitySources[i]);
                	}

                    // does the current principal belong to the
                    // identity source we're trying to unlink?
                    if ( (unlinkGuids[i]).equals(pr.getIdentitySource()) ) {
                        // Any single match stops the command, with the
                        // INSUFFICIENT_PRIVILEGE_REALM_UPDATE code, before the unlink list is
                        // validated.
                        throw new com.rsa.common.InsufficientPrivilegeException(
                                "Cannot unlink an identity source that you belong to",
                                "INSUFFICIENT_PRIVILEGE_REALM_UPDATE");
                    }
                }
                // The unlink list is validated as a whole only after every entry has passed the
                // self-membership check.
                bean.validateIdentitySourceUnlink(unlinkGuids);
            }

            // extract guids from the linkIdentitySrcGuids
            GUID[] linkGuids = GUID.toGuidArray(this.realmModification.getLinkIdentitySrc());

            // A null linkGuids skips this check and is passed to the update as null; a null
            // element anywhere in the array rejects the whole request.
            if ( null != linkGuids ) {
                for ( int i = 0; i < linkGuids.length; i++ ) {
                    if ( null == linkGuids[i] ) {
                        throw new com.rsa.command.exception.InvalidArgumentException(
                                "Empty, null or invalid identity source guid value.",
                                "SECURITY_DOMAIN_IDENTSRC_INVALID_GUID");
                    }
                }
            }

            // update the security domain and add/unlink any identity sources
            bean.updateTopLevelSecurityDomain(bizDTO, unlinkGuids, linkGuids);
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            throw new InsufficientPrivilegeException(e);
        } catch (com.rsa.common.ConcurrentUpdateException e) {
            throw new ConcurrentUpdateException(e);
        } catch (com.rsa.common.DataNotFoundException e) {
            throw new DataNotFoundException(e);
        } catch (com.rsa.common.InvalidArgumentException e) {
            throw new InvalidArgumentException(e);
        } catch (com.rsa.common.DuplicateDataException e) {
            throw new DuplicateDataException(e);
        } catch (GUID.UnknownGUIDTypeException e) {
            // GUID parse failures keep their message but are reported with the INVALID_GUID code.
            throw new com.rsa.command.exception.InvalidArgumentException(e.getMessage(),
                    "INVALID_GUID");
        }
    }

	@Override
    protected boolean hasReturnResult() {
    	return false;
    }

    @Override
    protected boolean isReadyToCallExecute () {

        // A missing DTO means not ready; otherwise readiness is whatever the DTO's isPopulated
        // reports.
        if ( null == this.realmModification ) {
            return false;
        } else {
            return this.realmModification.isPopulated();
        }
    }

    public void reset () {
        this.realmModification = null;
    }

    /**
     * realm being updated
     * 
     * @ims.imscommand.field.desc=A realm to be updated
     * @ims.imscommand.field.required.cli=true
     * 
     */

	@NullValidator
	@CompositeValidator( excludeFields = { "" } )
    public RealmModificationDTO getRealmModification () {
        return this.realmModification;
    }

    public void setRealmModification ( RealmModificationDTO realmModification ) {
        this.reset();

        this.realmModification = realmModification;
    }
}
