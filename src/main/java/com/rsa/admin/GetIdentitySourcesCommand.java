/*
 * Lists identity sources, either all of them or only those of one security domain, and converts
 * each one to a transfer object. When identitySourceScope is set, it keeps only the sources the
 * current admin may see. performExecute chooses the lookup by whether securityDomainGuid is set,
 * passes the excludeRTSources flag through, converts the results with Converter, and then runs
 * filterBasedOnIsScope if the scope flag is true. The filter asks isISRequired about each source;
 * that method reads the current principal from the SecurityContext and checks the principal's
 * admin roles. Lower-layer exceptions are rethrown as command-layer ones.
 */
package com.rsa.admin;

import com.rsa.admin.data.IdentitySourceDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.AdminRole;
import com.rsa.ims.admin.AdminRoleAdministration;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.security.RSAPrincipal;
import com.rsa.security.SecurityContext;

import java.util.ArrayList;

/**
 * Retrieves identity source.
 *
 */
public final class GetIdentitySourcesCommand extends TargetableCommand {

    /**
     * Serialization ID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Flag for the identity source scope filter.
     * It will be used for filtering based on IS scope and super admin role of the admin.
     */
    private boolean identitySourceScope = false;

    /**
     * The collection of identity sources.
     */
    private IdentitySourceDTO[] identitySources = null;

    /**
     * The GUID of the {@link SecurityDomain}.
     */
    private String securityDomainGuid = null;

    /**
     * Whether to exclude run-time only sources from the set of returned
     * identity sources. By default, this is <code>true</code>. A value of
     * <code>true</code> means that runtime only sources will be excluded;
     * a <code>false</code> value means the runtime only sources will be
     * included.
     */
    private boolean excludeRTSources = true;

    /**
     * {@inheritDoc}
     */
    protected byte getTxOption() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    protected byte getCmdCategory() {
        return 66;
    }

    /**
     * {@inheritDoc}
     */
    public void execute() throws InvalidArgumentException,
            DataNotFoundException, CommandException, SystemException {
        super.execute();
    }

    /**
     * {@inheritDoc}
     */
    public void execute(CommandTarget cmdTarget)
            throws InvalidArgumentException, DataNotFoundException,
            CommandException, SystemException {

        super.execute(cmdTarget);
    }

    /**
     * {@inheritDoc}
     */
    protected void performExecute() throws InvalidArgumentException, DataNotFoundException {
        
        IdentitySource[] bizDTOs = (IdentitySource[]) null;

        try {
            // The list is cleared first so that a failure partway through leaves no list from an
            // earlier run.
            identitySources = null;
            IdentitySourceAdministration identitySrcAdm = (IdentitySourceAdministration) ComponentUtils
                    .getBean("IdentitySourceAdministration");

            // Null means no domain filter, so every identity source is fetched. Otherwise the
            // string is parsed and only that domain's sources are requested.
            if (securityDomainGuid == null) {
                bizDTOs = identitySrcAdm.getIdentitySources(excludeRTSources);
            } else {
                bizDTOs = identitySrcAdm.getIdentitySources(GUID
                        .parse(securityDomainGuid), excludeRTSources);
            }

            // The DTO array has the same length and order as the lookup result; the filtering
            // below may shrink it.
            identitySources = new IdentitySourceDTO[bizDTOs.length];

            for (int i = 0; i < bizDTOs.length; i++) {
                identitySources[i] = Converter.convert(bizDTOs[i]);
            }
            if(identitySourceScope) {
                identitySources = filterBasedOnIsScope(identitySources);
            }
        } catch (com.rsa.common.DataNotFoundException dnfe) {
            throw new DataNotFoundException(dnfe);
        } catch (com.rsa.common.InvalidArgumentException iae) {
            throw new InvalidArgumentException(iae);
        } catch (GUID.UnknownGUIDTypeException ugex) {
            // An unknown GUID type, from the domain GUID or from a source GUID checked during
            // filtering, becomes an InvalidArgumentException carrying the INVALID_GUID code.
            throw new InvalidArgumentException(ugex.getMessage(), "INVALID_GUID");
        } 

    }

    /**
     * {@inheritDoc}
     */
    protected void copyResult(TargetableCommand tc) {
        // Copies the list and the exclude flag but not securityDomainGuid or identitySourceScope.
        // The cast requires tc to be this same command type.
        GetIdentitySourcesCommand result = (GetIdentitySourcesCommand) tc;
        identitySources = result.getIdentitySources();
        excludeRTSources = result.isExcludeRTSources();
    }

    /**
     * {@inheritDoc}
     */
    public void reset() {
        // Only the result and excludeRTSources return to their defaults; securityDomainGuid and
        // identitySourceScope keep whatever was last set.
        this.identitySources = null;
        this.excludeRTSources = true;
    }

    /**
     * Accessor.
     * 
     * @param guid
     */
    public void setSecurityDomainGuid(String guid) {
        this.securityDomainGuid = guid;
    }

    /**
     * Accessor.
     * 
     * @return the securityDomainGuid
     */
    public String getSecurityDomainGuid() {
        return this.securityDomainGuid;
    }

    /**
     * Accessor.
     * 
     * @return Returns the identitySources.
     */
    public IdentitySourceDTO[] getIdentitySources() {
        return identitySources;
    }

    /**
     * Accessor.
     * 
     * @param identitySources
     *            The identitySources to set.
     */
    public void setIdentitySources(IdentitySourceDTO[] identitySources) {
        this.identitySources = identitySources;
    }

    /**
     * Accessor.
     * 
     * @return the excludeRuntimeSources
     */
    public boolean isExcludeRTSources() {
        return excludeRTSources;
    }

    /**
     * Accessor.
     * 
     * @param excludeRuntimeSources
     *            the excludeRuntimeSources to set
     */
    public void setExcludeRTSources(boolean excludeRuntimeSources) {
        this.excludeRTSources = excludeRuntimeSources;
    }

    public boolean getIdentitySourceScope() {
		return identitySourceScope;
	}

	public void setIdentitySourceScope(boolean identitySourceScope) {
		this.identitySourceScope = identitySourceScope;
	}

	/**
	 * Builds a new array holding only the sources that isISRequired accepts, keeping their
	 * relative order. An empty input gives an empty array.
	 */
	private IdentitySourceDTO[] filterBasedOnIsScope(IdentitySourceDTO[] bizDTO) throws UnexpectedDataStoreException, com.rsa.common.DataNotFoundException, GUID.UnknownGUIDTypeException, com.rsa.common.InvalidArgumentException {
		
		ArrayList<IdentitySourceDTO> identitySourceList = new ArrayList<IdentitySourceDTO>();
		for(int i=0; i<bizDTO.length; i++) {
			if(isISRequired(bizDTO[i])) {
				identitySourceList.add(bizDTO[i]);
			}
		}
		
		return identitySourceList.toArray(new IdentitySourceDTO[identitySourceList.size()]);		
	}
	
	private boolean isISRequired(IdentitySourceDTO bizDTO) throws UnexpectedDataStoreException, com.rsa.common.DataNotFoundException, GUID.UnknownGUIDTypeException, com.rsa.common.InvalidArgumentException {
		// With no current principal the method falls through to false, so every source is then
		// filtered out.
		GUID principalGuid = getPrincipalID();
		boolean req = false;
		if(principalGuid != null) {
			AdminRoleAdministration roleAdmin = (AdminRoleAdministration) ComponentUtils
					.getBean("AdminRoleAdministration");
			// The roles are fetched again for each source being checked.
			AdminRole[] roles = roleAdmin.getAdminRolesForPrincipal(principalGuid);
			if(roles != null && roles.length > 0) {
				for(int i=0; i<roles.length; i++) {
					// Any super admin role grants every source at once, so the scopes of the
					// remaining roles are not examined.
					if(roles[i].isSuperAdminRole()) {
						return true;
					} else {
						if(roles[i].getIdentitySourceScope() != null && roles[i].getIdentitySourceScope().length > 0) {
							for(int j=0; j<roles[i].getIdentitySourceScope().length; j++) {
								// A source matches when the id of a non-null scope entry equals
								// the id parsed from the DTO's GUID string. For example, with
								// roles [scope {A}, super admin], source A is accepted at the
								// first role and source B at the second.
								if(roles[i].getIdentitySourceScope()[j] != null && roles[i].getIdentitySourceScope()[j].getId().equals(GUID.parse(bizDTO.getGuid()).getId())){
									return true;
								}
							}
						}
					}
				}
			}
		}
		return req;
	}
	
	private GUID getPrincipalID() {
		// The cast assumes that the current principal, when present, is an RSAPrincipal; a null
		// principal yields a null GUID.
		RSAPrincipal principal = (RSAPrincipal) SecurityContext.getCurrentPrincipal();
		if(principal != null) {
			return principal.getGuid();
		}
		return null;
	}
}
