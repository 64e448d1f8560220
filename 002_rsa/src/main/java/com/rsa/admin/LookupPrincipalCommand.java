/*
 * Looks up one principal by GUID and returns it as a PrincipalDTO with its password cleared.
 * performExecute refuses to run without guid, then fetches the principal and authenticator
 * administration beans and collects the enabled proxied authenticators. It optionally flushes the
 * principal's entry, then converts the lookup result together with those authenticators. The
 * inputs guid, identitySourceGuid and flushEntry are set before execute; the principal field
 * carries the result, and copyResult transfers it between instances. Service-layer exceptions
 * become the command-layer exceptions of the same name, and a GUID of unknown type becomes
 * InvalidArgumentException with code INVALID_GUID.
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
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.common.validation.GUIDValidator;
import com.rsa.ims.components.ComponentUtils;

/**
 * 
 * @RemoteMethod
 * @RemoteParm {Direction.IN, false, "guid", java.lang.String}
 * @RemoteParm {Direction.OUT, false, "principal", com.rsa.admin.data.PrincipalDTO}
 * @RemoteResult {Direction.OUT, true, "stub", com.rsa.admin.LookupPrincipalCommand }
 */
public final class LookupPrincipalCommand extends TargetableCommand {

    @Override
    protected byte getTxOption() {
        return 0;
    }

    @Override
    protected byte getCmdCategory() {
        return 66;
    }

    private static final long serialVersionUID = -4337631427518801909L;

    /**
     * Lookup result. It is set only after the lookup and conversion succeed, and its password is
     * then set to null.
     */
    private PrincipalDTO principal = null;

    private String guid = null;

    /**
     * Optional GUID of the identity source to search. It is parsed and passed to the lookup
     * together with the principal GUID.
     */
    private String identitySourceGuid = null;

    /**
     * When true, performExecute calls flushEntry with the principal's id before the lookup.
     */
    private boolean flushEntry = false;

    /**
     * Execute this command without an explicit target.
     * 
     * @throws InvalidArgumentException
     * @throws DataNotFoundException
     * @throws InsufficientPrivilegeException
     * @throws CommandException
     * @throws SystemException
     */
    @Override
    public void execute() throws com.rsa.command.exception.InvalidArgumentException,
                                 com.rsa.command.exception.DataNotFoundException,
                                 com.rsa.command.exception.InsufficientPrivilegeException, CommandException,
                                 SystemException {
        super.execute();
    }


    /**
     * Execute this command on the specified system.
     * 
     * @param target -
     *            the requested target system
     * @throws InvalidArgumentException
     * @throws DataNotFoundException
     * @throws InsufficientPrivilegeException
     * @throws CommandException
     * @throws SystemException
     */
    @Override
    public void execute(final CommandTarget target) throws com.rsa.command.exception.InvalidArgumentException,
                                                           com.rsa.command.exception.DataNotFoundException,
                                                           com.rsa.command.exception.InsufficientPrivilegeException,
                                                           CommandException, SystemException {
        super.execute(target);
    }


    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.command.TargetableCommand#performExecute()
     */
    @Override
    protected void performExecute() throws com.rsa.command.exception.InvalidArgumentException,
                                           com.rsa.command.exception.DataNotFoundException,
                                           com.rsa.command.exception.InsufficientPrivilegeException {

        // Only guid is checked here. identitySourceGuid may be null, which matches the allowNull
        // setting on its getter.
        if (!isReadyToCallExecute()) {
            throw new com.rsa.command.exception.InvalidArgumentException("Identity Source and Principal Guid Required",
                                                                         "INSUFFICIENT_DATA");
        }

        PrincipalAdministration principalAdministration = 
            (PrincipalAdministration) ComponentUtils.getBean("PrincipalAdministration");

        AuthenticatorAdministration authenticatorAdministration = 
            (AuthenticatorAdministration) ComponentUtils.getBean("AuthenticatorAdministration");

        /*
         * Gather the Proxied Authenticator GUIDs
         */
        AuthenticatorDTO[] enabledProxiedAuthenticators;
        // Lacking the privilege to list proxied authenticators does not fail the lookup. The catch
        // substitutes an empty array, so the principal is converted without any proxied
        // authenticators.
        try {
            enabledProxiedAuthenticators = Converter.convert(authenticatorAdministration.getEnabledProxiedAuthenticators());

        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            enabledProxiedAuthenticators = new AuthenticatorDTO[] {};
        }

        try {

            // The GUID is parsed once and reused for both the flush and the lookup. A GUID of
            // unknown type jumps straight to the INVALID_GUID catch, before any flush happens.
            GUID principalGUID = GUID.parse(guid);

            // The flush runs before the lookup, so the lookup sees its effect. It receives the
            // parsed GUID's id rather than the GUID object.
            if (flushEntry) {
                principalAdministration.flushEntry(principalGUID.getId());
            }

            // identitySourceGuid is parsed here as well, so an unrecognised identity source GUID
            // also ends as INVALID_GUID.
            principal = Converter.convert(principalAdministration.lookup(GUID.parse(identitySourceGuid), principalGUID),
                                          enabledProxiedAuthenticators);

            /*
             * Set the Principal's password to null
             */
            principal.setPassword(null);

        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            throw new com.rsa.command.exception.InsufficientPrivilegeException(e);

        } catch (com.rsa.common.DataNotFoundException e) {
            throw new com.rsa.command.exception.DataNotFoundException(e);

        } catch (GUID.UnknownGUIDTypeException e) {
            throw new com.rsa.command.exception.InvalidArgumentException(e.getMessage(), "INVALID_GUID");
        }
    }


    /**
     * Upon successful completion of execute we set the result of this command to the result of the executed command.
     */
    @Override
    protected void copyResult(TargetableCommand cmd) {
        // Reads the result from another LookupPrincipalCommand; the cast raises ClassCastException
        // for any other command type.
        principal = ((LookupPrincipalCommand) cmd).getPrincipal();
    }


    @Override
    protected boolean hasReturnResult() {
        return true;
    }


    @Override
    protected boolean isReadyToCallExecute() {
        // The command is ready once guid is set; otherwise performExecute throws with code
        // INSUFFICIENT_DATA.
        return (guid != null);
    }


    /**
     * Clears both GUID inputs and the result so the command can be reused.
     */
    public void reset() {
        guid = null;
        principal = null;
        identitySourceGuid = null;
    }


    /**
     * The validator on guid does not allow null, unlike the one on getIdentitySourceGuid, which
     * passes allowNull = true.
     */
    @GUIDValidator()
    public String getGuid() {
        return guid;
    }


    public void setGuid(String guid) {
        this.guid = guid;
    }


    public PrincipalDTO getPrincipal() {
        return principal;
    }


    public void setPrincipal(PrincipalDTO principal) {
        this.principal = principal;
    }


    @GUIDValidator(allowNull = true)
    public String getIdentitySourceGuid() {
        return identitySourceGuid;
    }


    public void setIdentitySourceGuid(String identitySourceGuid) {
        this.identitySourceGuid = identitySourceGuid;
    }


    public boolean isFlushEntry() {
        return flushEntry;
    }


    public void setFlushEntry(boolean flushEntry) {
        this.flushEntry = flushEntry;
    }

}
