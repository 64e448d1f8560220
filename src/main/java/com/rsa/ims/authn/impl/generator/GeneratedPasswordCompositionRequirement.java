/*
 * Top-level requirement that PasswordGeneratorImpl builds: letters, digits, special characters and
 * the wildcard fill for the remaining length, each enforced only when its count is positive.
 */
package com.rsa.ims.authn.impl.generator;

public class GeneratedPasswordCompositionRequirement extends GeneratedPasswordRequirementComposite {
	
  private static final Class[] subReqClassArr = {
    GeneratedPasswordAlphaRequirement.class,
    GeneratedPasswordNumericRequirement.class,
    GeneratedPasswordSpecialCharRequirement.class,
    GeneratedPasswordWildcardRequirement.class
  };

  Class[] getSubRequirementClasses() {
    return subReqClassArr;
  }

}
