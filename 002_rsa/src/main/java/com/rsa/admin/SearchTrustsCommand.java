/*
 * Lists the trusts of one security domain as TrustDTO objects, putting the domain's name rather
 * than its GUID into each DTO's security domain field. performExecute hands the command to the
 * nested Executive, which parses the domain GUID, searches TrustAdministration, converts the
 * results, and writes them back through setTrusts. isReadyToCallExecute requires a domain GUID, a
 * positive limit and a filter.
 */
package com.rsa.admin;

import com.rsa.admin.data.TrustDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.admin.Trust;
import com.rsa.ims.admin.TrustAdministration;
import com.rsa.ims.components.ComponentUtils;

import java.util.ArrayList;

public class SearchTrustsCommand extends TargetableCommand {

    private static final long serialVersionUID = 7272768052517630360L;
    private int limit = 0;
    /**
     * Null after reset; an empty search sets a zero-length array instead.
     */
    private TrustDTO[] trusts = null;
    private Filter filter = Filter.empty();
    private String securityDomainGuid = null;
    
    protected byte getTxOption() {
        return 0;
    }
    protected byte getCmdCategory() {
        return 66;
    }
    
@Override
public void execute() throws InvalidArgumentException,
    CommandException, SystemException {
    super.execute();
}
@Override
public void execute(CommandTarget target) throws InvalidArgumentException,
    CommandException, SystemException {
    super.execute(target);
}
    protected void performExecute() throws InvalidArgumentException {
        Executive.performExecute(this);
    }
    
    /* (non-Javadoc)
     * @see com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand)
     */
    protected void copyResult(TargetableCommand command) {
        // Only the result is copied back; the inputs on the caller's object are left as set.
        this.trusts = ((SearchTrustsCommand)command).trusts;
    }
    
    public void reset() {
        this.filter = Filter.empty();
        this.trusts = null;
        this.securityDomainGuid = null;
        this.limit = 0;
    }
    
    /**
     * For example, a limit of 0 or a missing domain GUID makes the command not ready, while the
     * default empty filter is enough.
     */
    protected boolean isReadyToCallExecute() {
        return (null != this.securityDomainGuid && this.limit > 0 &&
                null != this.filter);
    }
    
    public void setFilter(Filter filter) {
        this.filter = filter;
    }
    
    public Filter getFilter() {
        return this.filter;
    }
    public void setLimit(int limit) {
        this.limit = limit;
    }
    public int getLimit() {
        return limit;
    }
    
    public TrustDTO[] getTrusts() {
        return trusts;
    }
    
    public void setTrusts(TrustDTO[] trusts) {
        this.trusts = trusts;
    }
    
    public String getSecurityDomainGuid() {
        return securityDomainGuid;
    }
    
    public void setSecurityDomainGuid(String securityDomainGuid) {
        this.securityDomainGuid = securityDomainGuid;
    }
    
    private static final class Executive {
        
        private static void performExecute(SearchTrustsCommand command) throws InvalidArgumentException {
            
            try {
                TrustAdministration ta = (TrustAdministration)
                    ComponentUtils.getBean ("TrustAdministration");
                
                SecurityDomainAdministration sa =
                    (SecurityDomainAdministration)
                    ComponentUtils.getBean("SecurityDomainAdministration");
                
                Trust[] trusts =
                    ta.search (GUID.parse(command.getSecurityDomainGuid()),
                    command.getFilter(),
                    command.getLimit());
                
                // Returns early with an empty array so callers get a zero-length result rather
                // than null.
                if (0 == trusts.length) {
                    command.setTrusts(new TrustDTO[0]);
                    return;
                }
                
                ArrayList<TrustDTO> trustDTOs = new ArrayList<TrustDTO>(
                    trusts.length);
                
                // Walks the results from last to first, so the returned array is in reverse search
                // order: trusts A, B, C come back as C, B, A.
                for (int i = (trusts.length-1); i >= 0; --i) {
                    // A DataNotFoundException from converting a trust or looking up its domain
                    // name drops only that trust; the loop continues with the rest.
                    try {
                        TrustDTO trustDTO = Converter.convert(trusts[i]);
                        GUID sdGuid = trusts[i].getSecurityDomain();
                        // A null GUID, a null ID, or an ID equal to "null" in any case all give a
                        // null domain; only other IDs are looked up.
                        if (sdGuid == null) {
                            trustDTO.setSecurityDomainGuid(null);
                        } else if (sdGuid.getId() == null ||
                                sdGuid.getId().compareToIgnoreCase("null") == 0) {
                            trustDTO.setSecurityDomainGuid(null);
                        } else {
                            // The domain's name, not its GUID, is stored in the field called
                            // securityDomainGuid.
                            trustDTO.setSecurityDomainGuid(
                                sa.getSecurityDomainName(sdGuid));
                        }
                        trustDTOs.add (trustDTO);
                    } catch (DataNotFoundException dnfe) {
                        // Trusts whose data cannot be found are left out
                        // of the result.
                    }
                }
                // Skipped trusts leave no gaps, because the list only holds the DTOs that
                // converted.
                command.setTrusts(trustDTOs.toArray(new TrustDTO[0]));
            } catch (GUID.UnknownGUIDTypeException e) {
                // A domain GUID string that cannot be parsed is reported as
                // InvalidArgumentException with code INVALID_GUID.
                throw new InvalidArgumentException(e.getMessage(),"INVALID_GUID");
            }
        }
    }
}
