/*
 * Fills the length left after the alpha, numeric and special minimums, splitting it between a
 * letters-or-digits child and a special-character child.
 */
package com.rsa.ims.authn.impl.generator;

import com.rsa.ims.authn.impl.policy.PasswordPolicyCompositionRequirement;

public final class GeneratedPasswordWildcardRequirement extends GeneratedPasswordRequirementComposite {

  private static final float ALPHANUM_RATIO = 2.0f/3.0f;
	
  private static final Class[] subReqClassArr = {
    GeneratedPasswordWildcardAlphanumericRequirement.class,
    GeneratedPasswordWildcardSpecialCharRequirement.class
  };

  Class[] getSubRequirementClasses() {
    return subReqClassArr;
  }
	
  protected static int getTotalNumberWild(PasswordPolicyCompositionRequirement compositionPolicyReq, int pwdLength) {
    return pwdLength
      - compositionPolicyReq.getMinRequiredAlpha()
      - compositionPolicyReq.getMinRequiredNumeric()
      - compositionPolicyReq.getMinSpecialChars();
  }

  /**
   * All wildcards go to letters or digits when specials are prohibited, and none when both letters
   * and digits are prohibited. Otherwise the share is two thirds, truncated: length 12 with
   * minimums 4, 2 and 1 leaves 5 wildcards, giving (int)(5 * 2/3) = 3.
   */
  protected static int getWeightedAlphaNumCount(PasswordPolicyCompositionRequirement compositionPolicyReq, int pwdLength) {
    if(compositionPolicyReq.mustProhibitSpecial()) {
      return getTotalNumberWild(compositionPolicyReq, pwdLength);
    } else if(compositionPolicyReq.mustProhibitAlpha() && compositionPolicyReq.mustProhibitNumeric()) {
      return 0;
    } else {
      return(int)(getTotalNumberWild(compositionPolicyReq, pwdLength) * ALPHANUM_RATIO);
    }
  }

  /**
   * The remainder, 2 in that example, goes to special characters, so the two shares always sum to
   * the wildcard total.
   */
  protected static int getWeightedSpecialCharCount(PasswordPolicyCompositionRequirement compositionPolicyReq, int pwdLength) {
    return getTotalNumberWild(compositionPolicyReq, pwdLength) - getWeightedAlphaNumCount(compositionPolicyReq, pwdLength);
  }
 
}
