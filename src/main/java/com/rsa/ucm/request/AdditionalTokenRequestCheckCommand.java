package com.rsa.ucm.request;

import com.rsa.authmgr.admin.tokenmgt.converter.Converter;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenAdministration;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.license.LicenseException;
import com.rsa.security.SecurityContext;
import com.rsa.ucm.common.UCMLicenseException;
import com.rsa.ucm.internal.request.RequestHandler;
import com.rsa.ucm.request.data.UCMRequestDTO;
import com.rsa.ucm.ssointegration.data.UCMRequest;

import java.security.PrivilegedExceptionAction;
import java.util.Date;

/**
 * 
 * This checks if the ucm request is an additional token request, and if it is, will set
 * AdditionalTokenRequest output value to true.
 */
public final class AdditionalTokenRequestCheckCommand extends TargetableCommand {

    private static final long serialVersionUID = -7925132026758745727L;

    /**
     * The request to check.
     */
    private UCMRequestDTO ucmRequestDTO;

    private boolean additionalTokenRequest;

    /**
     * @param additionalTokenRequest
     *            is boolean value and will be sent as output to UI.
     */
    public void setAdditionalTokenRequest(boolean additionalTokenRequest) {
        this.additionalTokenRequest = additionalTokenRequest;
    }

    /**
     * @return additionalTokenRequest
     */
    public boolean isAdditionalTokenRequest() {
        return this.additionalTokenRequest;
    }

    /**
     * This method returns the UCMRequestDTO object.
     * 
     * @return ucmRequestDTO
     */
    public UCMRequestDTO getUcmRequestDTO() {
        return ucmRequestDTO;
    }

    /**
     * This method sets the UCMRequestDTO object.
     * 
     * @param ucmRequestDTO The ucmRequestDTO to set.
     */
    public void setUcmRequestDTO(UCMRequestDTO ucmRequestDTO) {
        this.ucmRequestDTO = ucmRequestDTO;
    }

    /**
     * Command checks whether the request is an additional token request
     * 
     * @throws CommandException.
     * @throws SystemException.
     */
    @Override
    protected void performExecute() throws CommandException, SystemException {

        Executive.execute(this);

    }

    /**
     * The work of the @Execute command is done by this Executive class. This is a inner class with
     * just static methods that cannot directly refer to any of the member fields of the command.
     * The parent command must pass all the necessary attributes as arguments.
     */
    private static final class Executive {
        /**
         * Should not be instantiated.
         */
        protected Executive() {
        }

        /**
         * Both beans are looked up once, when Executive is first loaded, and shared by all
         * executions.
         */
        private static TokenAdministration principalAdministration = (TokenAdministration) ComponentUtils
                .getBean("TokenAdministration");
        private static RequestHandler requestHandler = (RequestHandler) ComponentUtils
                .getBean("RequestHandler");

        /**
         * Executes the command.
         * 
         */

        public static void execute(final AdditionalTokenRequestCheckCommand cmd)
                throws CommandException {

            // The request DTO must be set; a null one throws NullPointerException here before any
            // check runs.
            final String principalID = cmd.ucmRequestDTO.getCreatedBy();
            final Date createdOn = cmd.ucmRequestDTO.getCreatedOn();
            final int requestStatus = cmd.ucmRequestDTO.getStatus();
            boolean isAdditionalTokenRequest = false;

            try {

                // The lookups run as the system user so they do not depend on the caller's own
                // privileges.
                isAdditionalTokenRequest = SecurityContext
                        .doAsSystem(new PrivilegedExceptionAction<Boolean>() {
                            @Override
                            public Boolean run() throws InsufficientPrivilegeException,
                                    DataNotFoundException, InvalidArgumentException,
                                    com.rsa.ucm.common.ProcessingFailedException,
                                    ConcurrentUpdateException, GUID.UnknownGUIDTypeException {
                                // only requests in the invoked status are checked
                                if (requestStatus != 1) {
                                    return false;
                                }

                                Token[] assignedTokens = null;

                                try {
                                    assignedTokens = principalAdministration
                                            .lookupPrincipal(Converter.convertGuid(principalID));
                                } catch (DataNotFoundException e) {
                                    return false;
                                }

                                // Any token already assigned makes this request additional without
                                // looking at other requests.
                                boolean hasAssignedTokens = assignedTokens.length > 0;

                                if (hasAssignedTokens) {
                                    return true;
                                }

                                // The GUID is parsed and reformatted so the lookup uses the
                                // canonical string form.
                                final UCMRequest[] ucmRequest = requestHandler
                                        .getProvisioneeRequests(GUID.parse(principalID).toString());

                                final UCMRequestDTO[] ucmRequestDTOArray = RequestManagementConverter
                                        .convert(ucmRequest);

                                boolean hasPendingTokenRequests = false;

                                // an earlier pending hardware or software token request makes this one additional
                                for (final UCMRequestDTO requestDTO : ucmRequestDTOArray) {

                                    // A request whose operation id or creation date is null throws
                                    // NullPointerException here.
                                    if ((requestDTO.getSelfServiceOperationID()
                                            .equals("HWTKN") || requestDTO
                                            .getSelfServiceOperationID().equals(
                                                    "SWTKN"))
                                            && (requestDTO.getStatus() == 1)
                                            && requestDTO.getWorkflowRequest() != null
                                            && (requestDTO.getCreatedOn().compareTo(createdOn) < 0)) {
                                        hasPendingTokenRequests = true;
                                        break;
                                    }
                                }

                                return hasPendingTokenRequests;
                            }
                        });
            } catch (InsufficientPrivilegeException e) {
                throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
            } catch (DataNotFoundException e) {
                throw new com.rsa.command.exception.DataNotFoundException(e);
            } catch (InvalidArgumentException e) {
                throw new com.rsa.command.exception.InvalidArgumentException(e);
            } catch (com.rsa.ucm.common.ProcessingFailedException e) {
                throw new ProcessingFailedException(e);
            } catch (LicenseException le) {
                throw new UCMLicenseException(le);
            } catch (GUID.UnknownGUIDTypeException e) {
                throw new com.rsa.command.exception.InvalidArgumentException("Invalid GUID",
                        "INVALID_GUID");
            } catch (ConcurrentUpdateException e) {
                throw new com.rsa.command.exception.ConcurrentUpdateException(e);
            } catch (Exception exception) {
                throw new SystemException(exception);
            }

            // The result is set only after the privileged action succeeds; on any exception the
            // earlier value is kept.
            cmd.setAdditionalTokenRequest(isAdditionalTokenRequest);
        }
    }

    /**
     * Resets all the attributes to null.
     * 
     */
    @Override
    public void reset() {
        // Clears the output flag as well as the input so a reused command starts at false.
        additionalTokenRequest = false;
        ucmRequestDTO = null;
    }

}
