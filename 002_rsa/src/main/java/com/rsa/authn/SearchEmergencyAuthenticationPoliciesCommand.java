package com.rsa.authn;

import com.rsa.authn.data.EmergencyAuthenticationPolicyDTO;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.authn.EmergencyAuthenticationPolicyAdministration;
import com.rsa.ims.authn.PolicyConverter;
import com.rsa.ims.common.validation.GUIDValidator;
import com.rsa.ims.components.ComponentUtils;

import java.util.Collection;

/**
 * Command to perform a search for emergency authentication policies.
 */
public class SearchEmergencyAuthenticationPoliciesCommand extends TargetableCommand {
	/**
	 * UID.
	 */
	@SuppressWarnings("unused")
	static final long serialVersionUID = -3914217995694167762L;

	/*
	 * Search filter attributes
	 */
	/**
	 * The name of the policy.
	 * @deprecated
	 */
	@Deprecated
	public static final String NAME = "NAME";

	/**
	 * The principal who last updated the policy.
	 * @deprecated
	 */
	@Deprecated
	public static final String LAST_UPDATED_BY = "LAST_UPDATED_BY";

	/**
	 * The last update timestamp for the policy.
	 * @deprecated
	 */
	@Deprecated
	public static final String LAST_UPDATED_ON = "LAST_UPDATED_ON";

	/**
	 * Emergency authentication policies that match the filter criteria.
	 */
	private EmergencyAuthenticationPolicyDTO[] policies;

	/**
	 * Filter specification used to select
	 * EmergencyAuthenticationPolicies.
	 */
	private Filter filter = null;

	/**
	 * Realm GUID.
	 */
	private String realmGuid;

	/**
	 * Default constructor.
	 */
	public SearchEmergencyAuthenticationPoliciesCommand() {
		super();
	}

	/**
	 * Construct the command with the indicated realm and filter.
	 *
	 * @param realmGuid
	 *            the realm Guid.
	 * @param filter
	 *            the filter criteria.
	 */
	public SearchEmergencyAuthenticationPoliciesCommand(final String realmGuid, final Filter filter) {
		super();
		this.realmGuid = realmGuid;
		this.filter = filter;
	}

	/**
	 * Returns the command category.
	 *
	 * @return byte - the command category.
	 */
	@Override
    protected byte getCmdCategory() {
		return 66;
	}

	/**
	 * Returns the transaction option for this command.
	 *
	 * @return byte - the transaction option for this command.
	 */
	@Override
    protected byte getTxOption() {
		return 0;
	}

	/**
	 * Gets the filter for this command.
	 *
	 * @return Filter the filter for this command.
	 */
	public Filter getFilter() {
		return filter;
	}

	/**
	 * Sets the filter for this command.
	 *
	 * @param filter
	 *            the filter for the policies to return.
	 */
	public void setFilter(final Filter filter) {
		this.filter = filter;
	}

	/**
	 * Returns the realm id.
	 *
	 * @return String the realm Id.
	 */
	@GUIDValidator
	public String getRealmGuid() {
		return realmGuid;
	}

	/**
	 * Sets the realm id.
	 *
	 * @param realmGuid
	 *            the realm id.
	 */
	public void setRealmGuid(final String realmGuid) {
		this.realmGuid = realmGuid;
	}

	/** {@inheritDoc} */
	@Override
    public void execute() throws InvalidArgumentException, InsufficientPrivilegeException, CommandException, SystemException {
		super.execute();
	}

	/** {@inheritDoc} */
	@Override
    protected void performExecute() throws CommandException, SystemException {

		// Get the bean that will perform the query.
        final EmergencyAuthenticationPolicyAdministration policyAdmin = (EmergencyAuthenticationPolicyAdministration) ComponentUtils
        	.getBean("EmergencyAuthenticationPolicyAdministration");

		// Now call the method to perform the search
        Collection searchResult = null;

		try {
			// The realm GUID is parsed inside the try so a bad string becomes
			// InvalidArgumentException with key INVALID_GUID; the filter is passed through as
			// given.
			searchResult = policyAdmin.search(GUID.parse(realmGuid), filter);
		} catch (GUID.UnknownGUIDTypeException e) {
			throw new InvalidArgumentException("Invalid GUID", "INVALID_GUID");
		} catch (com.rsa.common.InsufficientPrivilegeException e) {
			// There is no not-found case here; only privilege and argument errors from the bean
			// are rewrapped into command types.
			throw new InsufficientPrivilegeException(e);
		} catch (com.rsa.common.InvalidArgumentException e) {
			throw new InvalidArgumentException(e);
		}

		// Return result
		policies = PolicyConverter.toEmergencyAuthenticationPolicyDtoArray(searchResult);
	}

	/**
	 * Resets the command state.
	 */
    public void reset() {
		// Clears realm, filter and results together so no earlier search criteria leak into the
		// next run.
		realmGuid = null;
		filter = null;
		policies = null;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand)
	 */
	@Override
    protected void copyResult(final TargetableCommand targetCommand) {
		final SearchEmergencyAuthenticationPoliciesCommand c = (SearchEmergencyAuthenticationPoliciesCommand) targetCommand;
		// Only the result array is copied back; the realm and filter on this instance stay as set.
		policies = c.policies;
	}

	/**
	 * @param policies the policies to set
	 */
	public void setPolicies(EmergencyAuthenticationPolicyDTO[] policies) {
		this.policies = policies;
	}

	/**
	 * @return the policies
	 */
	public EmergencyAuthenticationPolicyDTO[] getPolicies() {
		return this.policies;
	}
}
