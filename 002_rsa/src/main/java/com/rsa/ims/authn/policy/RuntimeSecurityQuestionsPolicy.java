/*
 * Stores how many security answers a user must register and how many are asked at authentication,
 * and checks both when validated. Validation needs a non-empty name, loads the security questions
 * list for the default locale's language through a bean looked up by name, then bounds the
 * registration count by the list's length and the authentication count by the registration count.
 */
package com.rsa.ims.authn.policy;

import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.SecurityQuestionsListAdministration;
import com.rsa.ims.components.ComponentUtils;

import java.util.Locale;

/**
 * Represents the security questions policy in memory.
 */
public class RuntimeSecurityQuestionsPolicy extends RuntimePolicyBase
{
    /**
     * Checked by validate to lie between 1 and the number of available questions.
     */
    private int answersRequiredForRegistration;
    /**
     * Checked by validate to lie between 1 and answersRequiredForRegistration; the setters do no
     * checking, so they can be called in any order before validate.
     */
    private int answersRequiredForAuthentication;
    public int getAnswersRequiredForRegistration()
    {
        return answersRequiredForRegistration;
    }
    public void setAnswersRequiredForRegistration(
        int answersRequiredForRegistration)
    {
        this.answersRequiredForRegistration = answersRequiredForRegistration;
    }
    public int getAnswersRequiredForAuthentication()
    {
        return answersRequiredForAuthentication;
    }
    public void setAnswersRequiredForAuthentication(
        int answersRequiredForAuthentication)
    {
        this.answersRequiredForAuthentication = answersRequiredForAuthentication;
    }

    @Override
    public void validate()
        throws InvalidRuntimePolicyException
    {
        /* validate well-formed-ness */
        validateWellFormed();
    }
    
    /**
     * <p>Validates the policy to be well-formed so that it could be persisted to the database.
     * This basically means that if the format is incorrect such that we could not persist the
     * policy to the database or save the constraints, etc needed for the policy. </p>
     * @throws InvalidRuntimePolicyException if the policy is not well formed.
     */
    private void validateWellFormed()
        throws InvalidRuntimePolicyException
    {
        if (getName() == null || getName().length() == 0)
        {
            throw new InvalidRuntimePolicyException("Name is a required field.",
                "SECURITY_QUESTIONS_POLICY_NAME_REQUIRED");
        }

        // The bean is looked up again on every validation, so the bound follows the current
        // questions list.
        SecurityQuestionsListAdministration questionsAdmin = 
            (SecurityQuestionsListAdministration)ComponentUtils.getBean("SecurityQuestionsListAdministration");
        String[] questions = null;
        try
        {
            questions = questionsAdmin.getSecurityQuestionsList(Locale.getDefault().getLanguage(), null, null);
        }
        catch (InvalidArgumentException e)
        {
            // Both lookup failures are rethrown as SystemException rather than
            // InvalidRuntimePolicyException, so callers see a system error instead of a malformed
            // policy.
            throw new SystemException("Unable to retrieve list of security questions while updating security question policy", e);
        }
        catch (InsufficientPrivilegeException e)
        {
            throw new SystemException("Unable to retrieve list of security questions while updating security question policy", e);
        }
        
        // With 5 questions, values 1 through 5 pass, while 0 or 6 fail; the question count is
        // passed as the {0} argument of the message.
        if (answersRequiredForRegistration < 1 || answersRequiredForRegistration > questions.length)
        {
            throw new InvalidRuntimePolicyException("The number of answers required for registration " 
                + "must greater than zero, and less than or equal to " + 
                "the be less than or equal to {0}",
                "SECURITY_QUESTIONS_POLICY_INVALID_REGISTRATION",
                new Object[] {new Integer(questions.length)});
        }
        
        // With registration set to 3, authentication values 1 through 3 pass, while 0 or 4 fail.
        if (answersRequiredForAuthentication < 1 || answersRequiredForAuthentication > answersRequiredForRegistration)
        {
            throw new InvalidRuntimePolicyException("The number of answers required for authentication " +
                "must be greater than zero, and less than or equal to the number of answers required during " +
                "registration",
                "SECURITY_QUESTIONS_POLICY_INVALID_AUTHN");
        }
    }
}
