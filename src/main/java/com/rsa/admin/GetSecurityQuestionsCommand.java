/*
 * Loads security questions either for every language or for one chosen language. performExecute
 * picks the lookup by whether language is null, converts the SecurityQuestion results to
 * SecurityQuestionsDTO objects with Converter.convert and stores them through
 * setSecurityQuestions. copyResult takes the array from another instance, and reset clears the
 * result array.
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

/**
 * Retrieve the list of localized security questions. If language is specified,
 * then list only those security questions for a given language.
 */

public class GetSecurityQuestionsCommand extends TargetableCommand {

    private static final long serialVersionUID = 4534892207910155399L;

    /**
     * Converted questions; null before execution and after reset.
     */
    private SecurityQuestionsDTO[] securityQuestions = null;

    /**
     * Optional filter; null selects the all-languages lookup.
     */
    private String language;

    @Override
    protected void performExecute() throws CommandException, SystemException {
        SecurityQuestionsAdministration secAdmin = (SecurityQuestionsAdministration) ComponentUtils
                .getBean("SecurityQuestionsAdministration");
        try {
            SecurityQuestion[] secQuestions = null;
            if (language == null) {
                // With no language set, the question sets for all languages are requested in a
                // single call.
                secQuestions = secAdmin.getAllSecurityQuestions(true);
            }
            else {
                // A single-language lookup returns one SecurityQuestion, so it is wrapped in a
                // one-element array to share the conversion path with the all-languages case;
                // language "en_US" therefore yields an array of length 1 before conversion.
                secQuestions = new SecurityQuestion[1];
                secQuestions[0] = secAdmin.getSecurityQuestions(language);
            }
            SecurityQuestionsDTO[] secDtos = Converter.
            			convert(secQuestions);
            setSecurityQuestions(secDtos);
        }
        catch (DataNotFoundException e) {
            // Each library exception caught here is wrapped in the command-layer class of the same
            // name, keeping the original exception inside.
            throw new com.rsa.command.exception.DataNotFoundException(e);
        }
        catch (InvalidArgumentException e) {
            throw new com.rsa.command.exception.InvalidArgumentException(e);
        }
        catch (InsufficientPrivilegeException insuffEx) {
            throw new com.rsa.command.exception.InsufficientPrivilegeException(
                    insuffEx);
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

    @Override
    public void reset() {
        this.securityQuestions = null;
    }

    public SecurityQuestionsDTO[] getSecurityQuestions() {
        return securityQuestions;
    }

    public void setSecurityQuestions(SecurityQuestionsDTO[] securityQuestions) {
        this.securityQuestions = securityQuestions;
    }

    @Override
    protected void copyResult(TargetableCommand tc) {
        GetSecurityQuestionsCommand result = (GetSecurityQuestionsCommand) tc;
        // Only the questions array is copied; the language filter of tc is not.
        this.securityQuestions = result.getSecurityQuestions();
    }

    @Override
    protected boolean hasReturnResult() {
        return true;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
