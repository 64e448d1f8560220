package com.rsa.ims.condition.scope;

import com.rsa.ims.condition.Condition;
import com.rsa.ims.condition.ScopeComparisonException;
import com.rsa.ims.condition.impl.ConditionImpl;
import com.rsa.ims.condition.impl.NodeUtil;

/**
 * 
 * Class Name: ScopeFacade Description: The class provides methods to compare
 * the scope of a rule with the scope of a policy
 * 
 */

public final class ScopeFacade {

    private ScopeFacade() {

    }

    /**
     * Compares the scope of the rule, restricted to the policy, with the scope
     * of the policy
     * 
     * @param rule
     * @param policy
     * @return the result of the canonical form comparison
     * @throws ScopeComparisonException
     */
    public static boolean compareScope(Condition rule, Condition policy)
            throws ScopeComparisonException {
        // Both arguments must be ConditionImpl instances, otherwise the casts throw
        // ClassCastException.
        ConditionImpl rule1 = (ConditionImpl) rule;
        ConditionImpl policy1 = (ConditionImpl) policy;
        ScopeTreeNode policyTree = ScopeTreeNode
                .convertConditionNodeToScopeTreeNode(policy1.getRoot());
        // The rule tree is the conjunction of policy and rule, so the rule scope is always
        // restricted to the policy before the two canonical forms are compared.
        ScopeTreeNode ruleTree = ScopeTreeNode
                .convertConditionNodeToScopeTreeNode(NodeUtil.andTwoNodes(
                        policy1.getRoot(), rule1.getRoot()));

        ScopeCanonicalForm policyScope = ScopeCanonicalForm
                .convertScopeTreeNodeToScopeCanonicalForm(policyTree);

        ScopeCanonicalForm ruleScope = ScopeCanonicalForm
                .convertScopeTreeNodeToScopeCanonicalForm(ruleTree);

        // The receiver is the restricted rule scope and the argument is the policy scope; swapping
        // them changes the meaning of the comparison.
        return ruleScope.compare(policyScope);
    }
}
