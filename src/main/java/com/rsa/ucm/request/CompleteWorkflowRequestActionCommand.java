/*
 * Completes a workflow action for a single self-service request. performExecute delegates to the
 * static Executive, which fetches the RequestHandler bean, refuses a null DTO, converts the DTO to
 * a UCMRequest and passes it to completeWorkflowRequestAction. Nothing is written back to the
 * command, so after execution the DTO field still holds the caller's input. Exceptions from the
 * common, UCM and licensing layers are rethrown as command-layer exceptions.
 */
package com.rsa.ucm.request;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.license.LicenseException;
import com.rsa.ucm.common.UCMLicenseException;
import com.rsa.ucm.internal.request.RequestHandler;
import com.rsa.ucm.request.data.UCMRequestDTO;
import com.rsa.ucm.ssointegration.data.UCMRequest;

/**
 * This Command class is used to Complete Workflow components UserInit and Attestation
 * 
 * 
 */
public final class CompleteWorkflowRequestActionCommand extends TargetableCommand {

    private static final long serialVersionUID = 1443647288301031030L;

    private UCMRequestDTO ucmRequestDTO;

    @Override
    protected void performExecute() throws CommandException, SystemException {
        Executive.execute(this);
    }

    private static final class Executive {
        /**
         * Should not be instantiated.
         */
        protected Executive() {
        }

        /**
         * Reads the private DTO directly, so the caller must set it before execution; it is the
         * command's only input.
         */
        public static void execute(final CompleteWorkflowRequestActionCommand cmd)
                throws CommandException, SystemException {

            try {
                RequestHandler requestHandler = (RequestHandler) ComponentUtils
                        .getBean("RequestHandler");

                // Only a null DTO is rejected here, before conversion; this command does not
                // inspect the DTO's individual fields.
                if (cmd.ucmRequestDTO == null) {
                    throw new InvalidArgumentException(
                            "Request Object is not provided with proper values",
                            "INSUFFICIENT_DATA");
                }

                final UCMRequest ucmRequest = RequestManagementConverter.convert(cmd.ucmRequestDTO);

                // The handler's outcome is not captured, and this class has no copyResult
                // override, so success shows only as the absence of an exception.
                requestHandler.completeWorkflowRequestAction(ucmRequest);
            } catch (com.rsa.ucm.common.ProcessingFailedException e) {
                throw new ProcessingFailedException(e);
            } catch (InsufficientPrivilegeException e) {
                throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
            } catch (InvalidArgumentException e) {
                throw new com.rsa.command.exception.InvalidArgumentException(e);
            } catch (LicenseException le) {
                throw new UCMLicenseException(le);
            } catch (DataNotFoundException e) {
                throw new com.rsa.command.exception.DataNotFoundException(e);
            } catch (ConcurrentUpdateException e) {
                throw new com.rsa.command.exception.ConcurrentUpdateException(e);
            }

        }
    }

    /**
     * Resets all the attributes to null.
     * 
     */
    @Override
    public void reset() {
        // Clears the only input, so a reused command instance cannot resubmit a previous request.
        ucmRequestDTO = null;

    }

    /**
     * @return Returns the ucmRequestDTO.
     */
    public UCMRequestDTO getUcmRequestDTO() {
        return ucmRequestDTO;
    }

    /**
     * @param ucmRequestDTO
     *            The ucmRequestDTO to set.
     */
    public void setUcmRequestDTO(UCMRequestDTO ucmRequestDTO) {
        this.ucmRequestDTO = ucmRequestDTO;
    }

}
