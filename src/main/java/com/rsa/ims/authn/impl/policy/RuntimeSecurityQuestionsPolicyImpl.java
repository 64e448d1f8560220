/*
 * Adds two answer counts to the base policy fields and checks them when validate is called.
 * Validation first requires a non-empty name. It then fetches every security question entry from
 * the SecurityQuestionsAdministration bean. For each entry, the registration count must lie
 * between 1 and that entry's number of questions, and the authentication count between 1 and the
 * registration count. If the lookup fails, the error surfaces as a SystemException rather than as
 * a policy error.
 */
package com.rsa.ims.authn.impl.policy;

import com.rsa.common.LocalizableException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.SecurityQuestion;
import com.rsa.ims.admin.SecurityQuestionsAdministration;
import com.rsa.ims.authn.policy.InvalidRuntimePolicyException;
import com.rsa.ims.authn.policy.RuntimeSecurityQuestionsPolicy;
import com.rsa.ims.components.ComponentUtils;

public class RuntimeSecurityQuestionsPolicyImpl extends RuntimePolicyBase implements RuntimeSecurityQuestionsPolicy
{
    /**
     * Upper bound is the question count of each returned entry; only checked in validate.
     */
    private int answersRequiredForRegistration;
    /**
     * Must lie between 1 and answersRequiredForRegistration inclusive.
     */
    private int answersRequiredForAuthentication;
    
    public int getAnswersRequiredForRegistration()
    {
        return answersRequiredForRegistration;
    }
    
    public void setAnswersRequiredForRegistration(int answersRequiredForRegistration)
    {
        this.answersRequiredForRegistration = answersRequiredForRegistration;
    }

    public int getAnswersRequiredForAuthentication()
    {
        return answersRequiredForAuthentication;
    }
    
    public void setAnswersRequiredForAuthentication(int answersRequiredForAuthentication)
    {
        this.answersRequiredForAuthentication = answersRequiredForAuthentication;
    }
    
    /**
     * The setters store any value, so the counts and name are only checked here.
     */
    public void validate() throws InvalidRuntimePolicyException
    {
        validateWellFormed();
    }
    
    /**
     * Checks that the name is present and that the answer counts fit
     * the available security questions.
     * @throws InvalidRuntimePolicyException 
     */
    private void validateWellFormed() throws InvalidRuntimePolicyException
    {
        // Well formed: check name is present        
        if( getName() == null || getName().length() == 0 )
        {
            // Both null and empty names land here; a name of only spaces passes, since only length
            // is tested.
            throw new InvalidRuntimePolicyException( "Name is a required field.",
                                                     "SECURITY_QUESTIONS_POLICY_NAME_REQUIRED" );
        }
        
        // The bean is looked up again on each validation rather than cached.
        SecurityQuestionsAdministration questionsAdmin = (SecurityQuestionsAdministration)ComponentUtils.getBean("SecurityQuestionsAdministration");
        
        SecurityQuestion [] securityQuestions = null;
        try
        {
            securityQuestions = questionsAdmin.getAllSecurityQuestions(false);
        }
        catch( LocalizableException e )
        {
            // Wraps the checked LocalizableException, so callers see a system failure rather than
            // an InvalidRuntimePolicyException.
            throw new SystemException("Unable to retrieve list of security questions while updating security question policy", e);
        }
        
        // If no questions come back, the loop never runs; the check after it still rejects
        // zero or negative answer counts.
        for(SecurityQuestion securityQuestion : securityQuestions)
        {
            // Each entry caps the count, so the entry with the fewest questions sets the real
            // limit: with entries of 5 and 3 questions and a registration count of 4, the first
            // passes and the second throws with {0} = 3.
            if( answersRequiredForRegistration < 1 || answersRequiredForRegistration > securityQuestion.getQuestions().length )
            {
                throw new InvalidRuntimePolicyException( "The number of answers required for registration must greater than zero, and less than or equal to the be less than or equal to {0}",
                                                         "SECURITY_QUESTIONS_POLICY_INVALID_REGISTRATION", new Object[]{ new Integer(securityQuestion.getQuestions().length) } );
            }
            
            // The same test runs again after the loop; inside it, a bad authentication count fails
            // on the first entry.
            if( answersRequiredForAuthentication < 1 || answersRequiredForAuthentication > answersRequiredForRegistration )
            {
                throw new InvalidRuntimePolicyException( "The number of answers required for authentication must be greater than zero, and less than or equal to the number of answers required during registration",
                                                         "SECURITY_QUESTIONS_POLICY_INVALID_AUTHN" );
            }
        }
        
        // A registration count of 0 always fails here: any authentication count of 1 or more
        // exceeds 0, and anything below 1 fails the lower bound.
        if( answersRequiredForAuthentication < 1 || answersRequiredForAuthentication > answersRequiredForRegistration )
        {
            throw new InvalidRuntimePolicyException( "The number of answers required for authentication must be greater than zero, and less than or equal to the number of answers required during registration",
                                                     "SECURITY_QUESTIONS_POLICY_INVALID_AUTHN" );
        }
    }    
}
