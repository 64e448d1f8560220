package com.rsa.ims.authn.generator;

import com.rsa.ims.authn.impl.policy.PasswordPolicyCompositionRequirement;

/**
 * Describes a single requirement placed on a generated password. Implementors will be responsible for monitoring the
 * progress of password generation and assisting the generator in forcing valid passwords.
 */
public interface GeneratedPasswordRequirement {

    /**
     * Tell the implementor that the generator would like some parameters based on the
     * {@link PasswordPolicyCompositionRequirement requirement} of the current position. This requirement will often be
     * "Any Character", but it may not be.
     * 
     * @param requirement
     *            the requirement being satisfied by this generated character.
     * @param generatedCharacters
     *            the number of characters already generated (not including this one)
     * @return true if this requirement is positively appropriate for the specified position.
     */
    public boolean initializeIfApplicable(PasswordPolicyCompositionRequirement requirement, int generatedCharacters);

    /**
     * The generator would like to know if this character will be acceptable on this requirement.
     * 
     * @param candidateChar
     *            the character to consider.
     * 
     * @return true if this check will accept the specified character at this position in the password
     */
    public boolean useCharIfApplicable(char candidateChar);

    /**
     * The generator is validating the password as it is built. When the final check comes through, and this comes back
     * true, the password will be accepted.
     * 
     * @return true if this check is satisfied by the characters that have been used.
     */
    public boolean isSatisfied();

    /**
     * Sometimes it might be appropriate to add additional, irrelevant characters to the password.
     * 
     * @param buffer
     *            something that you may add to
     */
    public void appendResult(StringBuffer buffer);

}
