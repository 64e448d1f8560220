/*
 * Lists every alias linked to one RADIUS profile. Each alias is paired with its owning principal,
 * that principal's security domain name and the name of the group the alias refers to. Callers set
 * the profile and security domain GUIDs, which isReadyToCallExecute requires to be non-null, and
 * then run the command. performExecute hands the command to the nested Executive, which builds one
 * AliasProfileAssignListDTO per alias and stores the array with setPrincipalAliases. copyResult
 * then carries that array from the executed instance onto this one, where getPrincipalAliases
 * reads it, and checked com.rsa.common exceptions are rethrown as the command package's exceptions
 * of the same name.
 */
package com.rsa.authmgr.admin.radius;

import com.rsa.admin.data.AuthenticatorDTO;
import com.rsa.admin.data.PrincipalDTO;
import com.rsa.authmgr.admin.principalmgt.converter.Converter;
import com.rsa.authmgr.admin.principalmgt.data.AMPrincipalAliasDTO;
import com.rsa.authmgr.admin.radius.data.AliasProfileAssignListDTO;
import com.rsa.authmgr.internal.admin.principalmgt.dal.AMPrincipal;
import com.rsa.authmgr.internal.admin.principalmgt.dal.AMPrincipalAlias;
import com.rsa.authmgr.internal.admin.radius.RadiusProfileLinkAdministration;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.Group;
import com.rsa.ims.admin.GroupAdministration;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.components.ComponentUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Class used to list matching alias from principals for specified profile.
 * 
 * 
 */
public class ListPrincipalAliasesForProfileCommand extends TargetableCommand {
    private static final long serialVersionUID = -1192342679796215629L;

    /** profile GUID */
    private GUID profileGuid = null;

    /** Security Domain GUID */
    private GUID securityDomainGuid = null;

    /** limit */
    private int limit = 0;

    /** array to hold the alias principal data */
    AliasProfileAssignListDTO[] aliases = null;

    public ListPrincipalAliasesForProfileCommand() {
    }

    /**
     * Either string failing to parse throws GUID.UnknownGUIDTypeException out of the constructor,
     * so no instance escapes with only the profile set.
     */
    public ListPrincipalAliasesForProfileCommand(String profileId,
            String securityDomainGuid) throws GUID.UnknownGUIDTypeException {
        setProfileGuid(profileId);
        setSecurityDomainGuid(securityDomainGuid);
    }

    @Override
    protected byte getCmdCategory() {
        // Command category 66, the same value every RADIUS listing command in this package
        // returns.
        return 66;
    }

    @Override
    protected boolean isReadyToCallExecute() {
        // Only the two GUIDs are checked; limit is not part of readiness, so its default of zero
        // passes.
        return (profileGuid != null && securityDomainGuid != null) ? true
                : false;
    }

    @Override
    protected void performExecute() throws InvalidArgumentException,
            DataNotFoundException, ObjectInUseException,
            InsufficientPrivilegeException, ConcurrentUpdateException {
        // Executive writes the result back through setPrincipalAliases on this same instance.
        Executive.execute(this);
    }

    @Override
    public void reset() {
        // Clears both inputs and the result but leaves limit at whatever was last set.
        this.profileGuid = null;
        this.securityDomainGuid = null;
        this.aliases = null;
    }

    /**
     * @return profile ID
     */
    public GUID getProfileGuid() {
        return this.profileGuid;
    }

    public void setProfileGuid(String profileId)
            throws GUID.UnknownGUIDTypeException {
        // If GUID.parse throws, the assignment never runs and the previous profile GUID stays in
        // place.
        this.profileGuid = GUID.parse(profileId);
    }

    public void setProfileGuid(GUID profileId) {
        this.profileGuid = profileId;
    }

    public AliasProfileAssignListDTO[] getPrincipalAliases() {
        return this.aliases;
    }

    public void setPrincipalAliases(AliasProfileAssignListDTO[] aliases) {
        // Stores the given array reference as is, which is how Executive hands over its result.
        this.aliases = aliases;
    }

    public GUID getSecurityDomainGuid() {
        return this.securityDomainGuid;
    }

    public void setSecurityDomainGuid(String securityDomainGuid)
            throws GUID.UnknownGUIDTypeException {
        // As with the profile, a failed parse leaves the earlier security domain GUID untouched.
        this.securityDomainGuid = GUID.parse(securityDomainGuid);
    }

    public void setSecurityDomainGuid(GUID securityDomainGuid) {
        this.securityDomainGuid = securityDomainGuid;
    }

    public int getLimit() {
        return this.limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * Stub that returns an empty alias list.
     */
    protected static List<AMPrincipalAlias> stubCreateDummyPrincipals()
            throws com.rsa.common.InvalidArgumentException,
            com.rsa.common.InsufficientPrivilegeException,
            com.rsa.common.ConcurrentUpdateException {
        // Builds a new, empty, modifiable list on each call and throws none of the exceptions it
        // declares.
        return new ArrayList<AMPrincipalAlias>();
    }

    /*
     * Get group name used in this alias
     */
    private static String getGroupName(GroupAdministration groupAdmin,
            GUID groupGuid) throws com.rsa.common.InsufficientPrivilegeException,
            com.rsa.common.DataNotFoundException,
            com.rsa.common.InvalidArgumentException {
        // Any com.rsa.common exception raised by the lookup propagates to Executive.execute, which
        // rethrows it in its command-layer form.
        Group group = groupAdmin.lookup(groupGuid);
        return group.getName();
    }

    /*
     * copy the result from the executed command
     */
    @Override
    protected void copyResult(TargetableCommand tc) throws SystemException {
        // The cast assumes tc is a ListPrincipalAliasesForProfileCommand; any other type fails
        // with ClassCastException.
        ListPrincipalAliasesForProfileCommand result = (ListPrincipalAliasesForProfileCommand) tc;
        // Only the result is taken over; this instance keeps its own profile, domain and limit
        // values.
        this.aliases = result.aliases;
    }

    /**
     * Executive class that does the actual work.
     */
    private static final class Executive {
        protected Executive() {
        }

        public static void execute(ListPrincipalAliasesForProfileCommand cmd)
                throws InvalidArgumentException, DataNotFoundException,
                ObjectInUseException, InsufficientPrivilegeException,
                ConcurrentUpdateException {
            // The four beans are fetched by name on every execution, and each cast fails with
            // ClassCastException if the bean registered under that name has another type.
            RadiusProfileLinkAdministration linkAdmin = (RadiusProfileLinkAdministration) ComponentUtils
                    .getBean("RadiusProfileLinkAdministration");
            PrincipalAdministration principalAdmin = (PrincipalAdministration) ComponentUtils
                    .getBean("PrincipalAdministration");
            SecurityDomainAdministration sdAdmin = (SecurityDomainAdministration) ComponentUtils
                    .getBean("SecurityDomainAdministration");
            GroupAdministration groupAdmin = (GroupAdministration) ComponentUtils
                    .getBean("GroupAdministration");

            try {
                // get a collection of matching principal with specified
                // profile
                Collection<AMPrincipalAlias> aliases = linkAdmin
                        .searchAliasesByProfileId(cmd.getProfileGuid());

                // Pre-sized to the alias count because each alias yields exactly one entry.
                ArrayList<AliasProfileAssignListDTO> dtoList = new ArrayList<AliasProfileAssignListDTO>(
                        aliases.size());
                // Any exception for one alias aborts the whole loop, so no partial array is ever
                // stored on the command.
                for (AMPrincipalAlias alias : aliases) {
                    AMPrincipalAliasDTO aliasDTO = Converter
                            .convertAliasDalDTO2CmdDTO(alias);
                    // The DAL principal attached to the alias only supplies the id used for the
                    // full principal lookup below.
                    AMPrincipal amp = alias.getAmPrincipal();

                    // get principal
                    Principal p = principalAdmin.lookup(amp.getId());

                    PrincipalDTO pDTO;
                    // An empty authenticator array is passed, so no authenticators are looked up
                    // for the principal here.
                    pDTO = com.rsa.admin.Converter.convert(p,
                            new AuthenticatorDTO[0]);

                    // The principal's own security domain is resolved to its name, not the domain
                    // set on the command.
                    String sdName = sdAdmin.getSecurityDomainName(p
                            .getSecurityDomain());

                    // The group comes from the alias itself, so two aliases of the same principal
                    // can show different group names.
                    String groupName = getGroupName(groupAdmin,
                            alias.getGroupGuid());

                    AliasProfileAssignListDTO dto = new AliasProfileAssignListDTO(
                            aliasDTO, pDTO, sdName, groupName);
                    dtoList.add(dto);
                }

                // With no matching aliases this stores a zero-length array, not null.
                cmd.setPrincipalAliases(dtoList
                        .toArray(new AliasProfileAssignListDTO[0]));
            } catch (com.rsa.common.InvalidArgumentException e) {
                // Each lower-layer exception is handed to the command-layer exception of the same
                // name; unchecked exceptions pass through unwrapped.
                throw new InvalidArgumentException(e);
            } catch (com.rsa.common.InsufficientPrivilegeException e) {
                throw new InsufficientPrivilegeException(e);
            } catch (com.rsa.common.DataNotFoundException e) {
                throw new DataNotFoundException(e);
            }
        }
    }
}
