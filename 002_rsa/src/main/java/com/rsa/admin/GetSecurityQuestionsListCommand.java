/*
 * Fetches the list of security questions for a locale given as separate language, country and
 * variant strings, and keeps the returned array in securityQuestionsList. performExecute calls the
 * SecurityQuestionsListAdministration bean and rethrows its privilege and argument failures as the
 * command-layer exception types. isReadyToCallExecute always returns true, so any of the three
 * locale fields may be left null before execute. copyResult adopts the array reference held by
 * another instance.
 */
package com.rsa.admin;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.SecurityQuestionsListAdministration;
import com.rsa.ims.components.ComponentUtils;

/**
 * Returns the security question list
 * 
 * @see SecurityQuestionsListAdministration getSecurityQuestionsList
 */
public final class GetSecurityQuestionsListCommand extends TargetableCommand {

    private String language = null;
    private String country = null;
    private String variant = null;

    private String[] securityQuestionsList = null;
    
    private static final long serialVersionUID = 0L;
    
    protected byte getTxOption() {
        return 0;
    }

    protected byte getCmdCategory() {
        return 66;
    }

    public void execute()
        throws DataNotFoundException, InvalidArgumentException, CommandException, SystemException {
        super.execute();
    }

    public void execute(CommandTarget target)
        throws DataNotFoundException, InvalidArgumentException, CommandException, SystemException {
        super.execute(target);
    }

    protected void performExecute()
        throws CommandException, SystemException {
        SecurityQuestionsListAdministration questionHome =
            (SecurityQuestionsListAdministration) ComponentUtils.getBean("SecurityQuestionsListAdministration");
        try {
            // The locale fields are passed as they stand, nulls included, in the order language,
            // country, variant.
            securityQuestionsList = questionHome.getSecurityQuestionsList(language, country, variant);
        } catch (InsufficientPrivilegeException ipe) {
            // The caught exception is the imported com.rsa.common one, and it is wrapped in the
            // command package's class of the same simple name. That is why this one is written
            // fully qualified.
            throw new com.rsa.command.exception.InsufficientPrivilegeException(ipe);
        } catch (com.rsa.common.InvalidArgumentException e) {
            throw new InvalidArgumentException(e);
        }
    }

    protected void copyResult(TargetableCommand originCommand) {
        securityQuestionsList = ((GetSecurityQuestionsListCommand)originCommand).securityQuestionsList;

    }
    protected boolean hasReturnResult() {
        return true;
    }

    protected boolean isReadyToCallExecute() {
        return true;
    }

    /**
     * Only the three locale inputs are cleared, so securityQuestionsList still holds whatever the
     * last run stored.
     */
    public void reset() {
        this.language = null;
        this.country = null;
        this.variant = null;
    }

    public String[] getSecurityQuestionsList() {
        return securityQuestionsList;
    }

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getVariant() {
		return variant;
	}

	public void setVariant(String variant) {
		this.variant = variant;
	}
}
