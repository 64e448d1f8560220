/*
 * Lists the principals assigned to one RADIUS profile, pairing each principal's DTO with the name
 * of its security domain. Callers set the profile and security domain GUIDs, both of which
 * isReadyToCallExecute requires to be non-null, and then run the command. performExecute passes
 * the command to the nested Executive, which queries the profile link administration bean,
 * converts each principal and stores the array with setPrincipals. copyResult moves that array
 * from the executed instance onto this one. Lower-layer checked exceptions are rethrown as the
 * command package's exceptions of the same name.
 */
package com.rsa.authmgr.admin.radius;

import com.rsa.admin.Converter;
import com.rsa.admin.data.AuthenticatorDTO;
import com.rsa.admin.data.PrincipalDTO;
import com.rsa.authmgr.admin.radius.data.PrincipalProfileAssignListDTO;
import com.rsa.authmgr.internal.admin.radius.RadiusProfileLinkAdministration;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.components.ComponentUtils;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Class used to list principals assigned to specified profile.
 * 
 * 
 */
public class ListPrincipalsForProfileCommand extends TargetableCommand {
    private static final long serialVersionUID = -1192342679796215629L;

    /** profile GUID */
    private GUID profileGuid = null;

    /** Security Domain GUID */
    private GUID securityDomainGuid = null;

    /** limit */
    private int limit = 0;

    /** array to hold the principal data */
    PrincipalProfileAssignListDTO[] principals = null;

    public ListPrincipalsForProfileCommand() {
    }

    /**
     * A malformed profile or domain string throws GUID.UnknownGUIDTypeException from the
     * constructor.
     */
    public ListPrincipalsForProfileCommand(String profileId,
            String securityDomainGuid) throws GUID.UnknownGUIDTypeException {
        setProfileGuid(profileId);
        setSecurityDomainGuid(securityDomainGuid);
    }

    @Override
    protected byte getCmdCategory() {
        return 66;
    }

    @Override
    protected boolean isReadyToCallExecute() {
        // Ready as soon as both GUIDs are non-null; limit plays no part in this check.
        return (profileGuid != null && securityDomainGuid != null) ? true
                : false;
    }

    @Override
    protected void performExecute() throws InvalidArgumentException,
            DataNotFoundException, ObjectInUseException,
            InsufficientPrivilegeException, ConcurrentUpdateException {
        // Executive fills principals on this instance through setPrincipals.
        Executive.execute(this);
    }

    @Override
    public void reset() {
        // Resets inputs and result; limit keeps its last value.
        this.profileGuid = null;
        this.securityDomainGuid = null;
        this.principals = null;
    }

    @Override
    protected void copyResult(TargetableCommand tc) throws SystemException {
        // The cast requires tc to be this command type, otherwise ClassCastException is thrown.
        ListPrincipalsForProfileCommand result = (ListPrincipalsForProfileCommand) tc;
        // Copies only the result array reference, leaving this instance's inputs alone.
        this.principals = result.principals;
    }

    /**
     * @return profile ID
     */
    public GUID getProfileGuid() {
        return this.profileGuid;
    }

    public void setProfileGuid(String profileId)
            throws GUID.UnknownGUIDTypeException {
        // When GUID.parse throws, the field keeps its previous value.
        this.profileGuid = GUID.parse(profileId);
    }

    public void setProfileGuid(GUID profileId) {
        this.profileGuid = profileId;
    }

    public PrincipalProfileAssignListDTO[] getPrincipals() {
        return this.principals;
    }

    public void setPrincipals(PrincipalProfileAssignListDTO[] principals) {
        this.principals = principals;
    }

    public GUID getSecurityDomainGuid() {
        return this.securityDomainGuid;
    }

    public void setSecurityDomainGuid(String securityDomainGuid)
            throws GUID.UnknownGUIDTypeException {
        this.securityDomainGuid = GUID.parse(securityDomainGuid);
    }

    public void setSecurityDomainGuid(GUID securityDomainGuid)
            throws GUID.UnknownGUIDTypeException {
        // Assigns the GUID as given, so null is accepted here and only caught later by
        // isReadyToCallExecute.
        this.securityDomainGuid = securityDomainGuid;
    }

    public int getLimit() {
        return this.limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * Executive class that does the actual work.
     */
    private static final class Executive {
        protected Executive() {
        }

        public static void execute(ListPrincipalsForProfileCommand cmd)
                throws InvalidArgumentException, DataNotFoundException,
                ObjectInUseException, InsufficientPrivilegeException,
                ConcurrentUpdateException {
            // Beans are resolved by name on every run, and each cast fails if the registered bean
            // has a different type.
            RadiusProfileLinkAdministration linkAdmin = (RadiusProfileLinkAdministration) ComponentUtils
                    .getBean("RadiusProfileLinkAdministration");

            SecurityDomainAdministration sdAdmin = (SecurityDomainAdministration) ComponentUtils
                    .getBean("SecurityDomainAdministration");

            try {
                GUID profileId = cmd.getProfileGuid();
                // get a collection of matching principal with specified
                // profile
                Collection<Principal> principals = linkAdmin
                        .searchPrincipalsByProfileId(profileId);

                // One entry per principal, so the list is pre-sized to the collection size.
                ArrayList<PrincipalProfileAssignListDTO> dtoList = new ArrayList<PrincipalProfileAssignListDTO>(
                        principals.size());
                for (Principal principal : principals) {
                    // Converted with an empty authenticator array, so no authenticators are
                    // fetched for the principal here.
                    PrincipalDTO pDTO = Converter.convert(
                            principal, new AuthenticatorDTO[0]);
                    // Each principal's own security domain name is looked up, one call per
                    // principal.
                    String sdName = sdAdmin.getSecurityDomainName(principal
                            .getSecurityDomain());
                    // A failure for any principal stops the loop before setPrincipals runs, so no
                    // partial result is stored.
                    dtoList.add(new PrincipalProfileAssignListDTO(pDTO, sdName));
                }

                // An empty search result still stores a zero-length array, never null.
                cmd.setPrincipals(dtoList
                        .toArray(new PrincipalProfileAssignListDTO[0]));
            } catch (com.rsa.common.InsufficientPrivilegeException e) {
                // Each com.rsa.common exception becomes the command-layer exception of the same
                // name; anything unchecked propagates unchanged.
                throw new InsufficientPrivilegeException(e);
            } catch (com.rsa.common.DataNotFoundException e) {
                throw new DataNotFoundException(e);
            } catch (com.rsa.common.InvalidArgumentException e) {
                throw new InvalidArgumentException(e);
            }
        }
    }
}
