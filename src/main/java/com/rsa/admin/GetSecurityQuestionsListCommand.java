/*
 * Fetches the security question list for a single locale, falling back to en_US. performExecute
 * picks the locale from languageId, asks the SecurityQuestionsAdministration bean for that
 * locale's SecurityQuestion, and stores its question pairs plus the language name, country and
 * variant in fields. copyResult pulls those four result fields from another instance, and reset
 * clears them. Library privilege, argument and missing-data exceptions are rethrown as
 * command-layer types.
 */
package com.rsa.admin;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.NameValuePair;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.SecurityQuestion;
import com.rsa.ims.admin.SecurityQuestionsAdministration;
import com.rsa.ims.components.ComponentUtils;

/**
 * Admin Command.<BR>
 * 
 * Retrieve the list of localized security questions. If no language is
 * specified, get the list of security questions for US English.
 * 
 * 
 */

public final class GetSecurityQuestionsListCommand extends TargetableCommand {
    private static final long serialVersionUID = 0L;

    /**
     * Language name as reported by the returned SecurityQuestion, not the requested identifier;
     * filled by execution or copyResult.
     */
    private String language = null;

    private String country = null;

    private String variant = null;

    /**
     * Question entries of the fetched locale as name/value pairs.
     */
    private NameValuePair[] securityQuestionsList = null;
    
    /**
     * Input locale identifier such as "en_US"; null means the en_US default is requested.
     */
    private String languageId = null;

    @Override
    protected byte getTxOption() {
        return 0;
    }

    @Override
    protected byte getCmdCategory() {
        return 66;
    }

    @Override
    public void execute() throws InvalidArgumentException, 
					InsufficientPrivilegeException,
            		CommandException,
            		SystemException {
        super.execute();
    }

    @Override
    public void execute(CommandTarget cmdTarget)
        throws InvalidArgumentException,
            InsufficientPrivilegeException, CommandException, SystemException {
        super.execute(cmdTarget);
    }

    @Override
    protected void performExecute() throws CommandException, 
										SystemException {

        SecurityQuestionsAdministration admin = (SecurityQuestionsAdministration) ComponentUtils
                .getBean("SecurityQuestionsAdministration");
        try {
        	/*
        	 *  If the languageId isn't set explicitly, we'll default
        	 *  to the US English.
        	 */
        	String locale = (languageId == null ? "en_US" : languageId);
            // With languageId left null the call is made with "en_US"; with languageId set to
            // "fr_FR" that string is passed unchanged.
            SecurityQuestion sec = admin.getSecurityQuestions(locale);
            securityQuestionsList = sec.getSecurityQuestions();
            // Language, country and variant come from the returned object rather than being split
            // out of the locale string, so they reflect what the bean actually returned.
            this.setLanguage(sec.getLanguageName());
            this.setCountry(sec.getCountry());
            this.setVariant(sec.getVariant());
        }
        catch (com.rsa.common.InsufficientPrivilegeException e) {
            throw new InsufficientPrivilegeException(e);
        }
        catch (com.rsa.common.InvalidArgumentException e) {
            throw new InvalidArgumentException(e);
        }
        catch (DataNotFoundException dnfe) {
            // The fully qualified command-layer class is needed because the library
            // DataNotFoundException is the one imported here.
            throw new com.rsa.command.exception.DataNotFoundException(dnfe);
        }
        
    }

    @Override
    protected void copyResult(TargetableCommand tc) {
        GetSecurityQuestionsListCommand result =
            (GetSecurityQuestionsListCommand) tc;
        // Copies the four outputs only; languageId stays whatever was set on this instance.
        this.securityQuestionsList = result.getSecurityQuestionsList();
        this.language = result.getLanguage();
        this.country = result.getCountry();
        this.variant = result.getVariant();
    }

    @Override
    protected boolean hasReturnResult() {
        return true;
    }

    /**
     * Always ready, since a null languageId falls back to en_US.
     */
    @Override
    protected boolean isReadyToCallExecute() {
        // no arguments are needed
        return true;
    }

    @Override
    public void reset() {
        this.securityQuestionsList = null;
        this.language = null;
        this.country = null;
        this.variant = null;
    }

    public NameValuePair[] getSecurityQuestionsList() {
        return this.securityQuestionsList;
    }

    public void setSecurityQuestionsList(NameValuePair[] securityQuestions) {
        this.securityQuestionsList = securityQuestions;
    }

	/**
	 * @return the country
	 */
	public String getCountry() {
		return country;
	}

	/**
	 * @param country the country to set
	 */
	public void setCountry(String country) {
		this.country = country;
	}

	/**
	 * @return the language
	 */
	public String getLanguage() {
		return language;
	}

	/**
	 * @param language the language to set
	 */
	public void setLanguage(String language) {
		// performExecute overwrites this with the returned language name once the lookup succeeds,
		// so a value set beforehand does not survive execution.
		this.language = language;
	}

	/**
	 * @return the variant
	 */
	public String getVariant() {
		return variant;
	}

	/**
	 * @param variant the variant to set
	 */
	public void setVariant(String variant) {
		this.variant = variant;
	}

	/**
	 * @return the languageId
	 */
	public String getLanguageId() {
		return languageId;
	}

	/**
	 * @param languageId the languageId to set
	 */
	public void setLanguageId(String languageId) {
		// Takes effect on the next performExecute; getLanguageId returns it as set, not the
		// resolved en_US default.
		this.languageId = languageId;
	}
}
