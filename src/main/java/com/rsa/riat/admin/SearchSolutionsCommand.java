/*
 * Searches stored principals marked as solutions and turns each match into a SolutionDTO with its
 * stored certificate attached. The caller sets the filter and a limit of at least 1, and
 * optionally a system filter and a group GUID. performExecute then adds the solution marker to the
 * system filter. It searches either the group's members or all registered principals, and converts
 * the results. Both execute overloads only delegate to the base command. copyResult copies another
 * instance's solutions into this one, so they can be read through getSolutions.
 */
package com.rsa.riat.admin;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.GroupAdministration;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.common.validation.NumberRangeValidator;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.security.certmanager.CertificateManager;
import com.rsa.riat.admin.data.SolutionDTO;

public class SearchSolutionsCommand extends TargetableCommand {

	private static final long serialVersionUID = 6656136374804097026L;
	
	/**
	 * Attribute names passed as the last argument to both the group-member search and the
	 * registered-principal search.
	 */
	private static final String[] MASK = {
		"NOTES",
		"ENABLE_FLAG",
		"EXPIRATION_DATE",
		"LAST_UPDATED_BY",
		"LAST_UPDATED_ON",
		"LOGINUID",
		"START_DATE",
		"Delegate",
		"ActAsDelegate",
		"CreateDelegable",
		"ROW_VERSION"
	};

	private Filter filter = Filter.empty(); 
	private Filter systemFilter = Filter.empty();
	private int limit;
	private SolutionDTO[] solutions;
	private String groupGuid;
	
	@Override
	protected void copyResult(TargetableCommand tc) {
		SearchSolutionsCommand search = (SearchSolutionsCommand) tc;
		solutions = search.solutions;
	}
		
	@Override
	public void execute() throws InsufficientPrivilegeException,
			InvalidArgumentException, DataNotFoundException, CommandException,
			SystemException {
		super.execute();
	}

	@Override
	public void execute(CommandTarget cmdTarget) throws InsufficientPrivilegeException,
			InvalidArgumentException, DataNotFoundException, CommandException,
			SystemException {
		super.execute(cmdTarget);
	}
	
	@Override
	protected byte getCmdCategory() {
		return 66;
	}

	@NullValidator
	public Filter getFilter() {
		return filter;
	}

	public Filter getSystemFilter() {
		return systemFilter;
	}
	
	public String getGroupGuid() {
		return groupGuid;
	}

	@NumberRangeValidator(minimumValue = 1)
	public int getLimit() {
		return limit;
	}
	
	public SolutionDTO[] getSolutions() {
		return solutions;
	}

	@Override
	protected byte getTxOption() {
		return 1;
	}

	@Override
	protected boolean isReadyToCallExecute() {
		// Mirrors the validators on getLimit and getFilter: a limit of 0, such as after reset, or
		// a null filter makes this false.
		return limit > 0 && filter != null;
	}

	@Override
    protected void performExecute() throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException {
        try {
        	CertificateManager certManager = ComponentUtils.getBean(CertificateManager.class);        	
        	PrincipalAdministration princAdmin = (PrincipalAdministration) ComponentUtils.getBean("PrincipalAdministration");
        	GroupAdministration groupAdmin = (GroupAdministration) ComponentUtils.getBean("GroupAdministration");
        	
        	Principal[] prins = new Principal[0];
        	Filter newSystemFilter = null;
        	// Every search is narrowed to EXUID equal to "solution". A null systemFilter leaves
        	// only this condition, and any other system filter is ANDed with it.
        	final Filter exuidFilter = Filter.equal("EXUID", "solution");
        	if(systemFilter == null){
        		newSystemFilter = exuidFilter;
        	} else{
        		newSystemFilter = Filter.and(exuidFilter, systemFilter);
        	}
        	// With a group GUID, only that group's members are searched. An unparsable string
        	// surfaces as UnknownGUIDTypeException and becomes INVALID_GUID carrying the raw
        	// string.
        	if (groupGuid != null) {
        		prins = groupAdmin.searchMemberPrincipals(Converter.DEFAULT_SECURITY_DOMAIN, true, Converter.DEFAULT_IDENTITY_SOURCE, GUID.parse2(groupGuid),
        				filter, newSystemFilter, limit, MASK);
        	} else {
                prins = princAdmin.searchRegistered(
						Converter.DEFAULT_SECURITY_DOMAIN, true,
						Converter.DEFAULT_IDENTITY_SOURCE, filter,
						newSystemFilter, limit, MASK);
        	}

            // The result array has exactly one entry per matched principal. Each entry is
            // converted first and then given the certificate stored for that principal's GUID.
            solutions = new SolutionDTO[prins.length];
            for (int i=0; i<prins.length; i++) {
            	solutions[i] = Converter.convert(prins[i]);
            	Converter.populateCertificate(certManager, prins[i].getGuid(), solutions[i]);
            }
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            throw new InsufficientPrivilegeException(e);
        } catch (GUID.UnknownGUIDTypeException uex) {
            throw new InvalidArgumentException(uex.getMessage(),
                    "INVALID_GUID", groupGuid);
        } catch (com.rsa.common.InvalidArgumentException uex) {
            throw new InvalidArgumentException(uex);
		} catch (com.rsa.common.DataNotFoundException e) {
			throw new DataNotFoundException(e);
		}
    }

	/**
	 * Restores the empty default filters, sets the limit back to 0 and drops the last result.
	 */
	public void reset() {
		filter = Filter.empty();
		systemFilter = Filter.empty();
		limit = 0;
		solutions = null;
	}
	
	public void setFilter(Filter filter) {
		this.filter = filter;
	}
	
	public void setSystemFilter(Filter systemFilter) {
		this.systemFilter = systemFilter;
	}
	
	public void setGroupGuid(String groupGuid) {
		this.groupGuid = groupGuid;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public void setSolutions(SolutionDTO[] solutions) {
		this.solutions = solutions;
	}

}
