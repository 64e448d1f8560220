/*
 * Takes the letters-or-digits share of the wildcard fill, which is the length left after the fixed
 * minimums, as weighted by GeneratedPasswordWildcardRequirement; any letter or digit counts.
 */
package com.rsa.ims.authn.impl.generator;

import com.rsa.ims.authn.impl.policy.PasswordPolicyCompositionRequirement;

public final class GeneratedPasswordWildcardAlphanumericRequirement extends GeneratedPasswordRequirementImpl {

  @Override
  public int extractApplicableMinValue(PasswordPolicyCompositionRequirement compositionPolicyReq, int pwdLength) {
    return GeneratedPasswordWildcardRequirement.getWeightedAlphaNumCount(compositionPolicyReq, pwdLength);
  }

  @Override
  public boolean isCorrectCharType(char nextChar) {
    return Character.isLetterOrDigit(nextChar);
  }

}
