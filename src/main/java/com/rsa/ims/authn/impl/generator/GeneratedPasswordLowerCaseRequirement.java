/*
 * Collects lower-case characters, as tested by Character.isLowerCase, up to the policy's minimum
 * lower-case count; a minimum of zero keeps it out of enforcement.
 */
package com.rsa.ims.authn.impl.generator;

import com.rsa.ims.authn.impl.policy.PasswordPolicyCompositionRequirement;

public final class GeneratedPasswordLowerCaseRequirement extends GeneratedPasswordRequirementImpl {

  @Override
  public int extractApplicableMinValue(PasswordPolicyCompositionRequirement compositionPolicyReq, int pwdLength) {
    return compositionPolicyReq.getMinRequiredLowerCase();
  }

  @Override
  public boolean isCorrectCharType(char nextChar) {
    return Character.isLowerCase(nextChar);
  }

}
