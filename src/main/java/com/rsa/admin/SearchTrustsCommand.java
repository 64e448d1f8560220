/*
 * Looks up the trusts of one security domain and returns them as TrustDTO objects, with each
 * trust's security domain GUID replaced by that domain's name. Callers set securityDomainGuid,
 * filter and limit; isReadyToCallExecute reports readiness only when the GUID and filter are
 * non-null and limit is positive. performExecute hands the work to the nested Executive, which
 * reads the inputs through the getters and stores the result with setTrusts. copyResult then
 * copies that result array from another instance of this command.
 */
package com.rsa.admin;

import com.rsa.admin.data.TrustDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.admin.Trust;
import com.rsa.ims.admin.TrustAdministration;
import com.rsa.ims.components.ComponentUtils;

import java.util.ArrayList;

/**
 * Implements the search aspect of a collection of trust operations (i.e. trust association)
 * 
 */
public class SearchTrustsCommand extends TargetableCommand
{
    private static final long serialVersionUID = 7272768052517630360L;

    /**
     * Defaults to 0, which leaves the command not ready until a positive limit is set.
     */
    private int limit = 0;

    private TrustDTO trusts[] = null;

    private Filter filter = Filter.empty();

    /**
     * Kept as text and parsed with GUID.parse only during execution, so a malformed value surfaces
     * then as an InvalidArgumentException.
     */
    private String securityDomainGuid = null;


    /**
     * @param filter the filter to set
     */
    public void setFilter(Filter filter)
    {
        this.filter = filter;
    }

    /**
     * @return the filter
     */
    public Filter getFilter()
    {
        return filter;
    }


    /**
     * @param limit the limit to set
     */
    public void setLimit(int limit)
    {
        this.limit = limit;
    }


    /**
     * @return the limit
     */
    public int getLimit()
    {
        return limit;
    }


    /**
     * @return the trusts
     */
    public TrustDTO[] getTrusts()
    {
        return trusts;
    }


    /**
     * @param trusts the trusts to set
     */
    public void setTrusts(TrustDTO[] trusts)
    {
        this.trusts = trusts;
    }


    /* (non-Javadoc)
     * @see com.rsa.command.TargetableCommand#getTxOption()
     */
    @Override
    protected byte getTxOption() {
        return 1;
    }


    /* (non-Javadoc)
     * @see com.rsa.command.TargetableCommand#getCmdCategory()
     */
    @Override
    protected byte getCmdCategory()
    {
        return 66;
    }


    /* (non-Javadoc)
     * @see com.rsa.command.TargetableCommand#execute()
     */
    @Override
    public void execute() throws InvalidArgumentException, CommandException, SystemException
    {
        super.execute();
    }


    /* (non-Javadoc)
     * @see com.rsa.command.TargetableCommand#execute(com.rsa.command.CommandTarget)
     */
    @Override
    public void execute(CommandTarget cmdTarget) throws InvalidArgumentException, CommandException, SystemException
    {
        super.execute(cmdTarget);
    }


    /* (non-Javadoc)
     * @see com.rsa.command.TargetableCommand#performExecute()
     */
    @Override
    protected void performExecute() throws InvalidArgumentException, UnexpectedDataStoreException, InsufficientPrivilegeException, DataNotFoundException
    {
        Executive.performExecute(this);
    }


    /* (non-Javadoc)
     * @see com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand)
     */
    @Override
    protected void copyResult(TargetableCommand tc)
    {
        SearchTrustsCommand search = (SearchTrustsCommand)tc;
        // Only the result array is copied, and by reference; this instance keeps its own filter,
        // limit and domain GUID.
        trusts = search.trusts;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void reset() {
        this.filter = Filter.empty();
        this.trusts = null;
        this.securityDomainGuid = null;
        // Returning limit to 0 makes isReadyToCallExecute false again until a new positive limit
        // is set.
        this.limit = 0;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isReadyToCallExecute() {
        // For example, a GUID and filter with limit 0 gives false, as does limit 10 with a null
        // GUID.
        if ((securityDomainGuid != null) && (limit > 0) && (filter != null)) {
            return true;
        }

        return false;
    }


    private static final class Executive
    {
        /**
         * Inputs come from the command's getters and the output goes back through setTrusts, so
         * this method keeps no state of its own.
         */
        private static void performExecute(SearchTrustsCommand searchCmd) throws InvalidArgumentException, UnexpectedDataStoreException, InsufficientPrivilegeException, DataNotFoundException
        {
            try {
                TrustAdministration trustAdmin = (TrustAdministration)ComponentUtils.getBean("TrustAdministration");
                SecurityDomainAdministration sdAdmin = (SecurityDomainAdministration)ComponentUtils.getBean("SecurityDomainAdministration");
                Trust[] trusts = trustAdmin.search(GUID.parse(searchCmd.getSecurityDomainGuid()), searchCmd.getFilter(), searchCmd.getLimit());
                // An empty search leaves an empty array rather than null, so a successful run
                // never leaves getTrusts returning null.
                if (trusts.length == 0) {
                    searchCmd.setTrusts(new TrustDTO[0]);
                    return;
                }

                // The search result size is only an upper bound, because trusts can be dropped
                // inside the loop.
                ArrayList<TrustDTO> result = new ArrayList<TrustDTO>(trusts.length);
                // The loop walks backwards, so the result order is reversed: search results A, B,
                // C come out as C, B, A.
                for (int i = trusts.length - 1; i >= 0; i--) {
                    try {
                        // a trust whose data can no longer be found is left out of the result set,
                        // so the size of the trusts array may not match the result array.
                        TrustDTO object = Converter.convert(trusts[i]);

                        GUID securityDomainGuid = trusts[i].getSecurityDomain();
                        if (securityDomainGuid == null) {
                            object.setSecurityDomainGuid(null);
                        }
                        else if ((securityDomainGuid.getId() == null) || (securityDomainGuid.getId().compareToIgnoreCase("null") == 0)) {
                            object.setSecurityDomainGuid(null);
                        }
                        else {
                            // The DTO's securityDomainGuid field is filled with the domain's name,
                            // not its GUID.
                            object.setSecurityDomainGuid(sdAdmin.getSecurityDomainName(securityDomainGuid));
                        }

                        // A trust is added only after conversion and the name lookup both succeed;
                        // a DataNotFoundException in either skips just that trust, so five found
                        // trusts with one missing domain yield four DTOs.
                        result.add(object);
                    }
                    catch (com.rsa.common.DataNotFoundException e) {
                        //Do nothing, the trust is skipped
                    }
                }

                // Passing a zero-length array makes toArray allocate an array of exactly the
                // result size.
                searchCmd.setTrusts(result.toArray(new TrustDTO[0]));
            }
            catch (GUID.UnknownGUIDTypeException ugte) {
                throw new InvalidArgumentException(ugte.getMessage(), "INVALID_GUID");
            } catch (com.rsa.common.InsufficientPrivilegeException ipe) {
                throw new InsufficientPrivilegeException(ipe);
            } catch (com.rsa.common.DataNotFoundException dnfe) {
                // This outer catch only sees DataNotFoundException from the search itself, since
                // the per-trust lookups handle theirs inside the loop.
                throw new DataNotFoundException(dnfe);
            } catch (com.rsa.common.InvalidArgumentException iae) {
                throw new InvalidArgumentException(iae);
            }
        }// end performExecute()
    }


    /**
     * @return the securityDomainGuid
     */
    public String getSecurityDomainGuid()
    {
        return securityDomainGuid;
    }

    /**
     * @param domain the securityDomainGuid to set
     */
    public void setSecurityDomainGuid(String domain)
    {
        this.securityDomainGuid = domain;
    }
}
