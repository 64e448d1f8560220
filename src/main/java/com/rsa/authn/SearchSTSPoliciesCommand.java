package com.rsa.authn;

import com.rsa.authn.data.STSPolicyDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.riat.authn.STSPolicyAdministration;
import com.rsa.riat.authn.STSPolicyConverter;
import com.rsa.riat.authn.policy.RuntimeSTSPolicy;

import java.util.Collection;

/**
 * Searches for sts policies of a realm based on a specified filter.
 * 
 */
public class SearchSTSPoliciesCommand extends TargetableCommand {

	/**
	 * Fixed serialization version; changing it breaks deserialization of commands already
	 * serialized with this class.
	 */
	private static final long serialVersionUID = -908903035751017032L;
	private Filter filter = null;
	private String realmGuid;
	private STSPolicyDTO[] stsPolicies;

	/**
	 * Default Constructor for SearchSTSPolicies Command class.
	 */
	public SearchSTSPoliciesCommand() {

	}

	/**
	 * Constructor for SearchSTSPoliciesCommand class which sets the GUID of the
	 * authentication realm to be interrogated along with the filter.
	 * 
	 * @param realmGuid
	 *            String; the GUID of the realm to which the
	 *            sts policies belong.
	 * @param filter
	 *            Filter; the filter to be used to search the sts policies
	 *            for particular object(s).
	 */
	public SearchSTSPoliciesCommand(String realmGuid, Filter filter) {
		this.realmGuid = realmGuid;
		this.filter = filter;
	}

	// transaction option code for the command framework
	protected byte getTxOption() {
		return 1;
	}

	// command category code for the command framework
	protected byte getCmdCategory() {
		return 66;
	}

	public void execute() throws CommandException, SystemException {
		super.execute();
	}

	/**
	 * See
	 * {@link com.rsa.command.TargetableCommand#execute(com.rsa.command.CommandTarget)}
	 * 
	 */
	public void execute(CommandTarget cmdTarget) throws CommandException,
			SystemException {
		super.execute(cmdTarget);
	}

	/**
	 * Searches the sts policies of the realm and stores them as DTOs.
	 * 
	 */
	protected void performExecute() throws CommandException {
		// Beans are looked up by name on every run, so these names must match the component
		// registration.
		STSPolicyAdministration stsPolicyAdministration = (STSPolicyAdministration) ComponentUtils
				.getBean("STSPolicyAdministration");

		STSPolicyConverter policyConverter = (STSPolicyConverter) ComponentUtils
				.getBean("STSPolicyConverter");
		Collection<RuntimeSTSPolicy> rtPolicies = null;

		try {
			// An unrecognised GUID type from parse2 is reported as an INVALID_GUID argument error
			// without its cause.
			rtPolicies = stsPolicyAdministration.search(GUID.parse2(realmGuid),
					filter);
		} catch (DataNotFoundException dfe) {
			// Common exceptions are rewrapped as command-layer exceptions so callers only handle
			// those.
			throw new com.rsa.command.exception.DataNotFoundException(dfe);
		} catch (GUID.UnknownGUIDTypeException e) {
			throw new InvalidArgumentException("Invalid GUID", "INVALID_GUID");
		} catch (InsufficientPrivilegeException e) {
			throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
		} catch (com.rsa.common.InvalidArgumentException e) {
			throw new InvalidArgumentException(e);
		}

		// Reached only when the search succeeds, so a failed search leaves the earlier result in
		// place.
		stsPolicies = policyConverter.toSTSPolicyDtoArray(rtPolicies);
	}

	protected boolean isReadyToCallExecute() {
		// Both inputs are required; a null filter keeps the command from running rather than
		// matching everything.
		return (this.realmGuid != null && this.filter != null);
	}

	protected void copyResult(TargetableCommand tc) {
		// Only the result array is taken from the executed instance; the inputs here are untouched
		// and the reference is shared.
		SearchSTSPoliciesCommand result = (SearchSTSPoliciesCommand) tc;
		this.stsPolicies = result.stsPolicies;
	}

	/**
	 * Clears the inputs as well as the result, so the command needs a realm and a filter again
	 * before it is ready.
	 */
	public void reset() {
		this.realmGuid = null;
		this.filter = null;
		this.stsPolicies = null;
	}

	/**
	 * 
	 * @return an array of STSPolicyDTO which represents all of the sts policies
	 *         (and their metadata) found based on the search filter and the
	 *         search realm.
	 */
	public STSPolicyDTO[] getPolicies() {
		return stsPolicies;
	}

	/**
	 * Setter method for the array of sts policies to be returned.
	 * 
	 * @param policies
	 *            STSPolicyDTO[]; array of sts policies found matching the
	 *            search criteria.
	 */
	public void setPolicies(STSPolicyDTO[] policies) {
		stsPolicies = policies;
	}

	/**
	 * Accessor method for the GUID of the realm to be interrogated.
	 * 
	 * @return String; the GUID of the authentication realm whose sts policies
	 *         are to be retrieved, null if not yet set.
	 */
	public String getRealmGuid() {
		return realmGuid;
	}

	/**
	 * Accessor method for the GUID of the authentication realm whose sts
	 * policies are to be retrieved.
	 * 
	 * @param newRealmGuid
	 *            String; the GUID of the realm whose sts policies are to be
	 *            searched.
	 */
	public void setRealmGuid(String newRealmGuid) {
		this.realmGuid = newRealmGuid;
	}

	/**
	 * Accessor method for the Filter used during the search.
	 * 
	 * @return Filter; the com.rsa.common.search.Filter to use to narrow the
	 *         search, null if not yet set.
	 * @see com.rsa.common.search.Filter
	 */
	public Filter getFilter() {
		return filter;
	}

	/**
	 * Accessor method for the Filter used during the search.
	 * 
	 * @param filter
	 *            Filter; the com.rsa.common.search.Filter to use to narrow the
	 *            search.
	 * @see com.rsa.common.search.Filter
	 */
	public void setFilter(Filter filter) {
		this.filter = filter;
	}
}
