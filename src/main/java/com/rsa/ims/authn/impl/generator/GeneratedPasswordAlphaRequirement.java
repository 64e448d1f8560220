/*
 * Groups the lower-case, upper-case and case-free letter requirements so that together they supply
 * the policy's minimum count of letters.
 */
package com.rsa.ims.authn.impl.generator;

public final class GeneratedPasswordAlphaRequirement extends GeneratedPasswordRequirementComposite {
	
  private static final Class[] subReqClassArr = {
    GeneratedPasswordLowerCaseRequirement.class,
    GeneratedPasswordUpperCaseRequirement.class,
    GeneratedPasswordCaseFreeCharRequirement.class
  };

  Class[] getSubRequirementClasses() {
    return subReqClassArr;
  }

}
