package com.rsa.ims.authn.generator;

import com.rsa.ims.authn.impl.policy.PasswordPolicyCompositionRequirement;

/**
 * Generates random passwords according to a set of the applicable
 * {@link PasswordPolicyCompositionRequirement composition requirements}. Implementors may choose to coordinate their
 * characters in a specific way, but that method will be {@link PasswordPolicyCompositionRequirement policy} specific
 * and callers of this interface should not rely upon having a specific implementation callable.
 * <p>
 * The implementor of this interface may be a good place to consider
 * <ol>
 * <li>Memorability</li>
 * <li>User Selection</li>
 * </ol>
 */
public interface PasswordGenerator {

    /**
     * Generates a password in compliance with the specified requirements.
     * 
     * @param requirements
     *            the password requirements
     *            
     * @throws PasswordGenerationException
     *            if no password could be generated under the current set of constraints.
     * @return one password that conforms to all of the requirements - never <code>null</code>.
     */
    public String generatePassword(PasswordPolicyCompositionRequirement requirements) throws PasswordGenerationException;

    /**
     * Generates passwords according to the specified requirement. The request is serviced "at least" once - additional
     * "unique" passwords may be generated. The returned set will have less then <code>count</code> entries on failure.
     * 
     * @param composition
     *            the requirements composite
     * @param count
     *            how many passwords you want
     * 
     * @throws PasswordGenerationException
     *            if at least one password could not be created
     * @return at least 1 generated password - never an empty array.
     */
    public String[] generatePasswords(PasswordPolicyCompositionRequirement composition, int count)
            throws PasswordGenerationException;
}
