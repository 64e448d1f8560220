/*
 * Runs an access check as a targetable command. A caller sets a RequestDTO, and the command
 * reports itself ready only when the request, its URL and its IP address are all present.
 * Execution looks up the SSOService bean and stores the ResponseDTO it returns. copyResult carries
 * the response over from another executed instance of this command, and reset clears both fields
 * so the instance can be reused.
 */
package com.rsa.ims.sso.service;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

public class CheckAccessCommand extends TargetableCommand {
    private static final long serialVersionUID = 1L;
    private RequestDTO request;
    private ResponseDTO response;

    public RequestDTO getRequest() {
        return request;
    }

    public void setRequest(RequestDTO request) {
        this.request = request;
    }

    protected byte getCmdCategory() {
        return 'D';
    }

    public ResponseDTO getResponse() {
        return response;
    }

    public void setResponse(ResponseDTO response) {
        this.response = response;
    }

    protected boolean isReadyToCallExecute() {
        if (request == null || request.getUrl() == null || request.getIpAddress() == null) {
            return false;
        }

        return true;
    }

    protected void copyResult(TargetableCommand sourceCommand) throws SystemException {
        // The source must be a CheckAccessCommand, or the cast throws ClassCastException.
        response = ((CheckAccessCommand)sourceCommand).getResponse();
    }

    public void reset() {
        request = null;
        response = null;
    }

    protected void performExecute() throws CommandException, SystemException {
        try {
            SSOService ssoService = (SSOService)ComponentUtils.getBean("SSOService");

            response = ssoService.checkAccess(request);
        } catch (Exception ex) {
            // Any failure, including a ProtocolException from checkAccess or a failed bean lookup,
            // reaches callers only as this SystemException with the original as its cause.
            throw new SystemException("Unable to process request.", ex);
        }
    }


}
