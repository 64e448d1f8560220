package com.rsa.ucm.admin;

import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.search.Filter;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ucm.admin.data.RBANotificationPolicyDTO;
import com.rsa.ucm.admin.policy.PolicyConverter;
import com.rsa.ucm.internal.admin.RBANotificationPolicyAdministration;
import com.rsa.ucm.internal.admin.data.RBANotificationPolicy;

/**
 * Command that will search for existing RBA Notification policies in a
 * security domain.
 */
public class SearchRBANotificationPolicyCommand extends TargetableCommand {

	private static final long serialVersionUID = 8614161994397936058L;
	private String securityDomainGuid;
	protected RBANotificationPolicyDTO[] policyDTOs;
	/**
	 * Starts as the empty filter rather than null so a default-constructed command passes
	 * isReadyToCallExecute.
	 */
	private Filter filter = Filter.empty();
	/**
	 * Defaults to 0; negative values make the command not ready to run.
	 */
	private int limit;

	/**
	 * Empty constructor
	 */
	public SearchRBANotificationPolicyCommand() {
	}

	/**
	 * Constructor that initializes the class with a filter and a limit
	 * 
	 * @param aFilter
	 *            filter to use during search
	 * @param aLimit
	 *            limit of max number of Policies to return
	 */
	public SearchRBANotificationPolicyCommand(Filter aFilter, int aLimit) {
		super();
		// A null filter passed here makes the command not ready to execute.
		setFilter(aFilter);
		setLimit(aLimit);
	}

	/**
	 * Constructor that initializes the class with input GUID
	 * 
	 * @param guid
	 *            securitydomain GUID
	 * @param aFilter
	 *            filter to use during search
	 * @param aLimit
	 *            limit of max number of Policies to return
	 */
	public SearchRBANotificationPolicyCommand(String guid, Filter aFilter,
			int aLimit) {
		super();
		setSecurityDomainGuid(guid);
		setFilter(aFilter);
		setLimit(aLimit);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.rsa.command.AbstractCommand#getCmdCategory()
	 */
	@Override
	protected byte getCmdCategory() {
		return 66;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.rsa.command.AbstractCommand#isReadyToCallExecute()
	 */
	@Override
	protected boolean isReadyToCallExecute() {
		// Requires a non-null filter and a non-negative limit; the security domain guid is not
		// checked here and only fails at parse time.
		if (filter != null && limit >= 0) {
			return true;
		} else {
			return false;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.rsa.command.AbstractCommand#performExecute()
	 */
	@Override
	protected void performExecute() throws InsufficientPrivilegeException,
			DataNotFoundException, InvalidArgumentException {
		Executive.execute(this);
	}

	@Override
	protected void copyResult(TargetableCommand tc) {
		SearchRBANotificationPolicyCommand result = (SearchRBANotificationPolicyCommand) tc;
		this.policyDTOs = result.policyDTOs;
	}

	@Override
	public void reset() {
		// Restores the same defaults as a freshly constructed command: empty filter, zero limit,
		// no domain and no result.
		this.filter = Filter.empty();
		this.limit = 0;
		this.policyDTOs = null;
		this.securityDomainGuid = null;
	}

	/**
	 * Sets the security domain GUID
	 * @param aSecurityDomainGuid the GUID
	 */
	public void setSecurityDomainGuid(String aSecurityDomainGuid) {
		this.securityDomainGuid = aSecurityDomainGuid;
	}

	/**
	 * Returns the security domain GUID
	 * @return the security domain GUID
	 */
	public String getSecurityDomainGuid() {
		return securityDomainGuid;
	}

	/**
	 * Sets the filter
	 * @param aFilter the filter
	 */
	public void setFilter(Filter aFilter) {
		this.filter = aFilter;
	}

	/**
	 * Returns the filter
	 * @return the filter
	 */
	public Filter getFilter() {
		return filter;
	}

	/**
	 * Sets the limit
	 * @param aLimit the limit
	 */
	public void setLimit(int aLimit) {
		this.limit = aLimit;
	}

	/**
	 * Returns the limit
	 * @return the limit
	 */
	public int getLimit() {
		return limit;
	}

	/**
	 * Inner executive class
	 */
	private static final class Executive {

		/**
		 * Executes the supplied command, after which command's output values will have been set.
		 * @param cmd input command
		 * @throws InsufficientPrivilegeException 
		 * @throws DataNotFoundException
		 * @throws InvalidArgumentException
		 */
		public static void execute(SearchRBANotificationPolicyCommand cmd)
				throws InsufficientPrivilegeException,
				DataNotFoundException, InvalidArgumentException {
			RBANotificationPolicyAdministration policyAdmin = (RBANotificationPolicyAdministration) ComponentUtils
					.getBean("RBANotificationPolicyAdministration");
			RBANotificationPolicy[] policies = null;
			try {
				// A null or unrecognised domain guid is expected to surface as
				// UnknownGUIDTypeException, reported with the BAD_GUID key.
				GUID guid = GUID.parse(cmd.getSecurityDomainGuid());
				policies = policyAdmin.search(guid, cmd.getFilter(),
						cmd.getLimit());
				// If the search returns null, policyDTOs is left unchanged; an empty array yields
				// an empty DTO array.
				if (policies != null) {
					// The result array has the same length and order as the search result, e.g. 3
					// policies give 3 DTOs at indexes 0 to 2.
					cmd.policyDTOs = new RBANotificationPolicyDTO[policies.length];
					for (int index = 0; index < policies.length; index++) {
						cmd.policyDTOs[index] = PolicyConverter
								.convertBizToCmdObject(policies[index]);
					}
				}
			} catch (com.rsa.common.InsufficientPrivilegeException privException) {
				throw new InsufficientPrivilegeException(privException);
			} catch (com.rsa.common.DataNotFoundException dataNFException) {
				throw new DataNotFoundException(dataNFException);
			} catch (com.rsa.common.InvalidArgumentException argException) {
				// The message key of the underlying argument exception is carried over so the
				// caller sees the original reason.
				throw new InvalidArgumentException(
						argException.getMessage(), argException.getMessageKey(), null);
			} catch (GUID.UnknownGUIDTypeException unknownGUID) {
				throw new InvalidArgumentException(unknownGUID.getMessage(),
						"UCM_WORKFLOW_POLICYMGT_BAD_GUID", null);
			}
		}
	}
	
	/**
	 * Returns the policy DTOs 
	 * @return the policy DTOs
	 */
	public RBANotificationPolicyDTO[] getPolicyDTOs()
	{
		return policyDTOs;
	}

	/**
	 * Sets the policy DTOs
	 * @param policyDTOs the policy DTOs
	 */
	public void setPolicyDTOs(RBANotificationPolicyDTO[] policyDTOs)
	{
		this.policyDTOs = policyDTOs;
	}
}
