package com.rsa.admin;

import com.rsa.admin.data.AuthenticatorDTO;
import com.rsa.admin.data.PrincipalDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.AdminRoleAdministration;
import com.rsa.ims.admin.AuthenticatorAdministration;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.common.validation.GUIDValidator;
import com.rsa.ims.components.ComponentUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Special Admin Role command to get Principals.
 * 
 * 
 */
public final class GetAdminRolePrincipalsCommand extends TargetableCommand {
    
    @Override
    protected byte getTxOption() {
        return 0;
    }

    private String guid = null;

    private String realmGuid = null;

    private  PrincipalDTO[] principals = null;

    /**
     * Serializable id.
     */
    private static final long serialVersionUID = 1221710424094787429L;
    /**
     * {@inheritDoc}
     */
    @Override
    protected byte getCmdCategory() {
        return 66;
    }

    /**
     * {@inheritDoc}  
     */
    @Override
    public void execute() throws InvalidArgumentException,
                                 DataNotFoundException,
                                 CommandException,
                                 SystemException {
        super.execute();
    }

    /**
     * {@inheritDoc}  
     */
    @Override
    public void execute(CommandTarget aTarget)
            throws InvalidArgumentException,
                   DataNotFoundException,
                   CommandException,
                   SystemException {
        super.execute(aTarget);
    }

    /**
     * {@inheritDoc}  
     */
    @Override
    protected void performExecute()
            throws InvalidArgumentException,
                   DataNotFoundException {

        AdminRoleAdministration ara = (AdminRoleAdministration)
            ComponentUtils.getBean("AdminRoleAdministration");
        AuthenticatorAdministration authadmin = (AuthenticatorAdministration)
            ComponentUtils.getBean("AuthenticatorAdministration");
        SecurityDomainAdministration sda = (SecurityDomainAdministration)
            ComponentUtils.getBean("SecurityDomainAdministration");
        
        try {
            Principal[] tmpPrincipals = ara.getPrincipalsWithAdminRole(
                    GUID.parse(this.guid));

            AuthenticatorDTO[] aus = null;
            List<PrincipalDTO> trustedPrincipals = null;
            PrincipalDTO ptmp = null;
            // With no realm given, the empty collection is never consulted, because the null realm
            // test short-circuits the filter below.
            Collection<?> trustedSDs = Collections.emptyList();
            
            // Restrict to the security domains related to the given realm
            if (this.realmGuid != null) {
                trustedSDs = sda.trustedGetRelations(
                        GUID.parse(this.realmGuid));
            }

            try {
                aus = Converter.convert(
                        authadmin.getEnabledProxiedAuthenticators());
            } catch (InsufficientPrivilegeException ipe) {
                // Without the privilege, convert without authenticators
                aus = new AuthenticatorDTO[0];
            }

            // The capacity is the unfiltered count, so the list never grows even when no principal
            // is filtered out.
            trustedPrincipals = new ArrayList<PrincipalDTO>(
                    tmpPrincipals.length);
            

            // Walk the principals in reverse order
            for (int i = tmpPrincipals.length - 1; i >= 0; --i) {
                // A principal is kept when no realm filter is set, or when its security domain is
                // among the realm's related domains.
                if (this.realmGuid == null || 
                    trustedSDs.contains(tmpPrincipals[i].getSecurityDomain())) {

                    ptmp = Converter.convert(tmpPrincipals[i], aus);

                    // Never return the password
                    ptmp.setPassword(null);

                    trustedPrincipals.add(ptmp);
                }
            }
            // An empty match gives an empty array, not null.
            this.principals = trustedPrincipals.toArray(new PrincipalDTO[0]);
            
        } catch (com.rsa.common.DataNotFoundException exception) {
            throw new DataNotFoundException(exception);

        } catch (GUID.UnknownGUIDTypeException exception) {
            throw new InvalidArgumentException(exception.getMessage(), "INVALID_GUID");
        }
    }

    /**
     * {@inheritDoc}  
     */
    @Override
    protected void copyResult(TargetableCommand command) {
        
        GetAdminRolePrincipalsCommand gapc =
            ((GetAdminRolePrincipalsCommand) command);

        this.principals = gapc.principals;
    }

    /**
     * {@inheritDoc}  
     */
    @Override
    protected boolean isReadyToCallExecute() {
        // Only the admin role guid is required; the realm guid is an optional filter.
        return (this.guid != null);
    }

    /**
     * Serves to reset all member variables back to a fresh command state.
     */
    public void reset() {
        this.guid = null;
        this.realmGuid = null;
        this.principals = null;
    }
    
    /**
     * Sets the admin role guid.
     * @param id The admin role guid.
     */
    public void setGuid(final String id) {
        this.guid = id;
    }

    /**
     * Gets the admin role guid we were interested in.
     * @return The admin role guid we were interested in.
     */
    @GUIDValidator
    public String getGuid() {
        return this.guid;
    }

    /**
     * Sets realm guid for filtering principals by realm.
     * @param id guid of realm
     */
    public void setRealmGuid(final String id) {
        this.realmGuid = id;
    }

    /**
     * Gets the realm guid for filtering principals by realm.
     * @return realm guid
     */
    @GUIDValidator
    public String getRealmGuid() {
        return this.realmGuid;
    }

    /**
     * Gets principals associated with the admin role.
     * @return principals associated with the admin role.
     */
    public PrincipalDTO[]  getPrincipals() {
        return this.principals;
    }
    
    /**
     * Sets principals associated with the admin role.
     * @param princs principals associated with the admin role.
     */
    public void setPrincipals(final PrincipalDTO[]  princs) {
        this.principals = princs;
    }
}
