package com.rsa.ims.authn.policy;

import antlr.RecognitionException;
import antlr.TokenStreamException;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.ims.admin.Authenticator;
import com.rsa.ims.admin.AuthenticatorAdministration;
import com.rsa.ims.authn.AuthenticationCache;
import com.rsa.ims.authn.AuthenticationException;
import com.rsa.ims.authn.MissingAuthenticatorsException;
import com.rsa.ims.authn.impl.policy.AuthenticationMethodBucketImpl;
import com.rsa.ims.authn.impl.policy.parser.ExpressionBaseAST;
import com.rsa.ims.authn.impl.policy.parser.InvalidExpressionException;
import com.rsa.ims.authn.impl.policy.parser.generated.PolicyExpressionLexer;
import com.rsa.ims.authn.impl.policy.parser.generated.PolicyExpressionParser;
import com.rsa.ims.common.AuthenticatorBitSet;
import com.rsa.ims.components.ComponentUtils;

import java.io.StringReader;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * RuntimeAuthenticationPolicy
 * 
 * The AuthenticationPolicy interface describes the implementation of a security 
 * authentication methods. Security Domain defines the security level of authentication
 * for the users who are managed by the authentication domain administrator. 
 * AuthentictionPolicy defines what authentication methods can be used to satisfy 
 * this security level.  With Authentication Policy object one can decide whether given
 * authentication methods meeting security level criteria or not.
 * 
 */
public class RuntimeAuthenticationPolicy extends RuntimePolicyBase 
{

    /**
     * Names the combination rejected by checkForInvalidSequences. It is appended to the message
     * and passed as its parameter.
     */
    private static final String INVALID_CHAIN = "RSA_Password and LDAP_Password";
    // security level
    private int securityLevel = -1;
    // Policy expression
    private String policyExpression = null;
    // cache instance 
    private AuthenticationCache cache = null;
    // admin bean
    private AuthenticatorAdministration authenticatorAccess = null;
    // Policy Guid to be used to associate the position of the policy
    private GUID policyGuidForPosition = null;
    // holds the position of the policy
    private int position = 1;
    // holds the sequence list
    private List sequenceList = null;
    /**
     * default constructor
     */
    public RuntimeAuthenticationPolicy() {
    }

    /**
     * getAuthenticationCache - forward connector method
     */
    private AuthenticationCache getAuthenticationCache() {
        
        // The cache bean is resolved lazily and kept for later calls.
        if (cache == null) {
            cache = (AuthenticationCache)ComponentUtils.getBean("AuthenticationCache");
        }
        return cache;
        
    }

    /**
     * getAuthenticatorAdmin - forward connector method
     */
    private AuthenticatorAdministration getAuthenticatorAdmin() {
        
        if (authenticatorAccess == null) {
            authenticatorAccess = (AuthenticatorAdministration)ComponentUtils.getBean("AuthenticatorAdministration");
        }
        return authenticatorAccess;
        
    }

    /**
     * @param assignedMethods the authentication methods the user has already
     * authenticated with
     * @return true if the policy is satisfied, false if the user needs 
     *             to provide more authentication methods 
     */
    public boolean isPolicySatisfied(AuthenticationMethodBucket assignedMethods) {

        // Throws IllegalStateException if validate() has not built the sequences.
        checkRuntimeInitialized();
        if (assignedMethods == null) {
            return false;
        }
        
        boolean satisfied = false;
        for (int i=0; i<sequenceList.size(); ++i) {
            AuthenticatorBitSet sequence = (AuthenticatorBitSet) sequenceList.get(i);
            // A sequence is met when ANDing it with the user's methods leaves it unchanged,
            // meaning it is a subset of those methods. With sequence {1,3} and user {1,2,3}, the
            // AND is {1,3}, which matches.
            AuthenticatorBitSet result = sequence.AND(((AuthenticationMethodBucketImpl)assignedMethods).getBitSet());
            if (result.equals(sequence)) {
                // success
                satisfied = true;
                break;
            }
        }
        return satisfied;
    }

    /**
     * returns choices of next possible authentication methods
     *
     * @param assignedMethods all the authentication methods that were previously
     * @param registeredAuthnMethods all the authentication methods that were 
     *        registered via UI
     * @return AuthenticationMethodBucket buckets of what user needs to authenticate 
     *             with next to satisfy this policy, 
     * @exception MissingAuthenticatorsException when something wrong with 
     *             the user, such as not haing enough authentication methods
     *             assigned to him to be able to satisy the policy   
     */
    public AuthenticationMethodBucket getNextAuthenticationMethods(Collection registeredAuthnMethods, 
            AuthenticationMethodBucket assignedMethods) 
            throws MissingAuthenticatorsException 
    {

        checkRuntimeInitialized();
        if ( (registeredAuthnMethods == null) 
                || (registeredAuthnMethods.size() == 0) ) 
        {
            // The check is on registeredAuthnMethods even though the message names
            // assignedMethods. assignedMethods may be null, which means a first call.
            throw new IllegalArgumentException("assignedMethods cannot be null or empty");
        }

        // get a set of bits from the assigned methods
        AuthenticatorBitSet userMethods = composeEnabledBitSet(registeredAuthnMethods);
        // holds the upper bound of the array
        int indexValue = -1;
        // holds the sequences that can be satisfied given the assigned methods
        AuthenticatorBitSet[] possibleUnitSequences = new AuthenticatorBitSet[sequenceList.size()];
        for (int i = 0; i < sequenceList.size(); ++i) {
            AuthenticatorBitSet sequence = (AuthenticatorBitSet) sequenceList.get(i);
            AuthenticatorBitSet result = sequence.AND(userMethods);
            if (result.equals(sequence)) {
                // it passes this sequence
                ++indexValue;
                // Entries are packed at the front. Slots past indexValue stay null.
                possibleUnitSequences[indexValue] = sequence;
            }
        }

        if (indexValue < 0) {
            throw new MissingAuthenticatorsException("principal is unable to satisfy " 
                    + "this policy");
        }

        AuthenticationMethodBucketImpl nextAuthenticationMethods = new AuthenticationMethodBucketImpl();

        /* 
             * the information that needs to be marshalled is: 
             *  assigned + possibleToCompleteSequence = auth methods needed
             */
        for (int i =0; i<=indexValue ; i++) {
            AuthenticatorBitSet authnMethodsInSequence = possibleUnitSequences[i];
            AuthenticatorBitSet xorResult = null;
            if (assignedMethods != null) {
                // at least one assigned authenticator 
                AuthenticatorBitSet authnCommon = authnMethodsInSequence
                                                        .AND(((AuthenticationMethodBucketImpl)assignedMethods).getBitSet());
                // As soon as any reachable sequence is fully met, an empty bucket is returned,
                // meaning nothing more is needed.
                if (authnCommon.equals(authnMethodsInSequence)) {
                    // user has met ALL requirements of this sequence 
                    // satisfying this policy
                    return nextAuthenticationMethods;
                }
                // XOR of the met part with the whole sequence leaves the still-missing methods.
                // With sequence {1,3} and met {1}, {3} remains.
                xorResult = authnCommon.XOR(authnMethodsInSequence);
            } else { 
                // first call 
                xorResult = (AuthenticatorBitSet) authnMethodsInSequence.clone();
            }
            int[] indicies = xorResult.getSetBits();
            // Only the lowest missing index of each reachable sequence is offered, so the user
            // gets one next step per path. The XOR result is never empty here, because a full
            // match has already returned.
            nextAuthenticationMethods.addMethodIndex(indicies[0]);
        }
        return nextAuthenticationMethods;
    }

    /**
     * @param registeredAuthnMethods Collection<Authenticator>
     */ 
    private AuthenticatorBitSet composeEnabledBitSet(Collection registeredAuthnMethods) {
        Iterator it = registeredAuthnMethods.iterator();
        AuthenticatorBitSet set = new AuthenticatorBitSet();
        while (it.hasNext()) {
            Authenticator authn = (Authenticator) it.next();
            if (authn.isEnabled()) {
                String componentId = authn.getComponentName();
                set.set(getAuthenticationCache()
                            .lookupAuthenticationMethodIndex(componentId));
            }
        }
        return set;
    }
    
    /**
     * validate
     */
    public void validate() throws InvalidRuntimePolicyException {
        
        ExpressionBaseAST tree = validateSyntax();
        generateRuntime(tree);
        checkForInvalidSequences();

    }

    /**
     * checkForInvalidSequences
     */
    private void checkForInvalidSequences() throws InvalidRuntimePolicyException {
        
        // Holds the LDAP and RSA password bits. A sequence containing both is rejected.
        AuthenticatorBitSet bitset = new AuthenticatorBitSet();
        String component = null;
        
        /*
         * First check if LDAP is in the mix (given it's enabled) and
         * add to bitset 
         */
        try {
            component = getAuthenticationCache().getMappedAuthenticationMethodName("LDAP_Password");
            Authenticator auth = getAuthenticatorAdmin().trustedGetAuthenticator(component);
            if (auth.isEnabled()) {
                bitset.set(getAuthenticationCache().lookupAuthenticationMethodIndex(component));                
            } else {
                // When LDAP password is disabled, the combination is allowed and no check runs.
                return;
            }
        } catch (DataNotFoundException e) {
            // fail to find a method its friendly name
            InvalidComponentIdException ex = new InvalidComponentIdException("Invalid Authentication Method in policy expression", "AUTHN_INVALID_AUTH_METHOD_CHAIN");
            throw ex;
        } catch (AuthenticationException e) {
            // An AuthenticationException while resolving LDAP skips the check and is not treated
            // as an error.
            return;
        }

        // add RSA password to the bitset
        try {
            component = getAuthenticationCache().getMappedAuthenticationMethodName("RSA_Password");
            bitset.set(getAuthenticationCache().lookupAuthenticationMethodIndex(component));
        } catch (AuthenticationException e) {
            // fail to find a method its friendly name
            InvalidComponentIdException ex = new InvalidComponentIdException("Invalid Authentication Method in policy expression", "AUTHN_INVALID_AUTH_METHOD_CHAIN");
            throw ex;
        }

        // reject any sequence that contains both methods of the bitset
        Iterator it = sequenceList.iterator();
        while (it.hasNext()) {
            AuthenticatorBitSet seq = (AuthenticatorBitSet)it.next();
            // The subset test rejects any sequence that requires both methods, whatever else it
            // also requires.
            if (seq.AND(bitset).equals(bitset)) {
                InvalidRuntimePolicyException ex = new 
                    InvalidRuntimePolicyException("Invalid Authentication " 
                            + "Method combination in policy expression" + 
                            INVALID_CHAIN, "AUTHN_INVALID_AUTH_METHOD_CHAIN", 
                            new Object[] { INVALID_CHAIN });

                throw ex;
            }
        }

    }
    
    /**
     * validateSyntax
     */
    private ExpressionBaseAST validateSyntax() 
            throws InvalidRuntimePolicyException {

        if (policyExpression == null) {
            throw new IllegalStateException("policy expression cannot be null");
        }
        
        // parse tree
        ExpressionBaseAST tree;
        // Using one parser over one lexer lets the second policyexpr() call continue from where
        // the first one stopped.
        PolicyExpressionLexer strReader = new PolicyExpressionLexer(new StringReader(policyExpression));
        PolicyExpressionParser parser = new PolicyExpressionParser(strReader);
        try {
            parser.policyexpr();
        } catch (RecognitionException e) {
            // invalid
            InvalidPolicySyntaxException ex = new InvalidPolicySyntaxException("Error in policy expression ", "AUTHN_INVALID_POLICY_EXPR");
            throw ex;
        } catch (TokenStreamException e) {
            // invalid
            InvalidPolicySyntaxException ex = new InvalidPolicySyntaxException("Error in policy expression ", "AUTHN_INVALID_POLICY_EXPR");
            throw ex;
        }
        // The tree is taken before re-parsing, because the second call overwrites the parser's
        // AST.
        tree = (ExpressionBaseAST) parser.getAST();

        /* re-parse to ensure no left over characters - results in
         * multiple policies being defined per one policy expression
         */
        boolean haltNow = false;
        try {
            // At end of input this call has to fail. If it succeeds, more text remained after the
            // first expression, such as "a b".
            parser.policyexpr();
        } catch(Exception e) {
            // fine..
            haltNow = true;
        }

        if (!haltNow) {
            InvalidPolicySyntaxException ex = new InvalidPolicySyntaxException("error in policy expression: multiple policies in expression", "AUTHN_MULTIPLE_POLICIES_IN_EXPR");
            throw ex;
        }

        return tree;
        
    }

    /**
     * generateRuntime
     */
    private void generateRuntime(ExpressionBaseAST tree) 
            throws InvalidComponentIdException {
    
        // Runs the AND and OR composition over the tree. An unknown component id becomes an
        // InvalidComponentIdException.
        try {
            
            sequenceList = tree.getSequences();       
            
        } catch (InvalidExpressionException e) {
            
            throw new InvalidComponentIdException("Invalid Authentication Method in policy expression", "AUTHN_INVALID_AUTH_METHOD_IN_EXPR");
            
        }
      
    }
    
    /**
     * checkRuntimeInitialized
     */
    private void checkRuntimeInitialized() {
        if (sequenceList == null) {
            throw new IllegalStateException("runtime sequence list is null."
                + " Possible that runtime policy has not been initialized "
                + "via validate()");
        }
    }
    
    /**
     * toString
     */
    public String toString() 
    {
        return "{security level : " + securityLevel +
                ",  policy expression : " + policyExpression + "}" ; 
    }
    
    /**
     * @return security level, -1 means uninitialized
     */
    public int getSecurityLevel() {
        return securityLevel;
    }

    /**
     * @param securityLevel - sets the security level instance variable
     */
    public void setSecurityLevel(int securityLevel) {
        this.securityLevel = securityLevel;
    }

    /**
     * @return the policy expression
     */
    public String getPolicyExpression() {
        return policyExpression;
    }

    /**
     * @param policyExpression - sets the policy expression instance variable
     */
    public void setPolicyExpression(String policyExpression) {
        this.policyExpression = policyExpression;
    }

    public String getName() {
        return getPolicyExpression();
    }

    public void setPolicyGuidForPosition(GUID policyGuid) {
        this.policyGuidForPosition = policyGuid; 
    }
    public int getPosition() {
        return this.position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
    
    public GUID getPolicyGuidForPosition() {
        return this.policyGuidForPosition;
    }
}
