/*
 * Updates the stored security questions from a raw byte payload and returns the resulting
 * questions as command-layer DTOs. performExecute looks up the SecurityQuestionsAdministration
 * bean and passes it the bytes and the domain GUID field. It then converts the returned
 * SecurityQuestion array with Converter.convert and stores it in the DTO field. copyResult copies
 * the byte payload and that DTO array from another instance of this command into this one, and
 * reset clears all three fields.
 */
package com.rsa.admin;

import com.rsa.admin.data.SecurityQuestionsDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.SecurityQuestion;
import com.rsa.ims.admin.SecurityQuestionsAdministration;
import com.rsa.ims.components.ComponentUtils;

public class UpdateSecurityQuestionsCommand extends TargetableCommand {

    private static final long serialVersionUID = -2005301883065040752L;

    private SecurityQuestionsDTO[] securityQuestionsDTO = null;

    private byte[] securityQuestions = null;
    
    private String securityDomainGuid = null;

    @Override
    protected void performExecute() throws CommandException, SystemException {

        SecurityQuestionsAdministration secAdmin = (SecurityQuestionsAdministration) ComponentUtils
                .getBean("SecurityQuestionsAdministration");
        // Checked exceptions from the administration layer are rethrown as their
        // com.rsa.command.exception counterparts, with the original kept as the cause; a
        // SystemException is not caught here and leaves unchanged.
        try {
            SecurityQuestion[] secQuestions = secAdmin.updateSecurityQuestions(
                    securityQuestions, securityDomainGuid);
            this.securityQuestionsDTO = Converter.convert(secQuestions);
        } catch (DataNotFoundException e) {
            throw new com.rsa.command.exception.DataNotFoundException(e);
        } catch (InvalidArgumentException e) {
            throw new com.rsa.command.exception.InvalidArgumentException(e);
        } catch (InsufficientPrivilegeException e) {
            throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
        }

    }

    @Override
    public void execute() throws CommandException, SystemException {
        super.execute();
    }

    @Override
    public void execute(CommandTarget ct) throws CommandException,
            SystemException {
        super.execute(ct);
    }

    /**
     * @return the updatedSecurityQuestionsDTO
     */
    public SecurityQuestionsDTO[] getUpdatedSecurityQuestionsDTO() {
        return securityQuestionsDTO;
    }

    public void setUpdatedSecurityQuestionsDTO(
            SecurityQuestionsDTO[] securityQuestionsDTO) {
        this.securityQuestionsDTO = securityQuestionsDTO;
    }

    @Override
    public void reset() {

        securityQuestions = null;
        securityQuestionsDTO = null;
        securityDomainGuid = null;
    }

    /**
     * @return the securityQuestions
     */
    public byte[] getSecurityQuestions() {
        return securityQuestions;
    }

    /**
     * @param securityQuestions the securityQuestions to set
     */
    public void setSecurityQuestions(byte[] securityQuestions) {
        this.securityQuestions = securityQuestions;
    }

    @Override
    protected void copyResult(TargetableCommand tc) {

        // The cast throws ClassCastException if tc is any other command type; only the payload and
        // the converted questions are taken over, not the domain GUID.
        UpdateSecurityQuestionsCommand result = (UpdateSecurityQuestionsCommand) tc;
        this.securityQuestions = result.getSecurityQuestions();
        this.securityQuestionsDTO = result.getUpdatedSecurityQuestionsDTO();
    }

    @Override
    protected boolean hasReturnResult() {
        // Always true, so the command reports a result, which callers read through
        // getUpdatedSecurityQuestionsDTO.
        return true;
    }

    @Override
    protected boolean isReadyToCallExecute() {

        // Readiness needs at least one byte of payload; a null array and an empty one such as new
        // byte[0] both give false.
        if ((securityQuestions != null) && (securityQuestions.length > 0)) {
            return true;
        }
        return false;
    }

}
