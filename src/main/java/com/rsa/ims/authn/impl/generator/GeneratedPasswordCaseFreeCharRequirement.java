/*
 * Fills the part of the alpha minimum not already claimed by the lower- and upper-case minimums,
 * accepting letters of either case.
 */
package com.rsa.ims.authn.impl.generator;

import com.rsa.ims.authn.impl.policy.PasswordPolicyCompositionRequirement;

public final class GeneratedPasswordCaseFreeCharRequirement extends GeneratedPasswordRequirementImpl {

  @Override
  public int extractApplicableMinValue(PasswordPolicyCompositionRequirement compositionPolicyReq, int pwdLength) {
    // E.g. 5 alpha minus 2 lower minus 1 upper gives 3; a result of zero or less keeps this
    // requirement out of enforcement.
    return compositionPolicyReq.getMinRequiredAlpha() -
      compositionPolicyReq.getMinRequiredLowerCase() -
      compositionPolicyReq.getMinRequiredUpperCase();
  }

  @Override
  public boolean isCorrectCharType(char nextChar) {
    return Character.isLetter(nextChar);
  }

}
