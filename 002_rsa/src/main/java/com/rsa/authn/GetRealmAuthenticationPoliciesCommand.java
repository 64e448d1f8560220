package com.rsa.authn;

import com.rsa.authn.data.AuthenticationPolicyDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.authn.AuthenticationPolicyAdministration;
import com.rsa.ims.authn.PolicyConverter;
import com.rsa.ims.components.ComponentUtils;

import java.util.List;

/**
 * This command retrieves the authentication policy objects defined in the
 * specified realm.
 */

public class GetRealmAuthenticationPoliciesCommand extends
        TargetableCommand {
    //-------------------------------------------------------------------
    /**
     * Generated serialization ID.
     */
    static final long serialVersionUID = -8213800234159052081L;

    //-------------------------------------------------------------------
    /**
     * The realm guid.
     */
    private String realmGuid;

    /**
     * The retrieved authentication policy(ies).
     */
    private AuthenticationPolicyDTO[] authenticationPolicies;

    /**
     * Constructor.
     */
    public GetRealmAuthenticationPoliciesCommand() {
        // Empty constructor.
    }

    //-------------------------------------------------------------------
    /**
     * Construtor that initializes the realmGuid.
     * 
     * @param realmGuid
     *            the realm guid.
     */
    public GetRealmAuthenticationPoliciesCommand(final String realmGuid) {
        this.realmGuid = realmGuid;
    }

    //-------------------------------------------------------------------
    /**
     * Get category of command class.
     * 
     * @return category index.
     */
    protected byte getCmdCategory() {
        // Category 66 and transaction option 0 are shared with the other realm policy lookup
        // commands.
        return 66;
    }

    //-------------------------------------------------------------------
    /**
     * Get transaction option of command class.
     * 
     * @return transaction option.
     */
    protected byte getTxOption() {
        return 0;
    }

    //-------------------------------------------------------------------
    /**
     * See super class for more information.
     */
    public void execute() throws InsufficientPrivilegeException,
            InvalidArgumentException, CommandException, SystemException {
        super.execute();
    }

    //-------------------------------------------------------------------
    /**
     * See super class for more information.
     */
    public void execute(final CommandTarget target)
            throws InsufficientPrivilegeException, InvalidArgumentException,
            CommandException, SystemException {
        super.execute(target);
    }

    //-------------------------------------------------------------------
    /**
     * See super class for more information.
     */
    protected void performExecute() throws InsufficientPrivilegeException,
            InvalidArgumentException, CommandException, SystemException {
        final AuthenticationPolicyAdministration authenticationPolicyAdministration 
        	= (AuthenticationPolicyAdministration) ComponentUtils.getBean("AuthenticationPolicyAdministration");

        List authnControls = null;
        try {
            // Parsing happens inside the try block so that UnknownGUIDTypeException is caught by
            // the handler below.
            authnControls = authenticationPolicyAdministration
                    .searchRealm(GUID.parse(realmGuid));
        } catch (final com.rsa.common.InsufficientPrivilegeException e) {
            throw new InsufficientPrivilegeException(e);
        } catch (final GUID.UnknownGUIDTypeException e) {
            // The parse exception is not chained; only the fixed message and code reach the
            // caller.
            throw new InvalidArgumentException("Invalid GUID", "INVALID_GUID");
        } catch (final com.rsa.common.InvalidArgumentException e) {
            throw new InvalidArgumentException(e);
        }

        // Conversion runs after the try block, so its failures go out unmapped; the empty-result
        // handling is up to PolicyConverter.
        authenticationPolicies = PolicyConverter
                .toAuthPolicyDtoArray(authnControls);
    }

    //-------------------------------------------------------------------
    /**
     * See super class for more information.
     */
    protected boolean isReadyToCallExecute() {
        // Only null is rejected here; the format is checked later, when the GUID is parsed during
        // execution.
        return (realmGuid != null);
    }

    //-------------------------------------------------------------------
    /**
     * See super class for more information.
     */
    protected void copyResult(final TargetableCommand command) {
    	// Only the result array is copied back; realmGuid stays as the caller set it.
    	authenticationPolicies = ((GetRealmAuthenticationPoliciesCommand) command).authenticationPolicies;
    }

    //-------------------------------------------------------------------
    /**
     * See super class for more information.
     */
    public void reset() {
        // Clears both the input and the result so the instance can be reused for another realm.
        realmGuid = null;
        authenticationPolicies = null;
    }

    //-------------------------------------------------------------------
    /**
     * Getter of authenticationPolicies property.
     * 
     * @return AuthenticationPolicyDTO[]
     */
    public AuthenticationPolicyDTO[] getAuthenticationPolicies() {
        return authenticationPolicies;
    }

    //-------------------------------------------------------------------
    /**
     * Setter of AuthenticationPolicies property.
     * 
     * @param authenticationPolicies
     *            AuthenticationPolicyDTO[]
     */
    public void setAuthenticationPolicies(
    		final AuthenticationPolicyDTO[] authenticationPolicies) {
        this.authenticationPolicies = authenticationPolicies;
    }

    //-------------------------------------------------------------------
    /**
     * Setter of realmGuid property.
     * 
     * @param realmGuid
     *            the realmGuid.
     */
    public void setRealmGuid(final String realmGuid) {
        this.realmGuid = realmGuid;
    }

    /**
     * Getter of the realm guid.
     * 
     * @return the realm guid.
     */
    public String getRealmGuid() {
        return realmGuid;
    }
}
