/*
 * Searches the workflow requests of one security domain using filters. Callers set basic, extended
 * and status filters, the domain and identity source IDs, a result limit and whether attribute
 * detail is wanted. Execute validates the domain and the status filter, passes all seven values to
 * the RequestHandler's getUCMRequests and converts the results to DTOs. copyResult copies only the
 * result array onto the caller's instance. Handler exceptions are rewrapped as command-layer
 * types, and an unknown GUID becomes INVALID_GUID.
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
 * Command to search requests within a security domain using filters
 */
public final class GetUCMRequestsCommand extends TargetableCommand {

	private static final long serialVersionUID = 2605417663599065277L;

	private UCMRequestDTO[] ucmRequests;
	/**
	 * The filters start as Filter.empty() rather than null, so execute can call checkEmpty on
	 * statusFilter without a null check, unless a setter has stored null.
	 */
	private Filter basicFilter =Filter.empty();
	private Filter extendedFilter =Filter.empty();
	private String identitySourceID; 
	private String securityDomainID; 	
	private Filter statusFilter = Filter.empty();
	/**
	 * Starts at 0, which isReadyToCallExecute rejects, so callers must set a limit of at least 1.
	 */
	private int limit = 0;
	/**
	 * Passed as the last argument of getUCMRequests; it defaults to true.
	 */
	private boolean includeRequestAttributeDetail = true;
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.rsa.command.TargetableCommand#performExecute()
	 */
	protected void performExecute() throws CommandException, SystemException {
		Executive.execute(this);
	}

	/**
	 * Get UCM Requests Command Executive Class
	 * 
	 */
	private static final class Executive {
		protected Executive() {
		}

		public static void execute(GetUCMRequestsCommand cmd) 
		throws CommandException, SystemException {
			try {
			
				// Rejects a null ID, one that is blank after trimming, and the literal text
				// "null"; for example "  " and "null" both fail with
				// SEARCH_MISSING_SECURITY_DOMAIN.
				if(cmd.securityDomainID == null || cmd.securityDomainID.toString().trim().equals("") || "null".equals(cmd.securityDomainID)){
					throw new InvalidArgumentException("Security Domain GUID is required for searching request",
							"SEARCH_MISSING_SECURITY_DOMAIN");
				}
				// A status filter left at Filter.empty() fails here, so every search must state
				// whether it wants active or inactive requests.
				if(cmd.statusFilter.checkEmpty()){
					throw new InvalidArgumentException("Filter criteria has to be set for searching either active or inactive requests",
							"SEARCH_FILTER_REQUIRED");
				}
				// The handler is looked up only after both argument checks have passed.
				RequestHandler requestHandler = 
					(RequestHandler) ComponentUtils.getBean("RequestHandler");
				UCMRequest[] searchRequests =requestHandler.getUCMRequests(cmd.basicFilter, 
						cmd.extendedFilter, cmd.identitySourceID, cmd.securityDomainID, cmd.statusFilter, 
						cmd.limit,cmd.includeRequestAttributeDetail);
				cmd.ucmRequests= RequestManagementConverter.convert(searchRequests);		
				
			}catch(InsufficientPrivilegeException ipe){
				throw new com.rsa.command.exception.InsufficientPrivilegeException(ipe);
			}catch(GUID.UnknownGUIDTypeException ue){
				throw new InvalidArgumentException("Invalid GUID", "INVALID_GUID");
			}catch(DataNotFoundException e){
				throw new com.rsa.command.exception.DataNotFoundException(e);
			}catch(com.rsa.common.InvalidArgumentException iae){
				throw new InvalidArgumentException(iae);
			}catch (com.rsa.ucm.common.ProcessingFailedException e) {
				throw new ProcessingFailedException(e);
			} catch(LicenseException le) {
				throw new UCMLicenseException(le);
			} catch (ConcurrentUpdateException e) {
				throw new com.rsa.command.exception.ConcurrentUpdateException(e);
			}
		}
	}


	protected void copyResult(TargetableCommand tc) {
		GetUCMRequestsCommand result = (GetUCMRequestsCommand) tc;
		ucmRequests = result.getUcmRequests();
	}

	/**
	 * Restores every field initialiser except includeRequestAttributeDetail, which keeps its last
	 * value across reuse.
	 */
	public void reset() {
		ucmRequests =null;
		basicFilter =Filter.empty();
		extendedFilter =Filter.empty();
		identitySourceID =null; 
		securityDomainID =null; 	
		statusFilter =Filter.empty();
		limit =0;
	}
	
	public UCMRequestDTO[] getUcmRequests() {
		return ucmRequests;
	}

	public void setUcmRequests(UCMRequestDTO[] ucmRequests) {
		this.ucmRequests = ucmRequests;
	}

	public void setIdentitySourceID(String identitySourceID) {
		this.identitySourceID = identitySourceID;
	}

	public void setBasicFilter(Filter basicFilter) {
		this.basicFilter = basicFilter;
	}

	public void setExtendedFilter(Filter extendedFilter) {
		this.extendedFilter = extendedFilter;
	}

	public void setSecurityDomainID(String securityDomainID) {
		this.securityDomainID = securityDomainID;
	}

	public void setStatusFilter(Filter statusFilter) {
		this.statusFilter = statusFilter;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int aLimit) {
		this.limit = aLimit;
	}
	
	/**
	 * Checks only that the domain is non-null and that the limit is at least 1; a blank or "null"
	 * domain passes here and is rejected later in execute.
	 */
	protected boolean isReadyToCallExecute() {
		if (securityDomainID ==null || limit  < 1)
			return false;
	
		return true;
	}
	
	protected byte getTxOption() {
		return 0;
	}

	
	protected byte getCmdCategory() {
		return 66;
	}


	public Filter getBasicFilter() {
		return basicFilter;
	}




	public Filter getExtendedFilter() {
		return extendedFilter;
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

	/**
	 * Sets the inclusion of request attribute detail.
	 * @param includeRequestAttributeDetail boolean
	 */
	public void setIncludeRequestAttributeDetail(boolean includeRequestAttributeDetail) {
		this.includeRequestAttributeDetail = includeRequestAttributeDetail;
	}


	public boolean isIncludeRequestAttributeDetail() {
		return includeRequestAttributeDetail;
	}
	
}
