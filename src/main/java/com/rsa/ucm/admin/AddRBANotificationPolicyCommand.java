/*
 * Adds one RBA notification policy and reports its new GUID. A caller sets a policy DTO, then
 * performExecute hands the whole command to the nested Executive. Executive converts the DTO with
 * PolicyConverter, stores the result through the RBANotificationPolicyAdministration bean and
 * writes the typed GUID into the command's guid field. copyResult then carries only that guid from
 * the executed instance onto the caller's instance. Lower-layer com.rsa.common exceptions are
 * rewrapped as the command-layer exceptions of the same name.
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

public class AddRBANotificationPolicyCommand extends TargetableCommand {
    
    private static final long serialVersionUID = 7612689404207065690L;
    
    private RBANotificationPolicyDTO policyDTO;
    
    private String guid;
    
    public AddRBANotificationPolicyCommand() {
    }
    
    public AddRBANotificationPolicyCommand(RBANotificationPolicyDTO aPolicyDTO) {
        this.policyDTO = aPolicyDTO;
    }
    
    @Override
    protected boolean isReadyToCallExecute() {
        
        // All three values must be non-null for the command to count as ready; only null is
        // checked, so an empty owner id or name still passes here.
        if (policyDTO != null && policyDTO.getOwnerId() != null && policyDTO.getName() != null) {
            return true;
        }
        return false;
    }
    
    @Override
    protected void copyResult(TargetableCommand tc) {
        // The cast assumes the executed command is of this same class; any other TargetableCommand
        // would fail with ClassCastException. Only guid is copied, so this instance keeps its own
        // policyDTO.
        final AddRBANotificationPolicyCommand results = (AddRBANotificationPolicyCommand)tc;
        this.guid = results.getGuid();
    }
    
    @Override
    protected void performExecute() throws CommandException, SystemException {
        // Executive writes the new GUID straight into this command's private guid field, which is
        // what copyResult later reads.
        Executive.execute(this);
    }
    
    private static final class Executive {
        
        public static void execute(AddRBANotificationPolicyCommand cmd) throws DuplicateDataException,
                InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException,
                ConcurrentUpdateException {
            final RBANotificationPolicyAdministration policyAdmin = (RBANotificationPolicyAdministration)ComponentUtils.getBean("RBANotificationPolicyAdministration");
            // Declared before the try so the InvalidRuntimePolicyException handler below can read
            // the policy name.
            RBANotificationPolicy policy = null;
            try {
                policy = PolicyConverter.convertCmdToBizObject(cmd.getPolicyDTO());
                // add returns the GUID assigned to the stored policy; getTypedGuid turns it into
                // the string form that getGuid exposes.
                GUID guid = policyAdmin.add(policy);
                cmd.guid = guid.getTypedGuid();
            } catch (com.rsa.common.InvalidArgumentException invalidArg) {
                throw new InvalidArgumentException(invalidArg);
            } catch (com.rsa.common.DataNotFoundException notFound) {
                throw new DataNotFoundException(notFound);
            } catch (com.rsa.common.InsufficientPrivilegeException noPrivs) {
                throw new InsufficientPrivilegeException(noPrivs);
            } catch (com.rsa.common.DuplicateDataException dupFound) {
                throw new DuplicateDataException(dupFound);
            } catch (com.rsa.common.ConcurrentUpdateException concurrent) {
                throw new ConcurrentUpdateException(concurrent);
            } catch (GUID.UnknownGUIDTypeException badGuid) {
                // An unrecognised GUID type is reported as an invalid argument with its own
                // message key instead of a separate exception type.
                throw new InvalidArgumentException(badGuid.getMessage(), "UCM_RBA_POLICY_NULL_GUID");
            } catch (InvalidRuntimePolicyException badPolicy) {
                // The exception's own message key is kept, and the policy name is passed as an
                // extra argument.
                throw new InvalidArgumentException(badPolicy.getMessage(), badPolicy.getMessageKey(), policy.getName());
            }
            
        }
        
    }
    
    @Override
    public void reset() {
        // Clears both the input and the result, so a reused instance starts with no DTO and no
        // GUID.
        guid = null;
        policyDTO = null;
    }
    
    public RBANotificationPolicyDTO getPolicyDTO() {
        return policyDTO;
    }
    
    public void setPolicyDTO(RBANotificationPolicyDTO policyDTO) {
        this.policyDTO = policyDTO;
    }
    
    public String getGuid() {
        return guid;
    }
    
    public void setGuid(String guid) {
        this.guid = guid;
    }
    
}
