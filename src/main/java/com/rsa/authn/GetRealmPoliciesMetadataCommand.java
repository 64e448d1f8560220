/*
 * Looks up the policy metadata of one realm, named by a GUID string, and keeps the result as an
 * array of DTOs. performExecute gets the dispatcher and converter beans by name, parses the realm
 * GUID, fetches a map from string keys to collections of PolicyMetadata, and converts that map
 * into the array. copyResult copies only that array from another command instance, while the realm
 * GUID stays as the caller set it.
 */
package com.rsa.authn;

import com.rsa.authn.data.PolicyMetadataMapDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.SecurityDomainPolicyAssociationDispatcher;
import com.rsa.ims.admin.data.PolicyMetadata;
import com.rsa.ims.authn.PolicyConverter;
import com.rsa.ims.components.ComponentUtils;

import java.util.Collection;
import java.util.Map;

public class GetRealmPoliciesMetadataCommand extends TargetableCommand {

    static final long serialVersionUID = 4212416608252136531L;
    /**
     * Execution is gated only on this being non-null; it is parsed inside performExecute, so a
     * malformed value shows up as an InvalidArgumentException at execution time, not in the
     * setter.
     */
    private String realmGuid;
    /**
     * Result array; stays null until performExecute, copyResult or setPolicies assigns it, and
     * reset clears it again.
     */
    private PolicyMetadataMapDTO[] dtos;

    public GetRealmPoliciesMetadataCommand() {
        super();
    }

    /**
     * The no-arg constructor leaves realmGuid null, so a command built that way needs setRealmGuid
     * before isReadyToCallExecute returns true.
     */
    public GetRealmPoliciesMetadataCommand(String realmGuid) {
        this.realmGuid = realmGuid;
    }
    
    /*
     * ****************************************
     *            Method Overrides
     * ****************************************
     */

    
    @Override
	protected byte getTxOption() {
    	return 0;
    }
    
    
    @Override
    protected byte getCmdCategory() {
        return (byte) 0x42;
    }

    /**
     * Executes this command synchronously.
     */
    @Override
    public void execute() throws InvalidArgumentException, CommandException,
            SystemException {
        	super.execute();
    }

    /**
     * Executes this command against the given target.
     */
    @Override
	public void execute(CommandTarget cmdTarget) throws InvalidArgumentException, CommandException, SystemException {
    	super.execute(cmdTarget);
    }
    
    @Override
    protected void performExecute() throws InvalidArgumentException, CommandException {
        SecurityDomainPolicyAssociationDispatcher policyManager =
            (SecurityDomainPolicyAssociationDispatcher) ComponentUtils.getBean("SecurityDomainPolicyAssociationDispatcher");
        PolicyConverter policyConverter = (PolicyConverter) ComponentUtils.getBean("PolicyConverter");

        Map<String, Collection<PolicyMetadata>> rtPolicies = null;

        // An unknown GUID type becomes a command-layer exception with the key INVALID_GUID, while
        // the common InvalidArgumentException is wrapped so that its own detail carries through.
        try {
            rtPolicies =
                policyManager.getPolicyMetadataForRealm(GUID.parse(realmGuid));
        } catch (GUID.UnknownGUIDTypeException e) {
            throw new InvalidArgumentException("Invalid GUID", "INVALID_GUID");
        } catch (com.rsa.common.InvalidArgumentException ex) {
       		throw new InvalidArgumentException(ex);
        }

        // Both catch branches throw, so conversion runs only after the lookup has returned.
        dtos = policyConverter.toPolicyMetadataMapDTOArray(rtPolicies);
    }


    @Override
    protected boolean isReadyToCallExecute() {
        // An empty string passes this check; only null blocks execution.
        if (realmGuid != null)
            return true;
        return false;
    }

    @Override
    protected void copyResult(TargetableCommand tc) {
        // The cast assumes tc is this same command class, and any other TargetableCommand throws
        // ClassCastException; only dtos is copied, so this instance's realmGuid is kept.
        GetRealmPoliciesMetadataCommand result =
            (GetRealmPoliciesMetadataCommand) tc;
        this.dtos = result.dtos;
    }

    public void reset() {
        // Clearing input and output together returns the command to the state of one built with
        // the no-arg constructor.
        realmGuid = null;
        dtos = null;
    }

    public PolicyMetadataMapDTO[] getPolicies() {
        return dtos;
    }

    public void setPolicies(PolicyMetadataMapDTO[] dtos) {
        this.dtos = dtos;
    }


    public void setRealmGuid(String newRealmGuid) {
        realmGuid = newRealmGuid;
    }

    public String getRealmGuid() {
        return realmGuid;
    }

}
