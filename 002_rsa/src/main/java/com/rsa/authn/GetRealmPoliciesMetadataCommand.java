/*
 * Looks up the policy metadata attached to one realm. The caller sets the realm GUID string,
 * execution parses it and asks the association dispatcher bean for a metadata map, and that map is
 * converted into an array of DTOs held on the command. The GUID is the only input and the DTO
 * array the only result. copyResult moves just the array over from another instance, and reset
 * clears both fields so the object can be reused.
 */
package com.rsa.authn;

import com.rsa.authn.data.PolicyMetadataMapDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.SecurityDomainPolicyAssociationDispatcher;
import com.rsa.ims.authn.PolicyConverter;
import com.rsa.ims.components.ComponentUtils;

import java.util.Map;

public class GetRealmPoliciesMetadataCommand extends TargetableCommand {
    static final long serialVersionUID = 4212416608252136531L;

    protected byte getCmdCategory() {
        return 66;
    }

    protected byte getTxOption() {
        return 0;
    }

    public void execute()
            throws InvalidArgumentException,
            CommandException,
            SystemException {

        super.execute();
    }

    public void execute(CommandTarget ct)
            throws InvalidArgumentException,
            CommandException,
            SystemException {
        super.execute(ct);
    }

    protected void performExecute()
            throws InvalidArgumentException,
            CommandException {

        // The dispatcher is looked up by bean name on every execution. If the bean registered
        // under that name has another type, the cast throws ClassCastException.
        SecurityDomainPolicyAssociationDispatcher dispatcher =
                (SecurityDomainPolicyAssociationDispatcher) ComponentUtils.getBean("SecurityDomainPolicyAssociationDispatcher");

        Map map = null;

        try {
            // A GUID string whose type GUID.parse cannot recognise becomes a new
            // InvalidArgumentException with code INVALID_GUID and no cause. An argument error from
            // the dispatcher, which is the com.rsa.common type, is wrapped in the command-layer
            // exception of the same simple name.
            map = dispatcher.getPolicyMetadataForRealm(GUID.parse(this.realmGuid));
        } catch (GUID.UnknownGUIDTypeException e) {
            throw new InvalidArgumentException("Invalid GUID", "INVALID_GUID");
        } catch (com.rsa.common.InvalidArgumentException e) {
            throw new InvalidArgumentException(e);
        }

        // Conversion only runs after a successful lookup, so when any exception is thrown above,
        // dtos keeps whatever value it held before.
        this.dtos = PolicyConverter.toPolicyMetadataMapDTOArray(map);
    }

    /**
     * Only null counts as missing. An empty string passes this check, and its format is first
     * tested by GUID.parse in performExecute.
     */
    protected boolean isReadyToCallExecute() {
        if (this.realmGuid == null) {
            return false;
        }
        return true;
    }

    /**
     * Takes over only the result array from the given instance, by reference, and leaves this
     * instance's realm GUID as it was. Passing a command of another class fails the cast.
     */
    protected void copyResult(TargetableCommand targetableCommand) {
        this.dtos = ((GetRealmPoliciesMetadataCommand) targetableCommand).dtos;
    }

    public void reset() {
        this.realmGuid = null;
        this.dtos = null;
    }

    public PolicyMetadataMapDTO[] getPolicies() {
        return this.dtos;
    }

    public void setPolicies(PolicyMetadataMapDTO[] policies) {
        this.dtos = policies;
    }

    public void setRealmGuid(String guid) {
        this.realmGuid = guid;
    }

    public String getRealmGuid() {
        return this.realmGuid;
    }

    private String realmGuid;
    private PolicyMetadataMapDTO[] dtos;

    public GetRealmPoliciesMetadataCommand() {
    }

    public GetRealmPoliciesMetadataCommand(String realmGuid) {
        this.realmGuid = realmGuid;
    }
}
