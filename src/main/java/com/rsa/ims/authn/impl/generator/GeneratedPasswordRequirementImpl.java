/*
 * Serves as a leaf requirement: a subclass supplies the minimum count from the policy and a
 * character test, and this class collects accepted characters into buff until minLength is
 * reached. The same instance is reinitialized for each password, which replaces buff.
 */
package com.rsa.ims.authn.impl.generator;

import com.rsa.ims.authn.generator.GeneratedPasswordRequirement;
import com.rsa.ims.authn.impl.policy.PasswordPolicyCompositionRequirement;

public abstract class GeneratedPasswordRequirementImpl implements GeneratedPasswordRequirement {

  StringBuffer buff;
  int minLength;

  public GeneratedPasswordRequirementImpl() {
    buff = new StringBuffer();
    minLength = 0;
  }

  /**
   * Classes that turn out to be composites are rebuilt through the composite factory so their
   * children get populated; the first instance is discarded.
   */
  public static GeneratedPasswordRequirement getInstance(Class requirementImplClass) {
    GeneratedPasswordRequirement pwdRequirementImpl = null;
    try {
      pwdRequirementImpl = (GeneratedPasswordRequirement)requirementImplClass.newInstance();  
    } catch(Exception e) {
      throw new RuntimeException(e);
    }
    if(pwdRequirementImpl instanceof GeneratedPasswordRequirementComposite) {
      pwdRequirementImpl = GeneratedPasswordRequirementComposite.getInstance(requirementImplClass);
    }
    return pwdRequirementImpl;
  }

  abstract public int extractApplicableMinValue(
    PasswordPolicyCompositionRequirement compositionPolicyReq, int pwdLength);

  abstract public boolean isCorrectCharType(char nextChar);

  public boolean initializeIfApplicable(
    PasswordPolicyCompositionRequirement compositionPolicyReq, int pwdLength) {

    int minReqForThisReq = extractApplicableMinValue(compositionPolicyReq, pwdLength);
    // Only a positive minimum enables the requirement. Zero or a negative value returns false and
    // leaves the earlier buff and minLength as they were.
    if(minReqForThisReq > 0) {
      minLength = minReqForThisReq;
      buff = new StringBuffer();
      return true;
    } else {
      return false;
    }
  }

  public boolean useCharIfApplicable(char nextChar) {
    if(isCorrectCharType(nextChar)) {
      buff.append(nextChar);
      return true;
    } else {
      return false;
    }
  }

  public boolean isSatisfied() {
    return buff.length() >= minLength;
  }

  public void appendResult(StringBuffer outBuff) {
    outBuff.append(buff);
  }
}
