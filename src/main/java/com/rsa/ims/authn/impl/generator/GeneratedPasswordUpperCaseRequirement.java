/*
 * Collects upper-case letters, as tested by Character.isUpperCase, up to the policy's minimum
 * upper-case count; a minimum of zero keeps it out of enforcement.
 */
package com.rsa.ims.authn.impl.generator;

import com.rsa.ims.authn.impl.policy.PasswordPolicyCompositionRequirement;

public final class GeneratedPasswordUpperCaseRequirement extends GeneratedPasswordRequirementImpl {

  @Override
  public int extractApplicableMinValue(PasswordPolicyCompositionRequirement compositionPolicyReq, int pwdLength) {
    return compositionPolicyReq.getMinRequiredUpperCase();
  }

  @Override
  public boolean isCorrectCharType(char nextChar) {
    return Character.isUpperCase(nextChar);
  }

}
