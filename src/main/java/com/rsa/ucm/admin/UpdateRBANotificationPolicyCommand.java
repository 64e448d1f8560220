/*
 * Carries one RBA notification policy DTO into an update of the stored policy.
 * isReadyToCallExecute refuses to run without a DTO that has a guid, and performExecute hands the
 * command to the nested Executive. Executive converts the DTO into the business policy with
 * PolicyConverter and passes it to the RBANotificationPolicyAdministration bean fetched through
 * ComponentUtils. Failures from the common package are rethrown as the command exceptions of the
 * same name, while an unknown GUID type or an invalid runtime policy both become
 * InvalidArgumentException. The DTO field is the only state, and reset clears it.
 */
package com.rsa.ucm.admin;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.authn.policy.InvalidRuntimePolicyException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ucm.admin.data.RBANotificationPolicyDTO;
import com.rsa.ucm.admin.policy.PolicyConverter;
import com.rsa.ucm.internal.admin.RBANotificationPolicyAdministration;
import com.rsa.ucm.internal.admin.data.RBANotificationPolicy;

/**
 * Updates an RBA notification policy that matches the guid.
 */
public class UpdateRBANotificationPolicyCommand extends TargetableCommand {

    /** For Serializable. */
    private static final long serialVersionUID = 73762907688041789L;
    /** The RBA Notification policy to update */
    private RBANotificationPolicyDTO rbaPolicyDTO;

    /**
     * Constructor
     */
    public UpdateRBANotificationPolicyCommand() {
        super();
    }

    /**
     * Constructor
     * 
     * @param policyDTO
     *            the RBA notification policy to update
     */
    public UpdateRBANotificationPolicyCommand(final RBANotificationPolicyDTO policyDTO) {
        super();
        // Stored as given through the setter with no check here; a null or guid-less DTO is caught
        // later by isReadyToCallExecute.
        this.setRbaPolicyDTO(policyDTO);
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.rsa.command.Command#isReadyToCallExecute()
     */
    protected boolean isReadyToCallExecute() {
        // A null DTO and a DTO whose guid is null are both reported as not ready, since the update
        // is matched by guid.
        if (rbaPolicyDTO == null || rbaPolicyDTO.getGuid() == null) {
            return false;
        }
        return true;
    }

    /**
     * Performs the actual work of the command.
     * 
     * @throws CommandException
     *             The command exception.
     * @throws SystemException
     *             The system exception.
     */
    protected void performExecute() throws CommandException, SystemException {
        Executive.execute(this);
    }

    /**
     * RBANotificationPolicy update does not return any policy.
     * 
     * @return true if this command expects a return result
     */
    protected boolean hasReturnResult() {
        // Returns false because nothing is written back into the command after the update.
        return false;
    }

    /**
     * Resets the Command.
     */
    public void reset() {
        this.rbaPolicyDTO = null;
    }

    /**
     * Gets the rbaPolicyDTO
     * 
     * @return the rbaPolicyDTO
     */
    public RBANotificationPolicyDTO getRbaPolicyDTO() {
        return rbaPolicyDTO;
    }

    /**
     * Sets the rbaPolicyDTO
     * 
     * @param aRbaPolicyDTO
     *            the rbaPolicyDTO
     */
    public void setRbaPolicyDTO(final RBANotificationPolicyDTO aRbaPolicyDTO) {
        this.rbaPolicyDTO = aRbaPolicyDTO;
    }

    private final static class Executive {
        public static void execute(UpdateRBANotificationPolicyCommand cmd) throws InsufficientPrivilegeException,
                ConcurrentUpdateException, DataNotFoundException, InvalidArgumentException, DuplicateDataException {
            RBANotificationPolicyAdministration rbaPolicyAdmin = (RBANotificationPolicyAdministration) ComponentUtils
                    .getBean("RBANotificationPolicyAdministration");
            // Declared before the try so the InvalidRuntimePolicyException handler can read the
            // converted policy's name.
            RBANotificationPolicy rbaPolicy = null;
            try {
                // Conversion runs before the update, so a GUID type failure here means update is
                // never called.
                rbaPolicy = PolicyConverter.convertCmdToBizObject(cmd.getRbaPolicyDTO());
                rbaPolicyAdmin.update(rbaPolicy);
            } catch (GUID.UnknownGUIDTypeException unknownGUID) {
                // This case uses a fixed message key instead of a key taken from the exception.
                throw new InvalidArgumentException(unknownGUID.getMessage(), "UCM_WORKFLOW_POLICY_NULL_GUID",
                        (String[]) null);
            } catch (com.rsa.common.InsufficientPrivilegeException priv) {
                // Each common-package exception is wrapped in the command-layer exception of the
                // same name, keeping the original as its cause.
                throw new InsufficientPrivilegeException(priv);
            } catch (com.rsa.common.DataNotFoundException notfound) {
                throw new DataNotFoundException(notfound);
            } catch (com.rsa.common.ConcurrentUpdateException concurrent) {
                throw new ConcurrentUpdateException(concurrent);
            } catch (com.rsa.common.DuplicateDataException dup) {
                throw new DuplicateDataException(dup);
            } catch (com.rsa.common.InvalidArgumentException invalidArg) {
                throw new InvalidArgumentException(invalidArg);
            } catch (InvalidRuntimePolicyException badPolicy) {
                // The exception's own message key is kept, and the policy name is supplied as the
                // single message argument.
                throw new InvalidArgumentException(badPolicy.getMessage(), badPolicy.getMessageKey(), new String[] {
                    rbaPolicy.getName()
                });
            }
        }
    }
}
