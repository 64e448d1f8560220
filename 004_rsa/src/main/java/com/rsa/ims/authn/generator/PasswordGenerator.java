/*
 * Produces one password, or a requested number of them, for a password policy requirement,
 * reporting failure with PasswordGenerationException.
 */
package com.rsa.ims.authn.generator;

import com.rsa.ims.authn.policy.PasswordPolicyRequirement;

public interface PasswordGenerator
{
    String generatePassword(PasswordPolicyRequirement policy) throws PasswordGenerationException;
    String[] generatePasswords(PasswordPolicyRequirement policy, int count) throws PasswordGenerationException;
}
