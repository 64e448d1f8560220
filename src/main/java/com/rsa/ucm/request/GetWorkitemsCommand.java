/*
 * Searches workflow requests for a security domain using basic, extended and status filters plus a
 * result limit, and stores the converted DTOs on the command. isReadyToCallExecute reports
 * readiness only for a non-null domain and a positive limit. performExecute hands off to
 * Executive, which checks the domain string and status filter before calling
 * RequestHandler.getUCMRequests. copyResult copies the result array back, and reset restores every
 * filter to Filter.empty() and the limit to 0, leaving the command not ready.
 */
package com.rsa.ucm.request;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.license.LicenseException;
import com.rsa.ucm.common.UCMLicenseException;
import com.rsa.ucm.internal.request.RequestHandler;
import com.rsa.ucm.request.data.UCMRequestDTO;
import com.rsa.ucm.ssointegration.data.UCMRequest;

/**
 * This command searches the workitems of a security domain
 */

public final class GetWorkitemsCommand extends TargetableCommand {

	/**
	 * Default Serial version ID.
	 */
	private static final long serialVersionUID = -8006407851648376255L;

	/**
	 * Output array of converted search results; it stays null until a search completes.
	 */
	private UCMRequestDTO[] ucmRequest;
	/**
	 * The filters start as Filter.empty(), so they are non-null unless a setter is given null.
	 */
	private Filter basicFilter = Filter.empty();
	private Filter extendedFilter = Filter.empty();
	private String identitySourceID;
	private String securityDomainID;
	/**
	 * Starts empty, and execute rejects an empty status filter, so setStatusFilter must be called
	 * before every search.
	 */
	private Filter statusFilter = Filter.empty();
	/**
	 * Starts at 0, which keeps isReadyToCallExecute false until setLimit gives a positive value.
	 */
	private int limit = 0;

	@Override
	protected void performExecute() throws CommandException, SystemException {
		Executive.execute(this);
	}

	/**
	 * The class used to execute the command method.
	 */
	private static final class Executive {
		/**
		 * Constructor
		 */
		protected Executive() {
		}

		/**
		 * Searches the workitems
		 * 
		 * @param cmd
		 *            <code>GetWorkitemsCommand</code>
		 * @throws CommandException
		 * @throws SystemException
		 */
		public static void execute(GetWorkitemsCommand cmd) throws CommandException, SystemException {
			try {
				// Rejects null, blank or whitespace-only values, and also the literal text "null".
				if (null == cmd.securityDomainID || cmd.securityDomainID.toString().trim().equals("") || cmd.securityDomainID.equals("null")) {
					throw new InvalidArgumentException("Security Domain GUID is required for searching request", "SEARCH_MISSING_SECURITY_DOMAIN");
				}
				// checkEmpty being true for the status filter stops the search with
				// SEARCH_FILTER_REQUIRED.
				if (cmd.statusFilter.checkEmpty()) {
					throw new InvalidArgumentException("Filter criteria has to be set for searching either active or inactive requests", "SEARCH_FILTER_REQUIRED");
				}

				RequestHandler requestHandler = (RequestHandler) ComponentUtils.getBean("RequestHandler");
				// identitySourceID may be null and is passed as is; the limit and the final true
				// argument also go to the handler unchanged.
				UCMRequest[] searchUCMRequests = requestHandler.getUCMRequests(cmd.basicFilter, cmd.extendedFilter, cmd.identitySourceID, cmd.securityDomainID,
						cmd.statusFilter, cmd.limit, true);

				// The converted array replaces any earlier result on this command.
				cmd.ucmRequest = RequestManagementConverter.convert(searchUCMRequests);
			} catch (final com.rsa.common.InvalidArgumentException iae) {
				// The library InvalidArgumentException is written fully qualified because the
				// imported simple name refers to the command-layer type.
				throw new InvalidArgumentException(iae);
			} catch (final InsufficientPrivilegeException ipe) {
				throw new com.rsa.command.exception.InsufficientPrivilegeException(ipe);
			} catch (final com.rsa.ucm.common.ProcessingFailedException e) {
				throw new ProcessingFailedException(e);
			} catch (final LicenseException le) {
				throw new UCMLicenseException(le);
			} catch (final DataNotFoundException e) {
				throw new com.rsa.command.exception.DataNotFoundException(e);
			} catch (final GUID.UnknownGUIDTypeException e) {
				// A malformed GUID is reported as INVALID_GUID, and the original exception is
				// dropped.
				throw new InvalidArgumentException("Invalid GUID", "INVALID_GUID");
			} catch (final ConcurrentUpdateException e) {
				throw new com.rsa.command.exception.ConcurrentUpdateException(e);
			}
		}
	}

	/**
	 * Copies the result of the executed command.
	 * 
	 * @param tc
	 *            the TargetableCommand corresponding to GetWorkitemsCommand
	 */
	@Override
	protected void copyResult(TargetableCommand tc) {
		// The cast requires tc to be a GetWorkitemsCommand; only the result array is copied.
		GetWorkitemsCommand result = (GetWorkitemsCommand) tc;
		this.ucmRequest = result.getUcmRequest();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.rsa.command.TargetableCommand#reset()
	 */
	@Override
	public void reset() {
		// Restores the same defaults the field initialisers give, so a reset command fails
		// isReadyToCallExecute until the domain and limit are set again.
		this.ucmRequest = null;
		this.basicFilter = Filter.empty();
		this.extendedFilter = Filter.empty();
		this.identitySourceID = null;
		this.securityDomainID = null;
		this.statusFilter = Filter.empty();
		this.limit = 0;
	}

	/**
	 * @return the ucmRequest
	 */
	public UCMRequestDTO[] getUcmRequest() {
		return ucmRequest;
	}

	/**
	 * @param ucmRequest
	 *            the ucmRequest to set
	 */
	public void setUcmRequest(UCMRequestDTO[] ucmRequest) {
		this.ucmRequest = ucmRequest;
	}

	public Filter getBasicFilter() {
		return basicFilter;
	}

	public void setBasicFilter(Filter basicFilter) {
		this.basicFilter = basicFilter;
	}

	public Filter getExtendedFilter() {
		return extendedFilter;
	}

	public void setExtendedFilter(Filter extendedFilter) {
		this.extendedFilter = extendedFilter;
	}

	public void setIdentitySourceID(String identitySourceID) {
		this.identitySourceID = identitySourceID;
	}

	public void setSecurityDomainID(String securityDomainID) {
		this.securityDomainID = securityDomainID;
	}

	public void setStatusFilter(Filter statusFilter) {
		this.statusFilter = statusFilter;
	}

	@Override
	protected boolean isReadyToCallExecute() {
		// Example: a domain with limit 0 gives false, and the same domain with limit 10 gives
		// true. A blank domain passes here but is still rejected in execute.
		if (null != securityDomainID && limit > 0) {
			return true;
		}
		return false;
	}

	/**
	 * @return the limit
	 */
	public int getLimit() {
		return limit;
	}

	/**
	 * @param aLimit
	 *            the limit to set
	 */
	public void setLimit(int aLimit) {
		this.limit = aLimit;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.rsa.command.TargetableCommand#getTxOption()
	 */
	@Override
	protected byte getTxOption() {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.rsa.command.TargetableCommand#getCmdCategory()
	 */
	@Override
	protected byte getCmdCategory() {
		return 66;
	}

	public String getIdentitySourceID() {
		return identitySourceID;
	}

	public String getSecurityDomainID() {
		return securityDomainID;
	}

	public Filter getStatusFilter() {
		return statusFilter;
	}

}
