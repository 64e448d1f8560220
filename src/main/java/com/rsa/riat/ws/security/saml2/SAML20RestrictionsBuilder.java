package com.rsa.riat.ws.security.saml2;

import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.riat.authn.STSConfiguration;
import com.rsa.riat.authn.policy.RuntimeSTSPolicy;
import com.rsa.riat.core.STSMessageKey;
import com.rsa.riat.utils.IMSUtil;
import com.rsa.riat.ws.security.SAMLAuthnHandler;
import com.rsa.riat.ws.security.saml2.elements.DelegationRestriction;
import com.rsa.riat.ws.security.saml2.elements.RSAAdvice;
import com.rsa.riat.ws.security.saml2.elements.RenewRestriction;
import com.rsa.riat.ws.security.trust.KeyType;
import com.rsa.riat.ws.security.trust.RSAGenericToken;
import com.rsa.riat.ws.security.trust.Token;
import com.rsa.riat.ws.security.trust.TokenContext;
import com.rsa.riat.ws.security.trust.WSTrustException;
import com.rsa.riat.ws.security.trust.authn.AuthnInfo;
import com.rsa.riat.ws.security.trust.elements.AdviceAttribute;
import com.rsa.riat.ws.security.trust.elements.EndpointReference;
import com.rsa.riat.ws.security.trust.elements.Participants;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.opensaml.saml2.core.Advice;
import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.Attribute;
import org.opensaml.saml2.core.Audience;
import org.opensaml.saml2.core.AudienceRestriction;
import org.opensaml.saml2.core.AuthnStatement;
import org.opensaml.saml2.core.Condition;
import org.opensaml.saml2.core.Conditions;
import org.opensaml.saml2.core.ProxyRestriction;
import org.opensaml.samlext.saml2delrestrict.Delegate;
import org.opensaml.samlext.saml2delrestrict.DelegationRestrictionType;
import org.opensaml.samlext.saml2delrestrict.impl.DelegationRestrictionTypeImpl;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.schema.XSString;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * This class provides the functionality for renew, audience, proxy restrictions.
 */
public class SAML20RestrictionsBuilder {
    /** Logger. */
    private static TraceLog logger = TraceLog.getTraceLogger(SAMLAuthnHandler.class);

    /** STS Configuration. */
    private static STSConfiguration stsConfig;

    /** STSPolicy. */
    private static RuntimeSTSPolicy stsPolicy;

    /**
     * These fields are injected by Spring, while the static configuration and policy come only
     * from init.
     */
    @Autowired(required = true)
    private IMSUtil imsUtil;

    @Autowired(required = true)
    private SAML20Builder saml20Builder;

    /**
     * Form the renew restrictions.
     *
     * @param tokenContext TokenContext
     *
     * @param samlAssertion The SAML Assertion
     */
    public void formRenewRestriction(TokenContext tokenContext, Assertion samlAssertion) {
        // The context must carry authentication info. The token inside it may be null.
        Token token = tokenContext.getAuthenticationInfo().getToken();
        Conditions conditions = samlAssertion.getConditions();

        // Create the RENEW RESTRICTIONS only for Renewable Tokens.
        if (tokenContext.isRenewable()) {

            // The SAML 2.0 assertion token type is the only case where the token can be cast to
            // RSAGenericToken and carry an old assertion.
            if ((null != token) && "urn:oasis:names:tc:SAML:2.0:assertion".equals(token.getType())) {
                RSAGenericToken samlToken = ((RSAGenericToken) token);
                // The old renew restriction is read before the delegated check, so the old
                // assertion must have Conditions on both branches.
                RenewRestriction renewRestrictionToBeCopied =
                        getRenewRestrictionFromOldAssertion((Assertion) samlToken.getSamlAssertion());

                // A delegated SAML token inherits the renew count of its old assertion rather than
                // the policy count. If the old assertion has no renew restriction, or its count is
                // 0, no renew restriction is added, and the renewable flag is left unchanged.
                if (samlToken.isSAMLTokenDelegated()) {
                    //add renew restriction only if old assertion has it and renew count > 0
                    if ((conditions != null) && (renewRestrictionToBeCopied != null) &&
                        (renewRestrictionToBeCopied.getRenewalCount() > 0)) {
                        // The copied count is not decremented here. Example: an old count of 2
                        // gives 2 in the new assertion, while setRestrictionsFromOldAssertion
                        // would give 1.
                        RenewRestriction renewRestrictionToBeAdded =
                                saml20Builder.createRenewRestriction(renewRestrictionToBeCopied.getRenewalCount());
                        saml20Builder.addRestriction(conditions, renewRestrictionToBeAdded);
                    }
                } else {
                    // A non-delegated SAML token takes its renew count from the policy. A count of
                    // 0 clears the renewable flag.
                    addRenewRestriction(tokenContext, conditions);
                }

            } else {
                // Tokens other than a SAML 2.0 assertion always take the renew count from the
                // policy.
                addRenewRestriction(tokenContext, conditions);
            }
        }
    }

    /**
     * Form the audience restrictions.
     *
     * @param tokenContext TokenContext
     *
     * @param conditions The SAML Assertion Conditions
     */
    public void formAudienceRestriction(TokenContext tokenContext, Conditions conditions) {
        Participants participants = tokenContext.getParticipants();

        // The capacity is only a starting size, and the list grows past 10 as needed.
        List<String> audiences = new ArrayList<String>(10);

        // The primary participant, if any, and all additional participants become audiences.
        if (null != participants) {
            EndpointReference primaryParticipant = participants.getPrimaryParticipant();
            if (null != primaryParticipant) {
                // The primary participant goes first. Duplicate addresses are not removed, so an
                // address given as both primary and additional is listed twice.
                audiences.add(primaryParticipant.getRefAddress().toString());
            }

            List<EndpointReference> additionalParticipants = participants.getParticipants();
            // The list of additional participants must not be null whenever participants exist.
            for (EndpointReference endPointRef: additionalParticipants) {
                audiences.add(endPointRef.getRefAddress().toString());
            }

            // With no addresses, no audience restriction is added.
            if (0 != audiences.size()) {
                // Add the audience restriction to the token
                AudienceRestriction audienceRestriction = saml20Builder.createAudienceRestriction(audiences);
                saml20Builder.addRestriction(conditions, audienceRestriction);
            }
        }
    }

    /**
     * Form the authn statement.
     *
     * @param authnStmt the AuthnStatement
     *
     * @param tokenContext TokenContext
     *
     * @param authnInstant The DateTime
     */
    public void formAuthnStmt(AuthnStatement authnStmt, TokenContext tokenContext, DateTime authnInstant) {

        Token token = tokenContext.getAuthenticationInfo().getToken();

        AuthnInfo authenticationInfo = tokenContext.getAuthenticationInfo();
        // The authentication info must carry at least one authn method. An empty array throws
        // here, even when the old assertion's method would replace it below.
        String[] authnMethods = authenticationInfo.getAuthnMethods();
        // Only the first authn method is used.
        String authnMethod = authnMethods[0];

        // For a SAML 2.0 input token, the values from the old assertion replace both the instant
        // passed in and the first authn method.
        if ((null != token) && "urn:oasis:names:tc:SAML:2.0:assertion".equals(token.getType())) {
            // Get the AuthnInstant and AuthnContextClassRef from the old SAML Assertion.
            RSAGenericToken rsaToken = ((RSAGenericToken) token);
            Assertion samlAssertion = (Assertion) (rsaToken).getSamlAssertion();
            // The new statement reuses the original AuthnInstant and class ref, so a reissued
            // token keeps the time and method of the first authentication. This assumes the old
            // assertion has at least one AuthnStatement with an AuthnContextClassRef.
            authnInstant = samlAssertion.getAuthnStatements().get(0).getAuthnInstant();

            // This reads the same assertion as samlAssertion above.
            Assertion oldAssertion = (Assertion) (((RSAGenericToken) token).getSamlAssertion());
            authnMethod =
                    oldAssertion.getAuthnStatements().get(0).getAuthnContext().
                    getAuthnContextClassRef().getAuthnContextClassRef();
        }

        // The instant and method passed in apply only when the token is not a SAML 2.0 assertion.
        // The statement must already carry an AuthnContext with a class ref.
        authnStmt.setAuthnInstant(authnInstant);
        (authnStmt.getAuthnContext().getAuthnContextClassRef()).setAuthnContextClassRef(authnMethod);
    }

    /**
     * Add Advice.
     * @param tokenContext TokenContext
     * @param samlAssertion Assertion
     */
    public void formAdvice(TokenContext tokenContext, Assertion samlAssertion) {
        // The advice is built in full first and attached only if it ends up with children, so the
        // assertion never carries an empty Advice element.
        Advice samlAdvice = saml20Builder.createSAML2Advice();
        // A null token skips the copy but still allows advices from the context.
        Token token = tokenContext.getAuthenticationInfo().getToken();
        if ((token != null) && "urn:oasis:names:tc:SAML:2.0:assertion".equals(token.getType())) {
            // The cast relies on the token type check on the line above.
            if (((RSAGenericToken) token).isSAMLTokenDelegated()) {
                Assertion samlAssertion1 = ((Assertion) ((RSAGenericToken) token).getSamlAssertion());
                if ((samlAssertion1 != null) && (samlAssertion1.getAdvice() != null)) {
                    // Advice is copied from the old assertion only when the input token is a
                    // delegated SAML token. Advice from the context is then added after it. Copied
                    // advices skip the duplicate check; only advices from the context are checked.
                    setAdviceFromOldAssertion(samlAssertion1, samlAdvice);
                }
            }
        }
        // Advices from the context are added for every token type, not only for delegated SAML
        // tokens.
        addNewAdviceFromContext(tokenContext, samlAdvice);
        // Children are counted after both the copied and the new advices are added.
        if ((samlAdvice.getChildren() != null) && samlAdvice.getChildren().size() > 0) {
            // An advice with no children is left off the assertion.
            samlAssertion.setAdvice(samlAdvice);
        }

    }

    /**
     * Add New Advice from context.
     * @param tokenContext TokenContext
     * @param samlAdvice Advice
     */
    private void addNewAdviceFromContext(TokenContext tokenContext, Advice samlAdvice) {
        // A null or empty list of advices adds nothing.
        if ((tokenContext.getListOfAdvices() != null) && tokenContext.getListOfAdvices().size() > 0) {
            List<com.rsa.riat.ws.security.trust.elements.Advice>
            listOfRSAAdvices = tokenContext.getListOfAdvices();

            for (com.rsa.riat.ws.security.trust.elements.Advice wstrsaAdvice : listOfRSAAdvices) {

                List<Attribute> listOfSAMLAttrs = new ArrayList<Attribute>();

                for (AdviceAttribute wstAdviceAttribute : wstrsaAdvice.getAttributes()) {
                    // Every attribute uses the unspecified name format, whatever its source.
                    Attribute samlAttribute =
                            saml20Builder.createAttribute(wstAdviceAttribute.getAttributeName(),
                                    "urn:oasis:names:tc:SAML:1.1:nameid-format:unspecified",
                                    wstAdviceAttribute.getAttributeFriendlyName());

                    List<String> attrValues = wstAdviceAttribute.getValues();
                    // The array is sized to the list, so the values keep their order.
                    String[] attrValuesStr = new String[attrValues.size()];
                    attrValues.toArray(attrValuesStr);
                    saml20Builder.addValueToAttribute(samlAttribute, attrValuesStr);
                    listOfSAMLAttrs.add(samlAttribute);
                }
                // The source endpoint is stored as its string form.
                RSAAdvice rsaAdvice = saml20Builder.createRSAAdvice(wstrsaAdvice.getSource().toString(),
                        listOfSAMLAttrs);
                // An advice from the context is dropped if any of its attribute names matches an
                // attribute name in any advice already added, including those copied from the old
                // assertion.
                if (!isDuplicateAdvice(samlAdvice, rsaAdvice)) {
                    saml20Builder.addRSAAdvice(samlAdvice, rsaAdvice);
                }
            }
        }
    }

    /**
     * Form the delegation restriction.
     *
     * @param tokenContext TokenContext
     *
     * @param conditions The SAML Assertion Conditions
     *
     * @param delegationInstant The DateTime
     *
     * @throws Exception the exception
     */
    public void formDelegationRestriction(TokenContext tokenContext, Conditions conditions,
            DateTime delegationInstant) throws Exception {
        List<Delegate> delegates = new ArrayList<Delegate>(10);

        Token token = tokenContext.getAuthenticationInfo().getToken();
        if ((null != token) && "urn:oasis:names:tc:SAML:2.0:assertion".equals(token.getType())) {
            RSAGenericToken rsaToken = ((RSAGenericToken) token);
            Assertion samlAssertion = (Assertion) (rsaToken).getSamlAssertion();
            // Validate the delegates before adding them to the Assertion
            List<Delegate> assertionDelegates = getAndCheckDelegates(samlAssertion);
                // The old delegates are copied with their original delegation instants, in order.
                // The new delegate is appended after them, so the chain keeps the order in which
                // delegation happened.
                for (Delegate assertionDelegate : assertionDelegates) {
                    // Only the name value and delegation instant are carried into the new
                    // delegate.
                    String delegate = assertionDelegate.getNameID().getValue();
                    Delegate newDelegate = saml20Builder.createDelegate(delegate,
                            assertionDelegate.getDelegationInstant());
                    delegates.add(newDelegate);
                }
            }


        /* Add the new delegate */
        if (null != tokenContext.getDelegateTo()) {
            // The trigger is the context's delegateTo, but the name is taken from the delegate-to
            // principal in the authentication info. If that principal has no user ID, no new
            // delegate is added.
            String delegateTo =  tokenContext.getAuthenticationInfo().getDelegateToPrincipal().getUserID();
            // When the principal has no user ID, the chain keeps only the copied delegates.
            if (null != delegateTo) {
                // The new delegate uses the instant passed in, while copied delegates keep their
                // own instants.
                Delegate delegate = saml20Builder.createDelegate(delegateTo, delegationInstant);
                delegates.add(delegate);
            }
        }

        // An empty list means no delegation restriction is added at all, rather than an empty one.
        if (0 != delegates.size()) {
            // Add the delegates to the Delegation Restriction
            DelegationRestriction delegationRestriction = saml20Builder.createDelegationRestriction(delegates);
            // The restriction goes on the conditions passed in, and no other restriction is
            // removed.
            saml20Builder.addRestriction(conditions, delegationRestriction);
        }
    }


    /**
     * Validate the delegates included in the Assertion und return the valid delegates.
     *
     * @param samlAssertion SAML Assertion
     *
     * @throws Exception
     *         In case user does not exist
     */
    public List<Delegate> getAndCheckDelegates(Assertion samlAssertion) throws Exception {
        // This assumes the old assertion has Conditions. If it does not, the call throws.
        List<Condition> assertionConditions = samlAssertion.getConditions().getConditions();
        // Only the first DelegationRestrictionTypeImpl condition is checked and returned. Any
        // later ones are ignored.
        for (Condition condition: assertionConditions) {
            /* Existing delegated restrictions */
            if (condition instanceof DelegationRestrictionTypeImpl) {
                // Only the first matching condition reaches this point, because of the return
                // below.
                DelegationRestrictionType delegationRestriction = (DelegationRestrictionType) condition;
                List<Delegate> assertionDelegates = delegationRestriction.getDelegates();
                    for (Delegate assertionDelegate : assertionDelegates) {
                        String delegate = assertionDelegate.getNameID().getValue();
                        // One disabled or unknown delegate fails the whole request. The remaining
                        // delegates are not checked.
                        boolean status = imsUtil.checkIfUserExistsAndEnabled(delegate);
                        // The user lookup runs once per delegate, in list order, until one fails.
                        if (!status) {
                            String errMsg = "The delegate user is not valid: " + delegate;
                            logger.log(Level.ERROR, errMsg);
                            throw new WSTrustException(errMsg,
                                    STSMessageKey.INVALID_DELEGATE_USER,
                                    "RequestFailed", null, delegate);
                        }
                    }
                // This returns the old assertion's own delegate list. Callers build new Delegate
                // objects from it rather than adding these to the new conditions.
                return assertionDelegates;
            }
        }

        // With no delegation restriction, this returns an empty list, so callers can test its size
        // without a null check.
        return new ArrayList<Delegate>();
    }

    /**
     * Add the Advice in the samlAdvice from the Advice in the previous SAML Assertion.
     * @param oldAssertion OLD/previous SAML Assertion.
     * @param samlAdvice Advice
     */
    public void setAdviceFromOldAssertion(Assertion oldAssertion, Advice samlAdvice) {

        Advice previousSamlAdvice = oldAssertion.getAdvice();

        if (previousSamlAdvice != null) {
            List<XMLObject> listOfPreviousRSAAdvices = previousSamlAdvice.getChildren();

            // Each child of the old advice is cast to RSAAdvice when it is copied below.
            for (XMLObject rsaPrvAdvice  : listOfPreviousRSAAdvices) {
                List<Attribute> listOfSamlAttributes = new ArrayList<Attribute>();
                Attribute rsaPrvAdviceAttribute = null;

                for (XMLObject rsaPrvAdviceAttr : rsaPrvAdvice.getOrderedChildren()) {

                    // This assumes every child of an advice is an Attribute, and every attribute
                    // value is an XSString. Any other type fails with a ClassCastException.
                    rsaPrvAdviceAttribute = (Attribute) rsaPrvAdviceAttr;

                    Attribute samlAttribute =
                            saml20Builder.createAttribute(rsaPrvAdviceAttribute.getName(),
                                    "urn:oasis:names:tc:SAML:1.1:nameid-format:unspecified",
                                    rsaPrvAdviceAttribute.getFriendlyName());


                    // This is the same child as the cast above, and only its values are read here.
                    List<XMLObject> rsaPrvAdviceAttrValues =  ((Attribute) (rsaPrvAdviceAttr)).getAttributeValues();

                    String[] values = new String[rsaPrvAdviceAttrValues.size()];

                    int index = 0;

                    for (XMLObject rsaPrvAdviceAttrValue : rsaPrvAdviceAttrValues) {
                        // The array was sized to the value list, so index never passes its end.
                        values[index++] = (((XSString) rsaPrvAdviceAttrValue).getValue());
                    }

                    saml20Builder.addValueToAttribute(samlAttribute, values);

                    listOfSamlAttributes.add(samlAttribute);
                }

                // Copy the previous advice with its source and attributes into the new advice
                RSAAdvice prvRSAAdvice = saml20Builder.createRSAAdvice(((RSAAdvice) (rsaPrvAdvice)).
                        getAdviceSource(), listOfSamlAttributes);

                // Advices are copied in order without the duplicate check used for advices from
                // the context.
                saml20Builder.addRSAAdvice(samlAdvice, prvRSAAdvice);
            }
        }
    }

    /**
     * check if advice already exists in samlAdvice.
     * @param samlAdvice Advice
     * @param newRSAAdvice RSA Advice
     * @return true if duplication
     */
    private boolean isDuplicateAdvice(Advice samlAdvice, RSAAdvice newRSAAdvice) {
        logger.log(Level.INFO, "::isDuplicateAdvice::");
        List<XMLObject> listOfRSAAdvices = samlAdvice.getChildren();
        boolean isDuplicate = false;

        // With no advices added yet, the loop does not run and the result is false.
        for (XMLObject oldRSAAdvice : listOfRSAAdvices) {
            Attribute oldRSAAdviceAttribute = null;
            Attribute newRSAAdviceAttribute = null;

            for (XMLObject newRSAAdviceAttr : newRSAAdvice.getOrderedChildren()) {
                // Every child of both advices is cast to Attribute, so any other child type fails
                // with a ClassCastException.
                newRSAAdviceAttribute = (Attribute) newRSAAdviceAttr;
                for (XMLObject oldRSAAdviceAttr : oldRSAAdvice.getOrderedChildren()) {
                    oldRSAAdviceAttribute = (Attribute) oldRSAAdviceAttr;
                    logger.log(Level.INFO, "::newRSAAdviceAttribute::" + newRSAAdviceAttribute.getName()
                            + "::oldRSAAdviceAttribute::" + oldRSAAdviceAttribute.getName());
                    // Advices are matched by attribute name only. Values and advice source are not
                    // compared, so the same name with different values still counts as a
                    // duplicate.
                    if ((newRSAAdviceAttribute.getName().equals(oldRSAAdviceAttribute.getName()))) {
                        isDuplicate = true;
                        logger.log(Level.INFO, "::breaking inner loop:isDuplicate::" + isDuplicate);
                        break;
                    }
                }
                logger.log(Level.INFO, "::outer loop:isDuplicate::" + isDuplicate);
                if (isDuplicate) {
                    break;
                }
            }
        }
        logger.log(Level.INFO, "::return isDuplicate::" + isDuplicate);
        return isDuplicate;
    }

    /**
     * Form the proxy restriction.
     *
     * @param tokenContext TokenContext
     *
     * @param conditions The SAML Assertion Conditions
     */
    public void formProxyRestriction(TokenContext tokenContext, Conditions conditions) {
        /*
         * 1. Determine if the request is for a non-delegable or delegable token. 2. If the request is for a
         * non-delegable token (new SSO request): a. Set Delegable=FALSE in the token context b. Return
         */
        int delegationCount = 0;

        Token token = tokenContext.getAuthenticationInfo().getToken();
        boolean isSAMLToken = (null != token) && "urn:oasis:names:tc:SAML:2.0:assertion".equals(token.getType());
        // Only a token that was requested as delegatable and uses a public key can carry a proxy
        // restriction. In every other case the context is marked non-delegatable and no
        // restriction is added.
        if (!tokenContext.isDelegatable() || !KeyType.PUBLIC_KEY.equals(tokenContext.getKeyType())) {
            // The flag is cleared even when the request asked for a delegatable token. The method
            // returns before the policy is read.
            tokenContext.setDelegatable(false);
            return;
        }

        /* 3. Set delegation count for the new token as follows: */
        logger.log(Level.VERBOSE,
                "Request is for delegable token or for delegation of delegable token");
        // Starts from the policy default. The proxy count of an incoming SAML token may replace it
        // below. If the token is delegated but not delegable, this value stays and delegation is
        // switched off in the context instead.
        delegationCount = getStsPolicy().getDelegationCount();

        // The proxy count of an incoming SAML token only replaces the policy default when that
        // count is above 0. Example: with an incoming proxy count of 3, a delegation request gives
        // 2, and a plain exchange keeps 3.
        boolean requestForDelegation = (tokenContext.getDelegateTo() != null);
        if (isSAMLToken) {
            RSAGenericToken rsaToken = ((RSAGenericToken) token);
            Assertion samlAssertion = (Assertion) (rsaToken).getSamlAssertion();
            // The old assertion must have Conditions. An absent proxy restriction counts as not
            // delegable.
            ProxyRestriction proxyRestriction = samlAssertion.getConditions().getProxyRestriction();

            /* 3.1 If request is for exchange of a delegable token (new SSO request): */
            boolean delegableToken = ((null != proxyRestriction) && (proxyRestriction.getProxyCount() > 0));
            /* 3.2 If request is for exchange of a delegated token: */
            boolean delegatedToken = rsaToken.isSAMLTokenDelegated();

            /*
             * a. Request for delegation and a delegable input token b. Requests for delegation and
             * transformation of a delegable token
             */
            if (delegableToken && requestForDelegation) {
                // retrieve the delegation value from the input token and subtract 1
                delegationCount = proxyRestriction.getProxyCount() - 1;
            } else if (delegableToken && !requestForDelegation) {
                // c. Request for transformation of a delegable token
                // copy the delegation value from the input token
                delegationCount = proxyRestriction.getProxyCount();
            } else if (!delegableToken && delegatedToken) {
                // Set Delegable=FALSE in the token context
                tokenContext.setDelegatable(false);
            } else if (!delegableToken && !delegatedToken) {
                // d. Requests new SSO
                // create count from configuration
                delegationCount = getStsPolicy().getDelegationCount();
            }
        }

        // A non-SAML token has no proxy count of its own, so delegating it uses one from the
        // policy default. Example: with a policy count of 3, the new token gets a proxy count of
        // 2.
        if (! isSAMLToken && requestForDelegation) {
            // Delegation of a non-SAML token consumes one delegation
            delegationCount = delegationCount - 1;
        }

        // Determine if token is delegatable
        if (delegationCount <= 0) {
            // The count can end at 0 through a normal path. Example: an incoming SAML proxy count
            // of 1 with a delegation request gives 0, so the new token is not delegatable and gets
            // no proxy restriction. A policy count of 1 used to delegate a non-SAML token ends the
            // same way.
            tokenContext.setDelegatable(false);
        }

        // This reads the flag again because either of the branches above may have cleared it. The
        // proxy restriction is added only while the flag is still set.
        if (tokenContext.isDelegatable()) {
            ProxyRestriction proxyRestriction = saml20Builder.createProxyRestriction(delegationCount);
            saml20Builder.addRestriction(conditions, proxyRestriction);
        }
    }

    /**
     * Set the restrictions from the passed assertion to the new assertion.
     *
     * @param oldAssertion OLD/previous SAML Assertion.
     * @param conditions new Assertion Conditions
     *
     * @throws WSTrustException In case a restriction is violated
     * @throws Exception
     */
    public void setRestrictionsFromOldAssertion(Assertion oldAssertion,
            Conditions conditions) throws WSTrustException, Exception {
        // The old assertion must have Conditions, or the loop below throws.
        Conditions oldConditions = oldAssertion.getConditions();

        RenewRestriction oldRenewRes = null;
        ProxyRestriction oldProxyRestriction = null;
        AudienceRestriction oldAudienceRestriction = null;

        // If a condition type appears more than once, the last one wins.
        for (Condition condition : oldConditions.getConditions()) {
            // These are separate checks, not an else-if chain. Later conditions of the same type
            // overwrite earlier ones.
            if (condition instanceof RenewRestriction) {
                oldRenewRes = (RenewRestriction) condition;
            }

            if (condition instanceof ProxyRestriction) {
                oldProxyRestriction = (ProxyRestriction) condition;
            }

            if (condition instanceof AudienceRestriction) {
                oldAudienceRestriction = (AudienceRestriction) condition;
            }
        }

        logger.log(Level.VERBOSE, "Decrementing the renew restriction count by 1");
        if (oldRenewRes != null) {
            // Each reissue from an old assertion uses up one renewal. Example: an old count of 3
            // gives 2 in the new assertion. The count is not checked against zero here.
            RenewRestriction renewRestriction =
                    saml20Builder.createRenewRestriction(oldRenewRes.getRenewalCount() - 1);
            saml20Builder.addRestriction(conditions, renewRestriction);
        }

        // An old proxy count of 0 is copied as 0. No new delegation count is derived on this path.
        if (null != oldProxyRestriction) {
            // The proxy count is copied unchanged because no new delegation happens on this path.
            ProxyRestriction proxyRestriction = saml20Builder.createProxyRestriction
                    (oldProxyRestriction.getProxyCount());
            saml20Builder.addRestriction(conditions, proxyRestriction);
        }

        // Validate the delegates before adding them to the Assertion
        List<Delegate> assertionDelegates = getAndCheckDelegates(oldAssertion);
        // Delegates are checked after the renew and proxy restrictions are already on the new
        // conditions. A rejected delegate therefore throws with those two restrictions already
        // added.
        if (0 != assertionDelegates.size()) {
            List<Delegate> delegates = new ArrayList<Delegate>(10);
                for (Delegate assertionDelegate : assertionDelegates) {
                    String delegate = assertionDelegate.getNameID().getValue();

                    Delegate newDelegate = saml20Builder.createDelegate(delegate,
                            assertionDelegate.getDelegationInstant());
                    delegates.add(newDelegate);
                }

            DelegationRestriction delegationRestriction = saml20Builder.createDelegationRestriction(delegates);
            saml20Builder.addRestriction(conditions, delegationRestriction);
        }

        // Audience URIs are copied in order as plain strings.
        if (null != oldAudienceRestriction) {
            List<Audience> oldAudiences = oldAudienceRestriction.getAudiences();

            List<String> audiences = new ArrayList<String>(10);
            for (Audience audience : oldAudiences) {
                audiences.add(audience.getAudienceURI());
            }

            // An old audience restriction with no audiences is not carried over.
            if (0 != audiences.size()) {
                AudienceRestriction audienceRestriction = saml20Builder.createAudienceRestriction(audiences);
                saml20Builder.addRestriction(conditions, audienceRestriction);
            }
        }
    }

    /**
     * Utility to add renew restriction.
     * @param tokenContext the context
     * @param conditions Asssertion Conditions
     */
    private void addRenewRestriction(TokenContext tokenContext, Conditions conditions) {
        // A policy renew count of 0 turns off renewal for the token, so no renew restriction is
        // written.
        if (0 == stsPolicy.getRenewCount()) {
            // This changes the context, so later steps see the token as not renewable.
            tokenContext.setRenewable(false);
        } else {
            // The policy count is used as is. Example: a policy count of 5 writes a renew
            // restriction of 5.
            RenewRestriction renewRestrictionToBeAdded =
                    saml20Builder.createRenewRestriction(stsPolicy.getRenewCount());
            saml20Builder.addRestriction(conditions, renewRestrictionToBeAdded);

        }
    }



    /**
     * Gets the the sts configuration.
     *
     * @return STS Configuration
     */
    public static STSConfiguration getStsConfig() {
        return stsConfig;
    }

    /**
     * Gets the the runtime sts policy.
     *
     * @return RuntimeSTSPolicy
     */
    public static RuntimeSTSPolicy getStsPolicy() {
        return stsPolicy;
    }

    /**
     * Initialize this class. There are no checks for multiple initialization to keep it lightweight. The
     * initialization is for STSConfiguration and RuntimePolicy.
     *
     * @param paramStsConfig sts configuration
     * @param paramStsPolicy runtime policy
     */
    public static void init(STSConfiguration paramStsConfig, RuntimeSTSPolicy paramStsPolicy) {
        // The fields are static, so every instance shares this configuration and policy. This must
        // run before formProxyRestriction or formRenewRestriction, because both read the policy
        // without a null check.
        stsConfig = paramStsConfig;
        stsPolicy = paramStsPolicy;
    }

  /**
   * Get the Renew Restriction from the passed SAML Assertion.
   *
   * @param assertion SAML Assertion
   * @return RenewRestriction If present in the SAML Assertion "NULL" otherwise
   */
  private static RenewRestriction getRenewRestrictionFromOldAssertion(Assertion assertion) {
      // This takes the first renew restriction, while setRestrictionsFromOldAssertion keeps the
      // last one. The old assertion must have Conditions, or this call throws.
      List<Condition> conditions = assertion.getConditions().getConditions();

      RenewRestriction renewRestriction = null;

      for (Condition condition: conditions) {
          if (condition instanceof RenewRestriction) {
              renewRestriction = (RenewRestriction) condition;
              break;
          }
      }

      // This is null when the old assertion has no renew restriction.
      return renewRestriction;
  }
}
