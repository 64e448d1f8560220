/*
 * Takes the special-character share of the wildcard fill, which is the wildcard total minus the
 * letters-or-digits share, and accepts anything that is not a letter or digit.
 */
package com.rsa.ims.authn.impl.generator;

import com.rsa.ims.authn.impl.policy.PasswordPolicyCompositionRequirement;

public final class GeneratedPasswordWildcardSpecialCharRequirement extends GeneratedPasswordRequirementImpl {

  @Override
  public int extractApplicableMinValue(PasswordPolicyCompositionRequirement compositionPolicyReq, int pwdLength) {
    return GeneratedPasswordWildcardRequirement.getWeightedSpecialCharCount(compositionPolicyReq, pwdLength);
  }

  @Override
  public boolean isCorrectCharType(char nextChar) {
    return !Character.isLetterOrDigit(nextChar);
  }

}
