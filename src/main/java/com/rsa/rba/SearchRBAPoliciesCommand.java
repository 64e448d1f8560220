package com.rsa.rba;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.common.license.RequireLicense;
import com.rsa.common.search.Filter;
import com.rsa.ims.common.validation.GUIDValidator;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.rba.RBAPolicyAdministration;
import com.rsa.ims.rba.RBAPolicyConverter;
import com.rsa.ims.rba.RuntimeRBAPolicy;
import com.rsa.rba.data.RBAPolicyDTO;

import java.util.Collection;

/**
 * The command to search RBA policy objects based on a <code>Filter</code>.
 */
@RequireLicense(featureId = "rbaoda", description = "RBA/ODA")
public class SearchRBAPoliciesCommand extends TargetableCommand {

	/**
	 * @see java.io.Serializable
	 */
	private static final long serialVersionUID = 5374229334969650615L;
	
	/**
	 * Result of the search; null until execution or copyResult runs, and cleared by reset.
	 */
	private RBAPolicyDTO[] policies;
	private Filter filter = null;
	private String realmGuid;
	
	/**
	 * Construct an empty command.
	 */
	public SearchRBAPoliciesCommand() {}
	
	/**
	 * Construct an command with parameters needed.
	 * 
	 */
	public SearchRBAPoliciesCommand(String realmGuid, Filter filter) {
		this.realmGuid = realmGuid;
		this.filter =filter;
	}
	
	/**
	 * @see com.rsa.command.AbstractCommand#getTxOption()
	 */
	@Override
	protected byte getTxOption() {
		return 1;
	}

	/**
	 * @see com.rsa.command.AbstractCommand#getCmdCategory()
	 */
	@Override
	protected byte getCmdCategory() {
		// Command category code returned to the command framework.
		return 66;
	}
	
	/**
	 * Execute this command with no target.
	 */
	@Override
	public void execute() throws CommandException, SystemException {
		super.execute();
	}
	
	/**
	 * Execute this command against the given target.
	 */
	@Override
	public void execute(CommandTarget cmdTarget) throws CommandException, SystemException {
		super.execute(cmdTarget);
	}
	

	/*
	 * Perform the actual execution (non-Javadoc)
	 * 
	 * @see com.rsa.command.Command#performExecute()
	 */
	@Override
	protected void performExecute() throws CommandException,
			DataNotFoundException, InsufficientPrivilegeException,
			InvalidArgumentException {
		// Both components are looked up from the bean registry on every execution rather than held
		// in fields.
		RBAPolicyAdministration rbaPolicyAdmin = (RBAPolicyAdministration)ComponentUtils.getBean("RBAPolicyAdministration");
		RBAPolicyConverter policyConverter = (RBAPolicyConverter)ComponentUtils.getBean("RBAPolicyConverter");
		Collection<RuntimeRBAPolicy> rtPolicies = null;
		
		try{
			// The realm GUID string is parsed here, so a malformed value surfaces as INVALID_GUID
			// instead of being caught earlier.
			rtPolicies = rbaPolicyAdmin.search(GUID.parse2(realmGuid), filter);
		} catch (GUID.UnknownGUIDTypeException e) {
			// The original parse message is dropped and replaced with a fixed message.
			throw new InvalidArgumentException("Invalid GUID", "INVALID_GUID");
		} catch (com.rsa.common.DataNotFoundException dfe) {
			throw new DataNotFoundException(dfe);
		} catch (com.rsa.common.InsufficientPrivilegeException e1) {
			throw new InsufficientPrivilegeException(e1);
		} catch (com.rsa.common.InvalidArgumentException e) {
			throw new InvalidArgumentException(e);
		}
		// Runs only when the search succeeded; every catch above rethrows.
		policies = policyConverter.toRBAPolicyDtoArray(rtPolicies);
	}
	
	/**
	 * Validate the realm GUID and the filter
	 * 
	 * @see com.rsa.command.AbstractCommand#isReadyToCallExecute()
	 */
	@Override
	protected boolean isReadyToCallExecute() {		
		// Both the realm GUID and the filter are required; a null filter is not treated as
		// match-all.
		if(realmGuid != null && filter != null)
			return true;
		else
			return false;
	}		
	
	/**
	 * Copy the result into this command.
	 * 
	 * @see com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand)
	 */
	@Override
	protected void copyResult(TargetableCommand tc) {
		// The cast assumes tc is a SearchRBAPoliciesCommand; any other type throws
		// ClassCastException.
		SearchRBAPoliciesCommand result = (SearchRBAPoliciesCommand)tc;
		// The array reference is shared with the other command, not copied.
		policies = result.policies;
	}
	
    /**
     * Clear the realm GUID, the filter constraining the search and the
     * policies found.
     * 
     * @see com.rsa.command.AbstractCommand#reset()
     */
	@Override
	public void reset() {
		// All three fields are cleared, so the command must be configured again before reuse.
		realmGuid = null;	
		filter = null;	
		policies = null;
		
	}

	/**
	 * Accessor for the RBA policies returned from this command
	 * 
	 * @return the RBA policies returned from this command
	 */
	public RBAPolicyDTO[] getPolicies() {
		return policies;
	}

	/**
	 * Mutator for the RBA policies returned from this command
	 * This setter is not annotated as this operation is performed as the
	 * result of the execution of this command
	 * 
	 * @param newPolicies the RBA policies returned from this command
	 */
	public void setPolicies(RBAPolicyDTO[] newPolicies) {
		this.policies = newPolicies;
	}

	/**
	 * Accessor for the realmGuid used in this command
	 * 
	 * @return the realmGuid used in this command
	 */
	public String getRealmGuid() {
		return realmGuid;
	}

	/**
	 * Mutator for the realm GUID parameter required for this command
	 * This setter is annotated as this operation is an input to the
	 * execution of this command
	 * 
	 * @see GUIDValidator
	 * 
	 * @param newRealmGuid the realm GUID required for the execution of this command
	 */
	@GUIDValidator
	public void setRealmGuid(String newRealmGuid) {
		this.realmGuid = newRealmGuid;
	}

	/**
	 * Accessor for the filter used in this command
	 * 
	 * @return the filter used in this command
	 */
	public Filter getFilter() {
		return filter;
	}

	/**
	 * Mutator for the filter parameter required for this command
	 * This setter is not annotated
	 * 
	 * @param filter the filter required for the execution of this command
	 */
	public void setFilter(Filter filter) {
		this.filter = filter;
	}
}
