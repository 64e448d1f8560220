/*
 * Looks up one STS policy by its GUID string and keeps the result as an STSPolicyDTO. The GUID
 * comes from the constructor or setGuid, and isReadyToCallExecute refuses to run without it.
 * performExecute parses it, asks the STSPolicyAdministration bean for the runtime policy and
 * converts that with the STSPolicyConverter bean. copyResult carries the DTO over from another
 * instance, and getSTSPolicy returns it.
 */
package com.rsa.authn;

import com.rsa.authn.data.STSPolicyDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.common.validation.GUIDValidator;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.riat.authn.STSPolicyAdministration;
import com.rsa.riat.authn.STSPolicyConverter;
import com.rsa.riat.authn.policy.RuntimeSTSPolicy;

public final class LookupSTSPolicyCommand extends TargetableCommand {
    private static final long serialVersionUID = 895200672861319922L;
    /**
     * Input key kept as text; it is parsed only inside performExecute, so a malformed value is not
     * rejected when set.
     */
    private String guid;
    private STSPolicyDTO stsPolicy;

    public LookupSTSPolicyCommand() {}

    public LookupSTSPolicyCommand(final String guid) {
        this.guid = guid;
    }

    @Override
    protected void copyResult(final TargetableCommand tc) {
        // Only the policy is copied; this instance keeps its own guid.
        final LookupSTSPolicyCommand result = (LookupSTSPolicyCommand) tc;
        stsPolicy = result.stsPolicy;
    }

    @Override
    public void execute() throws InvalidArgumentException, DataNotFoundException, InsufficientPrivilegeException, CommandException, SystemException {
        super.execute();
    }

    @Override
    public void execute(final CommandTarget cmdTarget) throws InvalidArgumentException, DataNotFoundException, InsufficientPrivilegeException, CommandException,
                        SystemException {
        super.execute(cmdTarget);
    }

    @Override
    protected byte getCmdCategory() {
        return 66;
    }

    @GUIDValidator
    public String getGuid() {
        return guid;
    }

    public STSPolicyDTO getSTSPolicy() {
        return stsPolicy;
    }

    @Override
    protected byte getTxOption() {
        return 0;
    }

    @Override
    protected boolean isReadyToCallExecute() {
        // Null and the empty string both count as not ready; any other text, such as a single
        // space, passes here and is left to GUID.parse.
        return (guid != null) && !"".equals(guid);
    }

    @Override
    protected void performExecute() throws InvalidArgumentException, DataNotFoundException, InsufficientPrivilegeException {
        final STSPolicyAdministration stsPolicyAdministration = (STSPolicyAdministration) ComponentUtils.getBean("STSPolicyAdministration");
        final STSPolicyConverter policyConverter = (STSPolicyConverter) ComponentUtils.getBean("STSPolicyConverter");
        RuntimeSTSPolicy rtSTSPolicy = null;
        try {
            // A parse failure becomes InvalidArgumentException with message "Invalid GUID" and key
            // INVALID_GUID, dropping the cause, while the three common-package exceptions from
            // lookup are rewrapped as their command-layer namesakes; in every case stsPolicy keeps
            // its old value.
            rtSTSPolicy = stsPolicyAdministration.lookup(GUID.parse(guid));
        } catch (final GUID.UnknownGUIDTypeException e) {
            throw new InvalidArgumentException("Invalid GUID", "INVALID_GUID");
        } catch (final com.rsa.common.DataNotFoundException e) {
            throw new DataNotFoundException(e);
        } catch (final com.rsa.common.InsufficientPrivilegeException e) {
            throw new InsufficientPrivilegeException(e);
        } catch (final com.rsa.common.InvalidArgumentException e) {
            throw new InvalidArgumentException(e);
        }

        // Runs only after a successful lookup, replacing any earlier result.
        stsPolicy = policyConverter.toPolicyDTO(rtSTSPolicy);
    }

    public void reset() {
        // Unlike copyResult, this clears the input too, so setGuid must be called again before the
        // next run.
        guid = null;
        stsPolicy = null;
    }

    public void setGuid(final String guid) {
        this.guid = guid;
    }

    public void setSTSPolicy(final STSPolicyDTO dto) {
        stsPolicy = dto;
    }
}
