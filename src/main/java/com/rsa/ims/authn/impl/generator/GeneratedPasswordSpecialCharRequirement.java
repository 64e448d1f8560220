/*
 * Collects characters that are neither letters nor digits, up to the policy's minimum special
 * count; within the generator's printable range that means punctuation and symbols.
 */
package com.rsa.ims.authn.impl.generator;

import com.rsa.ims.authn.impl.policy.PasswordPolicyCompositionRequirement;

public final class GeneratedPasswordSpecialCharRequirement extends GeneratedPasswordRequirementImpl {

  @Override
  public int extractApplicableMinValue(PasswordPolicyCompositionRequirement compositionPolicyReq, int pwdLength) {
    return compositionPolicyReq.getMinSpecialChars();
  }

  @Override
  public boolean isCorrectCharType(char nextChar) {
    return !Character.isLetterOrDigit(nextChar);
  }

}
