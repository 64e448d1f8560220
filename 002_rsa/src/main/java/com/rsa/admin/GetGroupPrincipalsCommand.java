/*
 * Lists the principals that belong to one group in one identity source and returns them as
 * PrincipalDTO objects with the password cleared. Before the group lookup it fetches the enabled
 * proxied authenticators, which every principal conversion receives. If the caller lacks the
 * privilege to see them, an empty array is used instead and the group query still proceeds. Both
 * GUID strings are then parsed and checked, the GroupAdministration bean returns the principals,
 * and lower-layer exceptions are rewrapped as command-layer ones. copyResult takes both the group
 * GUID and the principals from a second instance, and reset clears every field.
 */
package com.rsa.admin;

import com.rsa.admin.data.AuthenticatorDTO;
import com.rsa.admin.data.PrincipalDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.AuthenticatorAdministration;
import com.rsa.ims.admin.GroupAdministration;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.components.ComponentUtils;

/**
 * Encapsulates a command for getting principals belonging to groups in the given source.
 */
public final class GetGroupPrincipalsCommand extends TargetableCommand {
    private static final long serialVersionUID = -3198226809723900947L;
    private String guid = null;
    /**
     * Result array, which stays null until performExecute or copyResult fills it.
     */
    private PrincipalDTO[] principals = null;
    private String identitySourceGuid = null;

    public GetGroupPrincipalsCommand() {
        super();
    }

    protected byte getTxOption() {
        return 0;
    }

    protected byte getCmdCategory() {
        return 66;
    }

    /**
     * Gets the principals of the specified group.
     * @exception DataNotFoundException
     * @exception InsufficientPrivilegeException
     * @exception InvalidArgumentException
     * @exception CommandException
     * @exception SystemException
     */
    public void execute() throws DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException, CommandException, SystemException {
        super.execute();
    }

    /**
     * EJB entry point for command. performs identical processing to execite() with specialization by the command target.
     */
    public void execute(CommandTarget target) throws DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException, CommandException, SystemException {
        super.execute(target);
    }

    protected void performExecute() throws DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException {
        GroupAdministration aGA = (GroupAdministration) ComponentUtils.getBean("GroupAdministration");
        AuthenticatorDTO[] proxieds = null;
        // This lookup has its own try outside the main one, so a privilege failure here only
        // downgrades the result to an empty authenticator list instead of failing the whole
        // command.
        AuthenticatorAdministration aAA = (AuthenticatorAdministration) ComponentUtils.getBean("AuthenticatorAdministration");
        try {
            proxieds = Converter.convert(aAA.getEnabledProxiedAuthenticators());
        } catch (com.rsa.common.InsufficientPrivilegeException ipe) {
            // user doesn't have privilege to view proxieds. Use empty array instead
            proxieds = new AuthenticatorDTO[0];
        }
        try {
            // A null from GUID.parse counts as a missing argument, and the identity source is
            // checked first, so its error wins when both values are bad.
            GUID identitySourceGuidObj = GUID.parse(identitySourceGuid);
            if (null == identitySourceGuidObj) {
                throw new InvalidArgumentException("null or empty identitysource guid value.", "GROUP_GET_REQ_IDENTSRC_GUID");
            }
            GUID tGuid = GUID.parse(this.guid);
            if (null == tGuid) {
                throw new InvalidArgumentException("null or empty parent group guid value.", "GROUP_GET_REQ_PARENT_GROUP_GUID");
            }
            Principal[] temp = aGA.getPrincipals(identitySourceGuidObj, tGuid);
            // Sized to the lookup result, so an empty group yields a zero-length array rather than
            // null.
            this.principals = new PrincipalDTO[temp.length];
            for (int i = 0; i < this.principals.length; i++) {
                // Every principal is converted against the same proxieds array, which is empty
                // when the privilege check above failed.
                this.principals[i] = Converter.convert(temp[i], proxieds);
                // removing any password field.
                this.principals[i].setPassword(null);
            }

        } catch (com.rsa.common.InsufficientPrivilegeException ipe) {
            // Lower-layer exceptions are mapped to their command-layer counterparts, and an
            // unknown GUID type becomes an InvalidArgumentException with code INVALID_GUID.
            throw new InsufficientPrivilegeException(ipe);
        } catch (com.rsa.common.DataNotFoundException dnfe) {
            throw new DataNotFoundException(dnfe);
        } catch (GUID.UnknownGUIDTypeException ugte) {
            throw new InvalidArgumentException(ugte.getMessage(), "INVALID_GUID");
        }
    }

    protected void copyResult(TargetableCommand targetcmd) {
        // The cast throws ClassCastException if any other command type is passed in.
        GetGroupPrincipalsCommand aCmd = (GetGroupPrincipalsCommand) targetcmd;
        // Unlike GetGroupGroupsCommand, the group GUID is copied along with the result, so
        // afterwards this command reports the GUID the other one ran with.
        this.guid = aCmd.getGuid();
        this.principals = aCmd.getPrincipals();
    }

    protected boolean hasReturnResult() {
        return true;
    }

    /**
     * Returns whether all the arguments required by performExecute() have been supplied.
     */
    protected boolean isReadyToCallExecute() {
        // Only presence is checked; the format is validated when performExecute parses the
        // strings.
        if (null != guid && null != identitySourceGuid) {
            return true;
        }
        return false;
    }

    /**
     * Clears inputs and result together so a reused command carries nothing over.
     */
    public void reset() {
        this.guid = null;
        this.principals = null;
        this.identitySourceGuid = null;
    }

    /**
     * @return Returns the guid.
     */
    @NullValidator
    public String getGuid() {
        return guid;
    }

    /**
     * @param guid The guid to set.
     */
    public void setGuid(final String guid) {
        this.guid = guid;
    }

    /**
     * @return Returns the principals.
     */
    public PrincipalDTO[] getPrincipals() {
        return principals;
    }

    /**
     * @param principals The principals to set.
     */
    public void setPrincipals(final PrincipalDTO[] principals) {
        this.principals = principals;
    }

    /**
     * @return the identitySourceGuid
     */
    @NullValidator
    public String getIdentitySourceGuid() {
        return identitySourceGuid;
    }

    /**
     * @param identitySourceGuid the identitySourceGuid to set
     */
    public void setIdentitySourceGuid(final String identitySourceGuid) {
        this.identitySourceGuid = identitySourceGuid;
    }
}
