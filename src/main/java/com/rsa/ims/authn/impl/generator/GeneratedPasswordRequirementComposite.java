/*
 * Forms a tree node of password requirements. getInstance instantiates the subclass and
 * recursively builds each child named by getSubRequirementClasses, so nested composites become
 * subtrees. initializeIfApplicable must run first for each password: it selects the children with
 * positive minimums, and only those receive characters, decide satisfaction and contribute output.
 * Each character goes to the first unsatisfied enforced child that accepts it, so the order of the
 * class arrays sets priority.
 */
package com.rsa.ims.authn.impl.generator;

import com.rsa.ims.authn.generator.GeneratedPasswordRequirement;
import com.rsa.ims.authn.impl.policy.PasswordPolicyCompositionRequirement;

import java.util.ArrayList;
import java.util.List;

public abstract class GeneratedPasswordRequirementComposite implements GeneratedPasswordRequirement {

  private final List<GeneratedPasswordRequirement> allSubRequirements;
  private List<GeneratedPasswordRequirement> enforcedSubRequirements;

  private static final int MAX_EXPECTED_SUBREQS = 5;

  public GeneratedPasswordRequirementComposite() {
    allSubRequirements = new ArrayList<GeneratedPasswordRequirement>(MAX_EXPECTED_SUBREQS);
    enforcedSubRequirements = new ArrayList<GeneratedPasswordRequirement>(MAX_EXPECTED_SUBREQS);
  }

  public static GeneratedPasswordRequirement getInstance(Class requirementImplClass) {
    GeneratedPasswordRequirementComposite pwdRequirementImpl = null;
    try {
      pwdRequirementImpl = (GeneratedPasswordRequirementComposite)requirementImplClass.newInstance();  
    } catch(Exception e) {
      throw new RuntimeException(e);
    }
    Class[] subReqClassArr = pwdRequirementImpl.getSubRequirementClasses();
    for(int i = 0; i < subReqClassArr.length; i++) {
      pwdRequirementImpl.allSubRequirements.add(GeneratedPasswordRequirementImpl.getInstance(subReqClassArr[i]));
    }
    return pwdRequirementImpl;
  }

  abstract Class[] getSubRequirementClasses();

  public boolean initializeIfApplicable(PasswordPolicyCompositionRequirement compositionPolicyReq, int pwdLength) {
    // Clearing first lets one tree be reused for several passwords, as generatePasswords does.
    enforcedSubRequirements.clear();
    for(GeneratedPasswordRequirement curReq: allSubRequirements) {
      if(curReq.initializeIfApplicable(compositionPolicyReq, pwdLength)) {
        enforcedSubRequirements.add(curReq);
      }
    }

    return(enforcedSubRequirements.size() > 0);
  }

  public boolean useCharIfApplicable(char nextChar) {
    boolean wasApplicable = false;
    for(GeneratedPasswordRequirement curReq: enforcedSubRequirements) {
      // Skipping satisfied children stops one child from absorbing characters another still needs.
      // For example, once lower-case has its 2 letters, a further lower-case letter falls through
      // upper-case to the case-free child.
      if(!curReq.isSatisfied() && curReq.useCharIfApplicable(nextChar)) {
        wasApplicable = true;
        break;
      }
    }
    return wasApplicable;
  }

  public boolean isSatisfied() {
    // With no enforced children this stays true, so the composite counts as satisfied at once.
    boolean isSatisfied = true;
    for(GeneratedPasswordRequirement curReq: enforcedSubRequirements) {
      if(!curReq.isSatisfied()) {
        isSatisfied = false;
        break;
      }
    }
    return isSatisfied;
  }

  public void appendResult(StringBuffer outBuff) {
    for(GeneratedPasswordRequirement curReq: enforcedSubRequirements) {
      curReq.appendResult(outBuff);
    }
  }
}
