package com.rsa.ims.authn.policy;

/**
 * Security questions policy keeping separate answer counts for registration and for
 * authentication.
 */
public interface RuntimeSecurityQuestionsPolicy extends RuntimePolicy {
	
    int getAnswersRequiredForRegistration();
    
    void setAnswersRequiredForRegistration(int answersRequired);

    int getAnswersRequiredForAuthentication();
    
    void setAnswersRequiredForAuthentication(int answersRequired);
}
