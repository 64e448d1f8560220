package com.rsa.ims.authn.impl.policy;

import antlr.RecognitionException;
import antlr.TokenStreamException;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.ims.admin.Authenticator;
import com.rsa.ims.admin.AuthenticatorAdministration;
import com.rsa.ims.authn.AuthenticationCache;
import com.rsa.ims.authn.AuthenticationException;
import com.rsa.ims.authn.MissingAuthenticatorsException;
import com.rsa.ims.authn.impl.policy.parser.ExpressionBaseAST;
import com.rsa.ims.authn.impl.policy.parser.InvalidExpressionException;
import com.rsa.ims.authn.impl.policy.parser.generated.PolicyExpressionLexer;
import com.rsa.ims.authn.impl.policy.parser.generated.PolicyExpressionParser;
import com.rsa.ims.authn.policy.AuthenticationMethodBucket;
import com.rsa.ims.authn.policy.InvalidComponentIdException;
import com.rsa.ims.authn.policy.InvalidPolicySyntaxException;
import com.rsa.ims.authn.policy.InvalidRuntimePolicyException;
import com.rsa.ims.authn.policy.RuntimeAuthenticationPolicy;
import com.rsa.ims.common.AuthenticatorBitSet;
import com.rsa.ims.components.ComponentUtils;

import java.io.StringReader;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Runtime form of an authentication policy expression. validate() must run first: it parses the
 * expression into sequenceList, and every evaluation method throws IllegalStateException until it
 * has.
 */
public class RuntimeAuthenticationPolicyImpl extends RuntimePolicyBase implements RuntimeAuthenticationPolicy {

	private static final long serialVersionUID = -5768761175498812462L;
	private static final String INVALID_CHAIN = "RSA_Password and LDAP_Password";
	private int securityLevel = -1;
	private String policyExpression = null;

	private AuthenticationCache cache = null;
	private AuthenticatorAdministration authenticatorAccess = null;
	private GUID policyGuidForPosition = null;
	private int position = 1;

	/*
	 * A sequence of combinations of authenticators that satisfy the policy. An
	 * authenticator is a single authentication method like: Password. But
	 * authenticator sets satisfy the whole policy like: WinCard or
	 * LDAP_Password. Realize that if WinCard alone by itself satisfies the
	 * policy, [WinCard, (WinCard or Password)] also satisfies it. But we list
	 * it as smallest combinations possible.
	 */
	private List<AuthenticatorBitSet> sequenceList = null;

	/**
	 * Looked up lazily and kept for the object's life, so the component lookup happens once per
	 * instance, not once per call.
	 */
	private AuthenticationCache getAuthenticationCache() {
		if (cache == null) {
			cache = (AuthenticationCache) ComponentUtils
					.getBean("AuthenticationCache");
		}
		return cache;
	}

	private AuthenticatorAdministration getAuthenticatorAdmin() {
		if (authenticatorAccess == null) {
			authenticatorAccess = (AuthenticatorAdministration) ComponentUtils
					.getBean("AuthenticatorAdministration");
		}
		return authenticatorAccess;
	}

	@Override
	public boolean isPolicySatisfied(AuthenticationMethodBucket satisfiedMethods) {
		checkRuntimeInitialized();
		// satisfiedMethodIndices is null that means no methods
		// nothing is satisfied
		if (satisfiedMethods == null)
			return false;
		// An empty sequenceList leaves this false, so a policy with no combinations is never
		// satisfied.
		boolean retVal = false;

		/*
		 * Within each policy, the method is ANDed to check whether we have gone
		 * through all satisfaction conditions
		 */
		for (int ii = 0; ii < sequenceList.size(); ii++) {
			AuthenticatorBitSet policyBs = sequenceList.get(ii);
			// The cast means satisfiedMethods must be an AuthenticationMethodBucketImpl; any other
			// bucket type fails with ClassCastException.
			AuthenticatorBitSet result = policyBs
					.and(((AuthenticationMethodBucketImpl) satisfiedMethods)
							.getBitSet());
			/*
			 * Once policyBs and satisfiedBs are ANDed and they are still the
			 * same as policyBs means satisfiedBs is a superset of
			 * policy-satisfying configuration
			 */
			if (result.equals(policyBs)) {
				retVal = true;
				break;
			}
		}
		return retVal;
	}

	@Override
	public AuthenticationMethodBucket getNextAuthenticationMethods(
			Collection<Authenticator> assignedMethods,
			AuthenticationMethodBucket satisfiedMethods)
			throws MissingAuthenticatorsException {
		checkRuntimeInitialized();
		/*
		 * List out all the conditions that satisfy the policy The conditions
		 * should have those authenticator methods that are enabled and assigned
		 * to the principal
		 */
		if (assignedMethods == null || assignedMethods.size() == 0) {
			// An empty assignment can never satisfy a combination, so it is rejected before any
			// evaluation.
			throw new IllegalArgumentException(
					"assignedMethods cannot be null or empty");
		}

		AuthenticatorBitSet enabledBitSet = composeEnabledBitSet(assignedMethods);

		// Last filled slot in candidates, so -1 means none; candidates is sized for the worst case
		// of every combination qualifying.
		int candidateIndex = -1;
		AuthenticatorBitSet candidates[] = new AuthenticatorBitSet[sequenceList
				.size()];
		/*
		 * Collect the policy combinations that the enabled methods can satisfy
		 */
		for (int ii = 0; ii < sequenceList.size(); ii++) {
			AuthenticatorBitSet policy = sequenceList.get(ii);
			AuthenticatorBitSet result = policy.and(enabledBitSet);
			if (result.equals(policy)) {
				/*
				 * the enabled set of authenticator methods can satisfy at least
				 * one of the combinations
				 */
				candidateIndex++;
				candidates[candidateIndex] = policy;
			}
		}
		if (candidateIndex < 0) {
			throw new MissingAuthenticatorsException(
					"principal is unable to satisfy this policy");
		}

		/*
		 * For each candidate combination, add the first method that is still
		 * missing; stop as soon as one combination is already fully satisfied.
		 */
		AuthenticationMethodBucketImpl retBucket = new AuthenticationMethodBucketImpl();
		// Candidates are visited in sequenceList order, and one method is added per unsatisfied
		// candidate. Meeting a fully satisfied candidate stops the loop, keeping only what earlier
		// candidates added.
		for (int ii = 0; ii <= candidateIndex; ii++) {
			AuthenticatorBitSet policy = candidates[ii];
			AuthenticatorBitSet result = null;
			if (satisfiedMethods != null) {
				result = policy
						.and(((AuthenticationMethodBucketImpl) satisfiedMethods)
								.getBitSet());
				if (result.equals(policy)) {
					/*
					 * Password is done. Complete
					 */
					break;
				}
				/*
				 * Remove the already satisfied methods from the combination
				 */
				result = result.xor(policy);
			} else {
				result = (AuthenticatorBitSet) policy.clone();
			}

			// Adds the lowest missing method index of this combination. Two candidates may add the
			// same index.
			retBucket.addMethodIndex(result.getSetBits()[0]);
		}
		return retBucket;
	}

	/**
	 * Only enabled authenticators count. Each component name is mapped to its method index through
	 * the cache.
	 */
	private AuthenticatorBitSet composeEnabledBitSet(
			Collection<Authenticator> assigned) {
		Iterator<Authenticator> iter = assigned.iterator();
		AuthenticatorBitSet enabledSet = new AuthenticatorBitSet();
		String compId;
		while (iter.hasNext()) {
			Authenticator methodId = iter.next();
			if (methodId.isEnabled()) {
				compId = methodId.getComponentName();
				enabledSet.set(getAuthenticationCache()
						.lookupAuthenticationMethodIndex(compId));
			}
		}
		return enabledSet;
	}

	@Override
	public void validate() throws InvalidRuntimePolicyException {
		// Order matters: generateRuntime needs the parsed tree, and checkForInvalidSequences reads
		// the sequenceList it builds.
		ExpressionBaseAST syntaxTree = validateSyntax();
		generateRuntime(syntaxTree);
		checkForInvalidSequences();
	}

	/*
	 * Hard code the invalid method chains here.
	 */
	private void checkForInvalidSequences()
			throws InvalidRuntimePolicyException {

		// Built to hold the LDAP_Password and RSA_Password method bits; a chain is rejected only
		// if it contains both.
		AuthenticatorBitSet maskOfInvalidSequence = new AuthenticatorBitSet();
		String mappedName = null;
		try {
			mappedName = getAuthenticationCache()
					.getMappedAuthenticationMethodName("LDAP_Password");
			// Make sure the authenticator has been enabled
			Authenticator authenticator = getAuthenticatorAdmin()
					.trustedGetAuthenticator(mappedName);
			// If LDAP_Password is disabled, the combination check is skipped entirely. An
			// AuthenticationException in this first lookup also skips it.
			if (!authenticator.isEnabled()) {
				return;
			}
			int index = getAuthenticationCache().lookupAuthenticationMethodIndex(
					mappedName);
			maskOfInvalidSequence.set(index);
		} catch (DataNotFoundException ex) {
			throw new InvalidComponentIdException(
					"Invalid Authentication Method in policy expression", "AUTHN_INVALID_AUTH_METHOD_CHAIN");
		} catch (AuthenticationException ex) {
			// ignore
			return;
		}

		// Unlike the first lookup, a failure to resolve RSA_Password here makes the whole policy
		// invalid.
		try {
			mappedName = getAuthenticationCache()
					.getMappedAuthenticationMethodName("RSA_Password");
			int index = getAuthenticationCache().lookupAuthenticationMethodIndex(
					mappedName);
			maskOfInvalidSequence.set(index);
		} catch (AuthenticationException ex) {
			// something is wrong
			throw new InvalidComponentIdException(
					"Invalid Authentication Method in policy expression", "AUTHN_INVALID_AUTH_METHOD_CHAIN");
		}

		// no chain in sequenceList may contain both masked methods
		Iterator<AuthenticatorBitSet> iter = sequenceList.iterator();
		while (iter.hasNext()) {
			AuthenticatorBitSet chain = iter.next();
			AuthenticatorBitSet result = chain.and(maskOfInvalidSequence);
			// The AND equals the mask only when the chain holds every masked bit.
			if (result.equals(maskOfInvalidSequence)) {
				throw new InvalidRuntimePolicyException(
						"Invalid Authentication Method combination in policy expression" + INVALID_CHAIN, "AUTHN_INVALID_AUTH_METHOD_CHAIN", new Object[] { INVALID_CHAIN });
			}
		}
	}

	private ExpressionBaseAST validateSyntax()
			throws InvalidRuntimePolicyException {
		if (policyExpression == null)
			throw new IllegalStateException("policy expression cannot be null");
		PolicyExpressionLexer lexer = new PolicyExpressionLexer(
				new StringReader(policyExpression));
		PolicyExpressionParser parser = new PolicyExpressionParser(lexer);
		try {
			parser.policyexpr();
		} catch (RecognitionException e) {
			throw new InvalidPolicySyntaxException(
					"Error in policy expression ", "AUTHN_INVALID_POLICY_EXPR");
		} catch (TokenStreamException e) {
			throw new InvalidPolicySyntaxException(
					"Error in policy expression ", "AUTHN_INVALID_POLICY_EXPR");
		}

		// The tree from the first successful parse is kept before the parser is asked for a second
		// expression.
		ExpressionBaseAST retAST = (ExpressionBaseAST) parser.getAST();
		boolean invalid = false;
		try {
			// only a single policy expression is allowed
			parser.policyexpr();
			invalid = true;
		} catch (Exception e) {
			invalid = false;
		}
		if (invalid) {
			throw new InvalidPolicySyntaxException(
					"error in policy expression: multiple policies in expression", "AUTHN_MULTIPLE_POLICIES_IN_EXPR");
		}
		return retAST;
	}

	private void generateRuntime(ExpressionBaseAST syntaxTree)
			throws InvalidComponentIdException {

		try {
			// Replaces any sequence list from an earlier validate() call.
			sequenceList = syntaxTree.getSequences();
		} catch (InvalidExpressionException ex) {
			throw new InvalidComponentIdException(
					"Invalid Authentication Method in policy expression","AUTHN_INVALID_AUTH_METHOD_IN_EXPR");
		}
	}

	/**
	 * Guard shared by both evaluation methods: sequenceList is only set by validate().
	 */
	private void checkRuntimeInitialized() {
		if (sequenceList == null) {
			throw new IllegalStateException(
					"runtime sequence list is null. "
							+ "Possible that runtime policy has not been initialized via validate()");
		}
	}

	@Override
	public String toString() {
		String text = "{" + "security level : " + securityLevel + ",  "
				+ "policy expression : " + policyExpression + "}";
		return text;
	}

	@Override
	public int getSecurityLevel() {
		return securityLevel;
	}

	@Override
	public void setSecurityLevel(int newSecurityLevel) {
		this.securityLevel = newSecurityLevel;
	}

	@Override
	public String getPolicyExpression() {
		return policyExpression;
	}

	@Override
	public void setPolicyExpression(String expression) {
		policyExpression = expression;
	}

	@Override
	public String getName() {
		// A policy's name is its expression text.
		return getPolicyExpression();
	}

	public void setPolicyGuidForPosition(GUID policyGuidForPosition) {
		this.policyGuidForPosition = policyGuidForPosition;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public GUID getPolicyGuidForPosition() {
		return policyGuidForPosition;
	}

}
