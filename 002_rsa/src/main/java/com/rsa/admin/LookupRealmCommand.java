/*
 * Returns a realm as one RealmDTO: a top-level security domain with its linked policies, plus the
 * identity sources that belong to it. performExecute resolves three beans and looks up the
 * security domain by guid, rejecting it if it is not top level. It then converts the domain,
 * attaches its policies, and converts every identity source returned for the realm.
 * excludeRTSources is passed to the identity source query and defaults to true; reset restores
 * that default and also clears guid and realm. Service exceptions are rewrapped as command
 * exceptions, and an unknown GUID type becomes INVALID_GUID.
 */
package com.rsa.admin;

import com.rsa.admin.data.IdentitySourceDTO;
import com.rsa.admin.data.RealmDTO;
import com.rsa.admin.data.SecurityDomainDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.SecurityDomain;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.admin.SecurityDomainPolicyAssociationDispatcher;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.admin.data.PolicyTypeGuidPairHelper;
import com.rsa.ims.admin.data.SecurityDomainPoliciesDTO;
import com.rsa.ims.common.validation.GUIDValidator;
import com.rsa.ims.components.ComponentUtils;

/**
 * 
 * @RemoteMethod
 * @RemoteParm {Direction.IN, false, "guid", String}
 * @RemoteParm {Direction.OUT, false, "realm", com.rsa.admin.data.RealmDTO}
 * @RemoteResult {Direction.OUT, true, "command", com.rsa.admin.LookupRealmCommand}
 */
public final class LookupRealmCommand extends TargetableCommand {
    @Override
    protected byte getTxOption() {
        return 0;
    }

    @Override
    protected byte getCmdCategory() {
        return 66;
    }

    private String guid = null;

    /**
     * Result. It is replaced with an empty RealmDTO at the start of each run and filled in step by
     * step, so a run that throws partway leaves a partly built realm here.
     */
    private RealmDTO realm = null;

    // Exclude RT identity sources by default
    private boolean excludeRTSources = true;

    private static final long serialVersionUID = -146712216772062645L;


    /**
     * Execute this command without an explicit target.
     * 
     * @throws InsufficientPrivilegeException
     * @throws DataNotFoundException
     * @throws InvalidArgumentException
     * @throws CommandException
     * @throws SystemException
     */
    @Override
    public void execute()
                         throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException,
                                CommandException, SystemException {
        super.execute();
    }


    /**
     * Execute this command on the specified system.
     * 
     * @param target -
     *            the requested target system
     * @throws InsufficientPrivilegeException
     * @throws DataNotFoundException
     * @throws InvalidArgumentException
     * @throws CommandException
     * @throws SystemException
     */
    @Override
    public void execute(CommandTarget target)
                                              throws InsufficientPrivilegeException, DataNotFoundException,
                                                     InvalidArgumentException, CommandException, SystemException {
        super.execute(target);
    }

    /**
     * @throws InsufficientPrivilegeException
     * @throws DataNotFoundException
     * @throws InvalidArgumentException
     */
    @Override
    protected void performExecute()
                                   throws InsufficientPrivilegeException, DataNotFoundException,
                                          InvalidArgumentException {
        
        try {
            SecurityDomainAdministration securityDomainAdministration = 
                (SecurityDomainAdministration) ComponentUtils.getBean("SecurityDomainAdministration");
            SecurityDomainPolicyAssociationDispatcher policyAssociationDispatcher = 
                (SecurityDomainPolicyAssociationDispatcher) ComponentUtils.getBean("SecurityDomainPolicyAssociationDispatcher");
            
            // The same parsed GUID is the security domain id, the key for the policy query and the
            // realm key for the identity source query.
            GUID realmGUID = GUID.parse( guid );
            
            this.realm = new RealmDTO();

            // a realm is identified by its top-level security domain
            SecurityDomain securityDomain = securityDomainAdministration.lookup( realmGUID );
            // This InvalidArgumentException is the command-layer class imported at the top. The
            // catch for com.rsa.common.InvalidArgumentException below therefore does not intercept
            // it, and it leaves performExecute unchanged, carrying the guid and domain name as
            // message arguments.
            if ( !securityDomain.isTopLevel() ) {
                Object[] args = new Object[]{ guid, securityDomain.getName() };
                throw new InvalidArgumentException( "Not a toplevel security domain", 
                                                    "TOPLEVEL_SECURITY_DOMAIN_REQ",
                                                    args
                                                    );
                
            }
            
            // The converted domain gets its policies before it is placed in the realm, so the
            // realm holds the DTO with policies attached.
            SecurityDomainDTO securityDomainDTO = SecurityDomainConverter.getCmdDTO( securityDomain );
            
            // retrieve the linked policies 
            SecurityDomainPoliciesDTO securityDomainPoliciesDTO = policyAssociationDispatcher.getPoliciesForSecurityDomain( realmGUID );
            // PolicyTypeGuidPairHelper converts the dispatcher's policy list into the form
            // SecurityDomainDTO takes.
            securityDomainDTO.setPolicies( PolicyTypeGuidPairHelper.convert( securityDomainPoliciesDTO.getPolicies() ));
            
            this.realm.setTopLevelSecurityDomain( securityDomainDTO );
            
            // With excludeRTSources true (the default), the query is asked to leave RT identity
            // sources out. Setting it to false before execute asks for them too.
            IdentitySource[] sources = 
                ((IdentitySourceAdministration) 
                        ComponentUtils.getBean("IdentitySourceAdministration"))
                         .getIdentitySources(realmGUID, excludeRTSources);

            // The DTO array matches the source array one to one and in the same order. An empty
            // result gives an empty array, not null.
            IdentitySourceDTO[] identitySourceDTOs = new IdentitySourceDTO[sources.length];

            for (int i = 0; i < sources.length; i++) {
                IdentitySourceDTO identitySource = Converter.convert(sources[i]);
                identitySourceDTOs[i] = identitySource;
            }

            this.realm.setIdentitySources(identitySourceDTOs);

            
        } catch (com.rsa.common.InsufficientPrivilegeException ipe) {
            throw new com.rsa.command.exception.InsufficientPrivilegeException(ipe);
        } catch (com.rsa.common.DataNotFoundException dnfe) {
            throw new DataNotFoundException(dnfe);
        } catch (com.rsa.common.InvalidArgumentException ide) {
            throw new InvalidArgumentException(ide);
        } catch (GUID.UnknownGUIDTypeException e) {
            // Raised when guid is not a GUID of a recognised type.
            throw new InvalidArgumentException(e.getMessage(), "INVALID_GUID");
        }

    }


    /**
     * Upon successful completion of execute we set the result of this command to the result of the executed command.
     */
    @Override
    protected void copyResult(TargetableCommand cmd) {
        // Takes over the realm reference from another LookupRealmCommand; any other command type
        // raises ClassCastException.
        realm = ((LookupRealmCommand) cmd).getRealm();
    }



    @Override
    protected boolean isReadyToCallExecute() {
        // Only a null guid means not ready; an empty string still counts as ready here, unlike in
        // LookupTrustCommand.
        if (null == guid) {
            return false;
        }
        return true;
    }


    public void reset() {
        this.guid = null;
        this.realm = null;
        // Restores the default, so a reused command again excludes RT sources.
        this.excludeRTSources = true;
    }


    public RealmDTO getRealm() {
        return realm;
    }


    public void setRealm(RealmDTO realm) {
        this.realm = realm;
    }


    @GUIDValidator()    
    public String getGuid() {
        return guid;
    }


    public void setGuid(String guid) {
        this.guid = guid;
    }


    public boolean isExcludeRTSources() {
        return excludeRTSources;
    }


    public void setExcludeRTSources(boolean excludeRTSources) {
        this.excludeRTSources = excludeRTSources;
    }
}
