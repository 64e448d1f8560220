package com.rsa.admin;

import com.rsa.admin.data.WebtierDeploymentDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.LocalizableException;
import com.rsa.common.SystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.WebtierDeploymentAdministration;
import com.rsa.ims.admin.data.WebTierDeployment;
import com.rsa.ims.admin.factory.WebtierDeploymentFactory;
import com.rsa.ims.components.ComponentUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Searches for Web Tier Deployments that meet the passed in criteria.  The result set is 
 * limited by the passed in limit.
 *
 */
public final class SearchWebtierDeploymentCommand extends TargetableCommand  {

	/** 
	 * UID for serialization.
	 * Value: 1
	 **/
	private static final long serialVersionUID = 1L;

	private Filter searchFilter;
	private String[] attributeMask;
	private int limit;
	
	private WebtierDeploymentDTO[] webtierDtos;
	
	/**
     * Default constructor.
     */
    public SearchWebtierDeploymentCommand() {
        super();
        searchFilter = null;
        attributeMask = null;
        // A limit of -1 marks the command as not ready until a positive limit is set.
        limit = -1;
        webtierDtos = null;
    }

    /**
     * Public constructor for the class that sets the internal variables.
     * 
     * @param filter
     * 	The search filter to match against the web tier deployments.  It may be null or an empty filter.
     * @param attributeMask
     * 	The list of attribute names to return in the external object.  
     * @param limit
     * 	The maximum number of web tier deployments to retrieve for a search.
     */
	public SearchWebtierDeploymentCommand(Filter filter, String[] attributeMask, int limit) {
    	super();
    	this.searchFilter = filter;
    	this.attributeMask = attributeMask;
    	this.limit = limit;
    	this.webtierDtos = null;
    }
    
	/**
     * {@inheritDoc}
     */
    @Override
    protected byte getTxOption() {
        return 1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected byte getCmdCategory() {
        return 66;
    }
    
    /**
     * Executes the command after the appropriate pre-execution setup is complete.
     * @throws InvalidArgumentException 
     * @throws InsufficientPrivilegeException 
     * @throws DuplicateDataException 
     * @throws DataNotFoundException 
     * @throws SystemException 
     * @throws CommandException 
     */
    public void execute() throws InvalidArgumentException, InsufficientPrivilegeException, DuplicateDataException, 
                                 DataNotFoundException, CommandException, SystemException {
    	super.execute();
    }
    
    /**
     * Executes the command after the appropriate pre-execution setup is complete.
     * 
     * @param cmdTarget The CommandTarget object
     * @throws DataNotFoundException 
     * @throws DuplicateDataException 
     * @throws InsufficientPrivilegeException 
     * @throws InvalidArgumentException 
     * @throws SystemException 
     * @throws CommandException 
     */
    public void execute(CommandTarget cmdTarget) throws InvalidArgumentException, InsufficientPrivilegeException, DuplicateDataException, 
    													 DataNotFoundException, CommandException, SystemException {
    	super.execute(cmdTarget);
    }
    
    /**
     * Resets the state of this command
     */
    public void reset() {
    	this.searchFilter = null;
        this.attributeMask = null;
        this.limit = -1;
        this.webtierDtos = null;
    }
    
    /**
     * Returns true when the command is ready to be executed.
     */
    protected boolean isReadyToCallExecute() {
    	// Only a positive limit is required; a null filter or mask is allowed and handled in
    	// performExecute.
    	if (limit > 0) {
            return true;
        }
        return false;
    }
    
    /**
     * Executes the functionality of this command.
     */
    protected void performExecute() throws CommandException, SystemException {
    	WebtierDeploymentAdministration bizTier = (WebtierDeploymentAdministration)(ComponentUtils.getBean("WebtierDeploymentAdministration"));
    	try {
    		// A null filter is searched as an empty filter, while a null mask is passed to the
    		// search as null.
    		Filter filter = this.searchFilter == null ? Filter.empty() : this.searchFilter;
    		List<String> mask = this.attributeMask == null ? null : Arrays.asList(this.attributeMask);
    		Collection<WebTierDeployment> dtos = bizTier.search(filter, mask, limit);
    		webtierDtos = convert(dtos);
    	} catch (com.rsa.common.InsufficientPrivilegeException e) {
    		throw new InsufficientPrivilegeException(e);
    	} catch (com.rsa.common.DuplicateDataException e) {
    		throw new DuplicateDataException(e);
    	} catch (com.rsa.common.InvalidArgumentException e) {
    		throw new InvalidArgumentException(e);
    	} catch (com.rsa.common.DataNotFoundException e) {
    		throw new DataNotFoundException(e);
    	} catch (LocalizableException e) {
    		throw new InvalidArgumentException(e);
    	}
    }
    

	/**
	 * Returns the searchFilter field
	 * @return Filter
	 */
	public Filter getSearchFilter() {
		return searchFilter;
	}

	/**
	 * Sets the searchFilter field value
	 * @param searchFilter The searchFilter to set.
	 */
	public void setSearchFilter(Filter searchFilter) {
		this.searchFilter = searchFilter;
	}

	/**
	 * Returns the attributeMask field
	 * @return String[]
	 */
	public String[] getAttributeMask() {
		return attributeMask;
	}

	/**
	 * Sets the attributeMask field value
	 * @param attributeMask The attributeMask to set.
	 */
	public void setAttributeMask(String[] attributeMask) {
		this.attributeMask = attributeMask;
	}

	/**
	 * Returns the limit field
	 * @return int
	 */
	public int getLimit() {
		return limit;
	}

	/**
	 * Sets the limit field value
	 * @param limit The limit to set.
	 */
	public void setLimit(int limit) {
		this.limit = limit;
	}
	
	/**
	 * Returns the webtierDtos field
	 * @return WebtierDeploymentDTO[]
	 */
	public WebtierDeploymentDTO[] getWebtierDtos() {
		return webtierDtos;
	}

	/**
     * Sets the webtierDtos field value
     * @param webtierDtos The webtierDtos to set.
     */
	public void setWebtierDtos(WebtierDeploymentDTO[] webtierDtos) {
		this.webtierDtos = webtierDtos;
	}	
	
	/**
	 * Builds external DTOs in the collection's iteration order; an empty collection gives an empty
	 * array.
	 */
	private WebtierDeploymentDTO[] convert(Collection<WebTierDeployment> dtos) {
		WebtierDeploymentFactory factory = (WebtierDeploymentFactory)(ComponentUtils.getBean("WebtierDeploymentFactory"));
		WebtierDeploymentDTO[] result = new WebtierDeploymentDTO[dtos.size()];
		int ii = 0;
		for (WebTierDeployment dto : dtos) {
			result[ii++] = factory.buildExternalWebtierDeployment(dto);
		}
		return result;
	}
}
