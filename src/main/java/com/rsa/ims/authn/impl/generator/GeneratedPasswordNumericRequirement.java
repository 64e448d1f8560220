/*
 * Collects digits, as tested by Character.isDigit, up to the policy's minimum numeric count; with
 * a minimum of zero the parent composite skips it.
 */
package com.rsa.ims.authn.impl.generator;

import com.rsa.ims.authn.impl.policy.PasswordPolicyCompositionRequirement;

public final class GeneratedPasswordNumericRequirement extends GeneratedPasswordRequirementImpl {

  @Override
  public int extractApplicableMinValue(PasswordPolicyCompositionRequirement compositionPolicyReq, int pwdLength) {
    return compositionPolicyReq.getMinRequiredNumeric();
  }

  @Override
  public boolean isCorrectCharType(char nextChar) {
    return Character.isDigit(nextChar);
  }

}
