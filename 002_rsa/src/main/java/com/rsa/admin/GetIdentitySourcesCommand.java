/*
 * Lists identity sources as IdentitySourceDTO objects. When securityDomainGuid is null it uses the
 * lookup without a domain; otherwise it parses that GUID and lists the sources for that one
 * security domain, passing excludeRTSources (true by default) to the IdentitySourceAdministration
 * bean in both cases. When identitySourceScope is set, the converted list is narrowed to the
 * sources the caller's admin roles cover. filterBasedOnIsScope keeps each source for which
 * isISRequired returns true, and isISRequired gets the caller's GUID from SecurityContext through
 * getPrincipalID and checks that principal's roles. Lower-layer exceptions are rewrapped as
 * command-layer ones, and copyResult takes the sources and the exclusion flag from a second
 * instance.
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
 * Encapsulates a command for getting IdentitySource objects from the IDS.
 *
 */
public final class GetIdentitySourcesCommand extends TargetableCommand {
    private static final long serialVersionUID = 1L;
    /**
     * When true, performExecute filters the result by the caller's admin role scope; when false,
     * every source the lookup found is returned.
     */
    private boolean identitySourceScope = false;

    @Override
    protected byte getTxOption() {
        return 0;
    }
    
    @Override
    protected byte getCmdCategory() {
        return 66;
    }

    private IdentitySourceDTO[] identitySources = null;
    private String securityDomainGuid = null;
    /**
     * Defaults to true and is set back to true by reset.
     */
    private boolean excludeRTSources = true;

    public GetIdentitySourcesCommand() {
        super();
    }

    /**
     * Get identity sources.
     *
     * @exception InvalidArgumentException, DataNotFoundException, CommandException, SystemException.
     */
    public void execute() throws InvalidArgumentException, DataNotFoundException, CommandException, SystemException {
        super.execute();
    }

    /**
     * EJB entry point for command. performs identical processing to execite() with specialization by the command
     * target.
     *
     * @exception InvalidArgumentException, DataNotFoundException, CommandException, SystemException.
     */
    public void execute(final CommandTarget target) throws InvalidArgumentException, DataNotFoundException,
            CommandException, SystemException {
        super.execute(target);
    }

    protected void performExecute() throws InvalidArgumentException, DataNotFoundException {
        try {
            // Clearing first means a failure before the new array is built leaves null rather than
            // the previous run's sources.
            identitySources = null;
            IdentitySourceAdministration identitySourceAdministration = (IdentitySourceAdministration) ComponentUtils
                    .getBean("IdentitySourceAdministration");
            IdentitySource[] temp = null;
            // A null domain selects the overload without a domain; any other value must parse as a
            // GUID.
            if (null == securityDomainGuid) {
                temp = identitySourceAdministration.getIdentitySources(excludeRTSources);
            } else {
                GUID sdGuid = GUID.parse(securityDomainGuid);
                temp = identitySourceAdministration.getIdentitySources(sdGuid, excludeRTSources);
            }

            // Sized to the lookup result, so no matching sources gives a zero-length array.
            this.identitySources = new IdentitySourceDTO[temp.length];
            for (int i = 0; i < identitySources.length; i++) {
                identitySources[i] = Converter.convert(temp[i]);
            }

            // Filtering runs on the converted DTOs, so isISRequired has to parse each DTO's GUID
            // string again.
            if(identitySourceScope){
                identitySources = filterBasedOnIsScope(identitySources);
            }
            

        } catch (com.rsa.common.DataNotFoundException dnfe) {
            // The same handlers also catch the DataNotFoundException and UnknownGUIDTypeException
            // that the scope filter can throw.
            throw new DataNotFoundException(dnfe);
        } catch (com.rsa.common.InvalidArgumentException iae) {
            throw new InvalidArgumentException(iae);
        } catch (GUID.UnknownGUIDTypeException ugte) {
            throw new InvalidArgumentException(ugte.getMessage(), "INVALID_GUID");
        }
    }

    protected void copyResult(TargetableCommand targetcmd) {
        GetIdentitySourcesCommand cmd = (GetIdentitySourcesCommand) targetcmd;
        this.identitySources = cmd.getIdentitySources();
        // The exclusion flag is copied with the result, but securityDomainGuid and
        // identitySourceScope are not.
        this.excludeRTSources = cmd.isExcludeRTSources();
    }

    /**
     * Only the result and the exclusion flag are reset; securityDomainGuid and identitySourceScope
     * keep whatever was last set.
     */
    public void reset() {
        this.identitySources = null;
        this.excludeRTSources = true;
    }

    public void setSecurityDomainGuid(final String securityDomainGuid) {
        this.securityDomainGuid = securityDomainGuid;
    }

    public String getSecurityDomainGuid() {
        return this.securityDomainGuid;
    }

    public IdentitySourceDTO[] getIdentitySources() {
        return this.identitySources;
    }

    public void setIdentitySources(final IdentitySourceDTO[] identitySources) {
        this.identitySources = identitySources;
    }

    public boolean isExcludeRTSources() {
        return excludeRTSources;
    }

    public void setExcludeRTSources(final boolean excludeSources) {
        this.excludeRTSources = excludeSources;
    }
    
    public boolean getIdentitySourceScope() {
        return identitySourceScope;
    }

    public void setIdentitySourceScope(final boolean identitySourceScope) {
        this.identitySourceScope = identitySourceScope;
    }
    
    /**
     * Keeps the input order of the sources that pass isISRequired. The result can be zero-length,
     * for example when there is no current principal.
     */
    private IdentitySourceDTO[] filterBasedOnIsScope(final IdentitySourceDTO[] identitySources) throws UnexpectedDataStoreException, com.rsa.common.DataNotFoundException, GUID.UnknownGUIDTypeException{
        ArrayList<IdentitySourceDTO> newIdentitySources = new ArrayList<IdentitySourceDTO>();
        for(int i=0; i < identitySources.length; i++){
            if(isISRequired(identitySources[i])){
                newIdentitySources.add(identitySources[i]);
            }
        }
        IdentitySourceDTO[] newIdsrcDtos = new IdentitySourceDTO[newIdentitySources.size()];
        return newIdentitySources.toArray(newIdsrcDtos);
    }
    
    /**
     * Returns true when the caller holds a super admin role or a role whose identity source scope
     * lists this source. Returns false when there is no current principal or no role matches.
     * Example: with roles [R1 scoped to {A}, R2 super admin] and source B, R1 has no entry for B,
     * then R2 is super admin, so B is kept.
     */
    private boolean isISRequired(final IdentitySourceDTO idsrc) throws UnexpectedDataStoreException, com.rsa.common.DataNotFoundException, GUID.UnknownGUIDTypeException{
        
        AdminRole[] role = null;
        boolean isRequired = false;
        
        // The principal and its roles are looked up again for every source being checked.
        GUID principalID = getPrincipalID();
       
        if(principalID != null){
        AdminRoleAdministration aRA = (AdminRoleAdministration) ComponentUtils.getBean("AdminRoleAdministration");
        role = aRA.getAdminRolesForPrincipal(principalID);
        
            if(role != null && role.length > 0){
                for(int i=0;i<role.length;i++){                    
                    // A super admin role ends the search at once, whatever scope the other roles
                    // carry.
                    if(role[i].isSuperAdminRole()){
                        isRequired = true;
                        break;
                    }
                    if(role[i].getIdentitySourceScope() != null && role[i].getIdentitySourceScope().length > 0){
                        for(int j=0;j<role[i].getIdentitySourceScope().length;j++){
                            // Sources are matched by the id of the parsed GUIDs rather than by the
                            // raw strings, and null scope entries are skipped.
                            if(role[i].getIdentitySourceScope()[j] != null && role[i].getIdentitySourceScope()[j].getId().equals(GUID.parse(idsrc.getGuid()).getId())){
                                return true;
                            }
                        }
                    }                    
                }
            }        
        }
        return isRequired;
    }
    
    private GUID getPrincipalID(){
        // The cast throws ClassCastException if the current principal is not an RSAPrincipal, and
        // a null principal yields a null GUID.
        RSAPrincipal principal = (RSAPrincipal)SecurityContext.getCurrentPrincipal();
        if (null != principal) {
            return principal.getGuid();
        }
        return null;    
    }
}
