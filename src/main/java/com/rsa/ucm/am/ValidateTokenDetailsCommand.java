/*
 * Checks, without changing anything, whether a UCM request is acceptable as a token assignment.
 * The caller sets a UCMRequestDTO, and isReadyToCallExecute requires it to be non-null. execute
 * converts it to a UCMRequest and passes it to SelfServiceOperationsManager.validateRequest with
 * the request type ASSIGNTOKEN. Success is shown only by the absence of an exception.
 */
package com.rsa.ucm.am;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ucm.request.RequestManagementConverter;
import com.rsa.ucm.request.data.UCMRequestDTO;
import com.rsa.ucm.ssointegration.SelfServiceOperationsManager;
import com.rsa.ucm.ssointegration.data.UCMRequest;

public class ValidateTokenDetailsCommand extends TargetableCommand {

    private static final long serialVersionUID = 4906160922482509746L;
    private UCMRequestDTO ucmRequestDTO;

    public UCMRequestDTO getUcmRequestDTO() {
        return ucmRequestDTO;
    }

    protected void performExecute() throws CommandException, SystemException, InvalidArgumentException {
        Executive.execute(this);
    }

    private final static class Executive {
        protected Executive() {
        }

        public static void execute(ValidateTokenDetailsCommand cmd) throws CommandException, SystemException, InvalidArgumentException{

            try {
                SelfServiceOperationsManager selfServiceOperationsManager=
                        (SelfServiceOperationsManager) ComponentUtils.getBean("SelfServiceOperationsManager");  
                // The DTO is converted into the UCMRequest form that the operations manager
                // validates.
                UCMRequest ucmRequest = RequestManagementConverter.convert(cmd.ucmRequestDTO);
                // The request type is fixed, so this command validates only token assignment
                // requests.
                String reqType = "ASSIGNTOKEN";
                selfServiceOperationsManager.validateRequest(ucmRequest, reqType);
            }catch (com.rsa.common.InvalidArgumentException e) {
                // Validation and privilege failures arrive as library exceptions and are rewrapped
                // as their command-level counterparts.
                throw new InvalidArgumentException(e);
            } catch (InsufficientPrivilegeException e) {
                throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
            }
        }
    }

    @Override
    public void reset() {
        this.ucmRequestDTO=null;
    }

    public void setUcmRequestDTO(UCMRequestDTO ucmRequestDTO) {
        this.ucmRequestDTO = ucmRequestDTO;
    }

    @Override
    protected boolean isReadyToCallExecute() {
        boolean readtExecute=false;
        // Only a non-null DTO is required here; its contents are checked by validateRequest during
        // execute.
        if(this.ucmRequestDTO!=null){
            readtExecute=true;
        }
        return readtExecute;
    }

}
