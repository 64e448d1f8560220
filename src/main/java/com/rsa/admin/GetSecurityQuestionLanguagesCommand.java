/*
 * Retrieves the languages offered for security questions. performExecute takes the Language array
 * from the SecurityQuestionsAdministration bean, turns it into LanguageDTO objects through
 * Converter.convert and keeps them in languageDTO; copyResult takes that array from another
 * instance and reset clears it. The command has no input fields.
 */
package com.rsa.admin;

import com.rsa.admin.data.LanguageDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.Language;
import com.rsa.ims.admin.SecurityQuestionsAdministration;
import com.rsa.ims.components.ComponentUtils;

/**
 * Admin Command.<BR>
 * 
 * Retrieve the languages supported for security questions. This command obtains
 * the language array by calling
 * SecurityQuestionsAdministration.getSupportedLanguages(). The language array
 * is stored in languageDTO.
 * 
 */
public class GetSecurityQuestionLanguagesCommand extends
        TargetableCommand {
    private static final long serialVersionUID = -5191294534491586704L;

    /**
     * Converted result; null until performExecute completes and again after reset.
     */
    private LanguageDTO[] languageDTO = null;

    @Override
    public void execute() throws DataNotFoundException, CommandException,
            SystemException {
        super.execute();
    }

    @Override
    public void execute(CommandTarget target) throws DataNotFoundException,
            CommandException, SystemException {
        super.execute(target);
    }

    @Override
    protected void performExecute() throws CommandException,
            SystemException {
        SecurityQuestionsAdministration admin = (SecurityQuestionsAdministration) ComponentUtils
                .getBean("SecurityQuestionsAdministration");
        try {
            Language[] languages = admin.getSupportedLanguages();
            // Conversion runs after the fetch inside the same try, so if getSupportedLanguages
            // throws, languageDTO is not assigned and keeps its previous value.
            languageDTO = Converter.convert(languages);
        }
        catch (com.rsa.common.DataNotFoundException e) {
            // The library exception is wrapped in the command-layer DataNotFoundException of the
            // same name.
            throw new DataNotFoundException(e);
        }

    }

    @Override
    public void reset() {
        languageDTO = null;
    }

    public LanguageDTO[] getLanguageDTO() {
        return languageDTO;
    }

    public void setLanguageDTO(LanguageDTO[] languageDTO) {
        this.languageDTO = languageDTO;
    }

    @Override
    protected void copyResult(TargetableCommand tc) {
        GetSecurityQuestionLanguagesCommand result = (GetSecurityQuestionLanguagesCommand) tc;
        this.languageDTO = result.getLanguageDTO();
    }

    @Override
    protected boolean hasReturnResult() {
        // Returns true, declaring that this command produces a result.
        return true;
    }
}
