/*
 * Issues, renews and validates SAML 2.0 assertions for a WS-Trust token service, and rejects
 * cancel requests. issue builds a new assertion from the TokenContext lifetime and authentication
 * info. renew rebuilds one from the assertion in the renew target after a request validator has
 * remediated and validated the context. Both choose holder-of-key or bearer subject confirmation,
 * add restrictions through SAML20RestrictionsBuilder and attributes through populateAttrStmt, then
 * sign with SAMLSignatureEngine and wrap the result in an RSAGenericToken. validate returns a
 * Status after checks on expiry, principal, delegates, certificate window and signature.
 */
package com.rsa.riat.ws.security.saml2;

import com.rsa.ims.admin.Principal;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.riat.authn.STSConfiguration;
import com.rsa.riat.authn.policy.RuntimeSTSPolicy;
import com.rsa.riat.core.STSAuthnActionKey;
import com.rsa.riat.core.STSLocalizer;
import com.rsa.riat.core.STSMessageKey;
import com.rsa.riat.core.STSReasonKey;
import com.rsa.riat.core.WSSESecurityException;
import com.rsa.riat.utils.IMSUtil;
import com.rsa.riat.ws.constants.PrincipalStates;
import com.rsa.riat.ws.security.trust.KeyType;
import com.rsa.riat.ws.security.trust.RSAGenericToken;
import com.rsa.riat.ws.security.trust.RequestValidator;
import com.rsa.riat.ws.security.trust.Token;
import com.rsa.riat.ws.security.trust.TokenContext;
import com.rsa.riat.ws.security.trust.WSTrustContract;
import com.rsa.riat.ws.security.trust.WSTrustException;
import com.rsa.riat.ws.security.trust.authn.AttributeInfo;
import com.rsa.riat.ws.security.trust.authn.AuthnInfo;
import com.rsa.riat.ws.security.trust.authn.AuthnPluginException;
import com.rsa.riat.ws.security.trust.elements.Lifetime;
import com.rsa.riat.ws.security.trust.elements.RenewTarget;
import com.rsa.riat.ws.security.trust.elements.Status;
import com.rsa.riat.ws.security.trust.elements.ValidateTarget;
import com.rsa.riat.ws.security.trust.elements.impl.StatusImpl;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.joda.time.DateTime;
import org.opensaml.saml2.core.Advice;
import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.Attribute;
import org.opensaml.saml2.core.AttributeStatement;
import org.opensaml.saml2.core.AuthnStatement;
import org.opensaml.saml2.core.Conditions;
import org.opensaml.saml2.core.NameID;
import org.opensaml.saml2.core.Subject;
import org.opensaml.saml2.core.SubjectConfirmation;
import org.opensaml.saml2.core.SubjectConfirmationData;
import org.opensaml.saml2.core.impl.AssertionUnmarshaller;
import org.opensaml.xml.Configuration;
import org.opensaml.xml.io.Unmarshaller;
import org.opensaml.xml.io.UnmarshallerFactory;
import org.opensaml.xml.io.UnmarshallingException;
import org.springframework.beans.factory.annotation.Autowired;
import org.w3c.dom.Element;

/**
 * This class implements the ability to support SAML 2.0 token types 
 *
 */
public class SAML20TokenContractImpl extends WSTrustContract {

    private static TraceLog logger = TraceLog.getTraceLogger(SAML20TokenContractImpl.class);

    /**
     * Used both as the logged error text and as the WSTrustException message when issue or renew
     * fails with an unexpected exception.
     */
    private static String INTERNAL_ERROR_MESSAGE = "Internal Error while creating SAML 2.0 Token";

    /**
     * Passed to imsUtil.getIMSPrincipal in validate when the assertion subject is looked up; which
     * of these states reject the principal is decided inside IMSUtil.
     */
    private static PrincipalStates[] statesToBeVerifiedForValidation = { PrincipalStates.EXPIRATION_DATE,
            PrincipalStates.EXTERNAL_IS_DISABLED, PrincipalStates.LOCAL_ENABLED, PrincipalStates.NATIVE_EXPIRATION_DATE,
            PrincipalStates.START_DATE };

    /**
     * The four collaborators are Spring-injected with required=true, so bean creation fails when
     * any of them has no matching bean.
     */
    @Autowired(required = true)
    private SAML20Builder saml20Builder;

    @Autowired(required = true)
    private SAML20RestrictionsBuilder saml20RestrictionsBuilder;

    @Autowired(required = true)
    private SAMLSignatureEngine samlSignatureEngine;

    @Autowired(required = true)
    private IMSUtil imsUtil;

    /**
     * To initialize the WSTrust contract with the STS Configuration (which needs
     * to be passed to the signature engine and others) and the runtime STS policy
     * which contains the rules for remediating and validating a request
     *
     * @param stsconfig
     * @param stsPolicy
     * @see STSConfiguration
     * @see RuntimeSTSPolicy
     */
    @Override
    public void init(STSConfiguration stsconfig, RuntimeSTSPolicy stsPolicy) {
        // The superclass receives the configuration and policy first; getStsConfig and
        // getStsPolicy are used throughout the token methods below.
        super.init(stsconfig, stsPolicy);
        // This is a static call on the builder class, not on the injected
        // saml20RestrictionsBuilder field, and issue repeats it before every token it builds.
        SAML20RestrictionsBuilder.init(stsconfig, stsPolicy);
    }

    /**
     * This method is called by the framework when an issue request is received
     * by the STS Impl This method is called to construct and sign the token to
     * be sent with the response.
     *
     * @param context
     *            The token context object which contains the token
     *            configuration parameters and also the authentication data
     * @return A {@link Token} object representing the created token
     * @throws WSTrustException.
     * @see Token
     * @see TokenContext
     *
     */
    @Override
    protected Token issue(TokenContext context) throws WSTrustException {

        // A WSTrustException raised anywhere in this block keeps its own message key and fault
        // code; any other exception is logged, audited as UNEXPECTED_EXCEPTION and wrapped with
        // the "RequestFailed" fault code.
        try {
            // Initialize with Sts policy
            SAML20RestrictionsBuilder.init(getStsConfig(), getStsPolicy());
            Assertion assertion = saml20Builder.createSAML2Assertion(getStsConfig());
            logger.log(Level.VERBOSE, "Setting SAML Assertion issue instant to current time");
            Lifetime lifeTime = context.getLifetime();
            // The lifetime's created time becomes the Conditions NotBefore and is handed to the
            // delegation restriction, while the issue instant comes from the context's current
            // date, so the two values can differ.
            DateTime createDatetime = new DateTime(lifeTime.getCreatedTime());
            DateTime currentDateTime = new DateTime(context.getCurrentDate().getTime());
            assertion.setIssueInstant(currentDateTime);

            AuthnInfo authenticationInfo = context.getAuthenticationInfo();

            // SAML 2.0 authentication Assertion element
            AuthnStatement authnStmt = SAML20Builder.createAuthnStatement();
            logger.log(Level.VERBOSE, "Setting Authn instant the current issue instant time");
            // The restrictions builder fills in the authn statement from the context, and the
            // current time passed here is the same value used for the issue instant.
            saml20RestrictionsBuilder.formAuthnStmt(authnStmt, context, currentDateTime);
            assertion.getAuthnStatements().add(authnStmt);

            String userName = authenticationInfo.getUserId();
            // The format is always the UPN claim URI and the qualifier always stays null, so the
            // subject NameID carries the authenticated user id under that format.
            String nameIDFormat = null;
            String nameIDQualifier = null;

            nameIDFormat = "http://schemas.xmlsoap.org/claims/UPN";

            // Setting the subject of the Assertion
            Subject subject = saml20Builder.createSubject(nameIDFormat, nameIDQualifier, userName);

            SubjectConfirmation subjectConfirmation = null;

            // Gives the NameID placed inside the subject confirmation (a delegate user, a value
            // copied from an incoming SAML token, or null); see setNameId.
            String nameId = setNameId(context);

            // Adding the SAML 2.0 subject confirmation element

            if (KeyType.PUBLIC_KEY.equals(context.getKeyType())) {
                // A PUBLIC_KEY key type gives holder-of-key confirmation; every other key type,
                // null included, gives a bearer confirmation.
                logger.log(Level.VERBOSE, "Adding Holder of Key Subject Confirmation element to the subject element");
                subjectConfirmation = saml20Builder.createSubjectConfirmation("http://schemas.xmlsoap.org/claims/UPN",
                        null, nameId, SubjectConfirmation.METHOD_HOLDER_OF_KEY);
            } else {
                logger.log(Level.VERBOSE, "Adding Bearer Subject Confirmation element to the subject element");
                subjectConfirmation = saml20Builder.createSubjectConfirmation("http://schemas.xmlsoap.org/claims/UPN",
                        null, nameId, SubjectConfirmation.METHOD_BEARER);
            }

            subject.getSubjectConfirmations().add(subjectConfirmation);

            // Adding the Conditions attributes of the SAML 2.0 assertion

            DateTime notBefore = createDatetime;
            // notAfter is used both for the Conditions NotOnOrAfter and, for bearer tokens only,
            // for the subject confirmation data NotOnOrAfter.
            DateTime notAfter = new DateTime(lifeTime.getExpiresTime());

            SubjectConfirmationData subjectConfirmationData = null;
            //Add certificate to the subject confirmation element only for
            //holder of key subject confirmation method
            if (KeyType.PUBLIC_KEY.equals(context.getKeyType())) {
                // For holder-of-key the certificate is obtained through RequestValidator and
                // embedded in the confirmation data; this branch sets no NotOnOrAfter on that
                // data.
                X509Certificate subjectConfirmationCertificate = RequestValidator.fetchSubjectConfCertForToken(context);

                subjectConfirmationData = saml20Builder.createKeyConfirmationDataType(subjectConfirmationCertificate);
            } else {
                logger.log(Level.VERBOSE, "Setting the subject confirmation data for bearer SAML token");
                subjectConfirmationData = saml20Builder.createSubjectConfirmationData();
                subjectConfirmationData.setNotOnOrAfter(notAfter);
            }

            // The confirmation was already added to the subject's list above; the data is attached
            // to that same object, so it still appears in the subject.
            subjectConfirmation.setSubjectConfirmationData(subjectConfirmationData);

            assertion.setSubject(subject);
            logger.log(Level.VERBOSE, "Adding notBefore and notAfter conditions attributes for SAML Assertion");
            // The Conditions object is created and set on the assertion first, because the proxy,
            // delegation and audience restrictions below add their elements to this same instance.
            Conditions conditions = saml20Builder.createConditions(notBefore, notAfter);
            assertion.setConditions(conditions);

            // The renew restriction is given the whole assertion rather than the Conditions.
            saml20RestrictionsBuilder.formRenewRestriction(context, assertion);
            saml20RestrictionsBuilder.formProxyRestriction(context, conditions);
            saml20RestrictionsBuilder.formDelegationRestriction(context, conditions, createDatetime);
            saml20RestrictionsBuilder.formAudienceRestriction(context, conditions);

            AttributeInfo[] attributeInfos = authenticationInfo.getAttributeInfos();
            // An attribute statement is added only when at least one attribute has values; see
            // populateAttrStmt.
            populateAttrStmt(attributeInfos, assertion);
            saml20RestrictionsBuilder.formAdvice(context, assertion);
            // Signing is the last step, so the advice and every other element added above are in
            // place when the signature is computed with the context's signature algorithm.
            RSAGenericToken token = new RSAGenericToken(samlSignatureEngine.signAssertion(assertion, getStsConfig(),
                    context.getSigAlg()));
            return token;
        } catch (WSTrustException ex) {
            // Rethrown unchanged so that the more general catch below does not turn it into an
            // internal error.
            throw ex;
        } catch (Exception ex) {
            logger.log(Level.ERROR, INTERNAL_ERROR_MESSAGE, ex);
            // The audit event records the user details taken from the context before the generic
            // internal error is thrown.
            auditLogger.logAuthnEvent(STSAuthnActionKey.STS_TOKEN_ISSUE_EVENT, Result.FAIL,
                    ReasonKey.UNEXPECTED_EXCEPTION, formUserDetailsForAudit(context), null, null, new String[0]);
            throw new WSTrustException(INTERNAL_ERROR_MESSAGE, STSMessageKey.INT_ERR_CREATING_SAML_TKN,
                    "RequestFailed", ex);
        }
    }

    /**
     * Returns the NameID value for the subject confirmation. When the context has a DelegateTo,
     * the delegate principal's user id wins. Otherwise, only for a PUBLIC_KEY request whose
     * authenticating token has the SAML 2.0 assertion type URI, it copies the NameID of that
     * token's first subject confirmation, if one is present. In every other case it returns null.
     * The token is cast to RSAGenericToken and its first confirmation is read, so a different
     * token class or an empty confirmation list throws, and issue then reports that as an internal
     * error.
     */
    private String setNameId(TokenContext context) {
        AuthnInfo authenticationInfo = context.getAuthenticationInfo();
        String nameId = null;
        if (null != context.getDelegateTo()) {
            nameId = authenticationInfo.getDelegateToPrincipal().getUserID();
        }
        Token token = authenticationInfo.getToken();
        // The null check on the token comes first, so a missing token simply counts as not SAML.
        boolean isSAMLToken = null != token && "urn:oasis:names:tc:SAML:2.0:assertion".equals(token.getType());
        if (isSAMLToken && null == nameId && KeyType.PUBLIC_KEY.equals(context.getKeyType())) {
            RSAGenericToken rsaToken = (RSAGenericToken) token;
            Assertion samlAssertion = (Assertion) rsaToken.getSamlAssertion();
            NameID nameID = samlAssertion.getSubject().getSubjectConfirmations().get(0).getNameID();
            if (null != nameID) {
                nameId = nameID.getValue();
            }
        }
        return nameId;
    }

    /**
     * This method is called by the framework when a renew request is received
     * by the STS Impl This method extracts the renew target from the
     * TokenContext object and then constructs a fresh assertion which is signed
     * and then returned as a valid token
     *
     * @param context
     *            The TokenContext object
     * @return A {@link Token} object representing the renewed token
     * @see com.rsa.riat.ws.security.trust.elements.RenewTarget
     * @see Token
     * @see TokenContext
     *
     */
    @Override
    protected Token renew(TokenContext context) throws WSTrustException, WSSESecurityException {

        // This lookup, the unmarshalling and the validator calls sit outside the main try block,
        // so their WSTrustException keeps its own fault code instead of being wrapped as an
        // internal error.
        RenewTarget renewTarget = context.getRenewTarget();
        RSAGenericToken token = null;

        if (renewTarget != null) {
            token = (RSAGenericToken) renewTarget.getToken();
        }

        // This one check covers both a missing renew target and a target that carries no token.
        if (token == null) {
            String message = "Renew target not set";
            logger.log(Level.ERROR, message);
            auditLogger.logAuthnEvent(STSAuthnActionKey.STS_TOKEN_RENEW_EVENT, Result.FAIL,
                    STSReasonKey.RENEW_TARGET_NOT_SET, formUserDetailsForAudit(context), null, null, new String[0]);
            throw new WSTrustException(message, STSMessageKey.RENEW_TARGET_NOT_SET, "InvalidRequest");
        }

        Element tokenElem = (Element) token.getTokenValue();

        UnmarshallerFactory unmFactory = Configuration.getUnmarshallerFactory();
        // The unmarshaller is chosen from the element's own name and cast to
        // AssertionUnmarshaller, so the renew target is expected to hold a SAML 2.0 Assertion
        // element.
        AssertionUnmarshaller unm = (AssertionUnmarshaller) unmFactory.getUnmarshaller(tokenElem);
        Assertion oldAssertion = null;
        try {
            oldAssertion = (Assertion) unm.unmarshall(tokenElem);
        } catch (UnmarshallingException ex) {
            auditLogger.logAuthnEvent(STSAuthnActionKey.STS_TOKEN_RENEW_EVENT, Result.FAIL,
                    STSReasonKey.UNABLE_TO_EXTRACT_TKN, formUserDetailsForAudit(context), null, null, new String[0]);
            String message = "Unable to extract token from renew target";
            logger.log(Level.ERROR, message);
            throw new WSTrustException(message, STSMessageKey.UNABLE_TO_EXTRACT_TKN,
                    "UnableToRenew", ex);
        }
        // The old assertion must be in the context before the validator runs, because remediation
        // works from this renew target assertion.
        context.setTargetAssertion(oldAssertion);

        // The validator is picked for this context and given the same configuration and policy.
        // Remediation runs before validation, and the lifetime and authentication info read below
        // are taken from the context after both calls.
        RequestValidator validator = requestValidatorFactory.getRequestValidator(context);
        validator.init(getStsConfig(), getStsPolicy());
        // use the request validator to remediate the context with the renew
        // target assertion sent in by the client
        validator.remediate(context);
        // use the request validator to validate the context before token
        // issuance takes place
        validator.validate(context);

        Assertion assertion = null;
        AuthnInfo authenticationInfo = context.getAuthenticationInfo();
        // Only the first entry is used, as the authn context class reference; an empty array fails
        // inside the try block below and is reported as an internal error.
        String[] authnMethods = authenticationInfo.getAuthnMethods();

        // Unlike issue, this catch wraps every exception, WSTrustException included, with the
        // "UnableToRenew" fault code.
        try {
            assertion = saml20Builder.createSAML2Assertion(getStsConfig());
            logger.log(Level.VERBOSE, "Setting SAML Assertion issue instant to current time");
            Lifetime lifeTime = context.getLifetime();
            // The issue instant is the context's current time, but the authn instant below is
            // copied from the old assertion's first authn statement, so renewal keeps the original
            // authentication time.
            assertion.setIssueInstant(new DateTime(context.getCurrentDate().getTime()));

            AuthnStatement authnStmt = SAML20Builder.createAuthnStatement();
            // Get the authentication methods in use, and the previous
            // authentication instant value
            // and set it in the current authentication statement
            authnStmt.getAuthnContext().getAuthnContextClassRef().setAuthnContextClassRef(authnMethods[0]);
            logger.log(Level.VERBOSE, "Setting Authn instant to current time");
            AuthnStatement oldAuthnStmt = oldAssertion.getAuthnStatements().get(0);
            authnStmt.setAuthnInstant(oldAuthnStmt.getAuthnInstant());
            assertion.getAuthnStatements().add(authnStmt);

            // Name ID value, format and qualifier are copied from the old assertion's subject,
            // whereas issue takes the user id from the authentication info and fixes the format to
            // the UPN claim URI.
            String userName = oldAssertion.getSubject().getNameID().getValue();

            String nameIDFormat = oldAssertion.getSubject().getNameID().getFormat();
            String nameIDQualifier = oldAssertion.getSubject().getNameID().getNameQualifier();

            Subject subject = saml20Builder.createSubject(nameIDFormat, nameIDQualifier, userName);
            logger.log(Level.VERBOSE, "Adding Bearer Subject Confirmation element to the subject element");
            SubjectConfirmation subjectConfirmation = null;

            // Here the confirmation method depends on whether the authentication info holds a
            // subject confirmation certificate, not on the key type as in issue.
            Certificate certificateSubjectConfirmationData = context.getAuthenticationInfo().getSubjectConfirmationCertificate();
            // The NameID of the old assertion's first subject confirmation is carried into the new
            // confirmation; it stays null when that element is absent.
            NameID delegateTo = oldAssertion.getSubject().getSubjectConfirmations().get(0).getNameID();
            String delegateToUser = null;

            if (null != delegateTo) {
                delegateToUser = delegateTo.getValue();
            }

            if (certificateSubjectConfirmationData != null) {
                logger.log(Level.VERBOSE, "Adding Holder of Key Subject Confirmation element to the subject element");
                subjectConfirmation = saml20Builder.createSubjectConfirmation("http://schemas.xmlsoap.org/claims/UPN",
                        null, delegateToUser, SubjectConfirmation.METHOD_HOLDER_OF_KEY);
            } else {
                logger.log(Level.VERBOSE, "Adding Bearer Subject Confirmation element to the subject element");
                subjectConfirmation = saml20Builder.createSubjectConfirmation("http://schemas.xmlsoap.org/claims/UPN",
                        null, delegateToUser, SubjectConfirmation.METHOD_BEARER);
            }

            subject.getSubjectConfirmations().add(subjectConfirmation);

            // The validity window comes from the context lifetime after remediation, not from the
            // old assertion's conditions.
            DateTime notBefore = new DateTime(lifeTime.getCreatedTime());
            DateTime notAfter = new DateTime(lifeTime.getExpiresTime());
            SubjectConfirmationData subjectConfirmationData = null;

            if (certificateSubjectConfirmationData != null) {
                logger.log(Level.VERBOSE, "Setting the certificate in subject confirmation data field");
                // This is the same certificate tested at the top of the method, read again from
                // the authentication info.
                subjectConfirmationData = saml20Builder.createKeyConfirmationDataType(authenticationInfo
                        .getSubjectConfirmationCertificate());
            } else {
                subjectConfirmationData = saml20Builder.createSubjectConfirmationData();
                subjectConfirmationData.setNotOnOrAfter(notAfter);
            }

            subjectConfirmation.setSubjectConfirmationData(subjectConfirmationData);

            assertion.setSubject(subject);
            logger.log(Level.VERBOSE, "Adding notBefore and notAfter conditions attributes for SAML Assertion");
            Conditions conditions = saml20Builder.createConditions(notBefore, notAfter);

            assertion.setConditions(conditions);

            AttributeInfo[] attributeInfos = authenticationInfo.getAttributeInfos();
            populateAttrStmt(attributeInfos, assertion);
            // Restrictions are copied from the old assertion into the new Conditions instead of
            // being rebuilt from the context as issue does.
            saml20RestrictionsBuilder.setRestrictionsFromOldAssertion(oldAssertion, conditions);

            // Advice is created only when the old assertion had some; otherwise the renewed
            // assertion has none.
            if (oldAssertion.getAdvice() != null) {
                Advice samlAdvice = saml20Builder.createSAML2Advice();
                saml20RestrictionsBuilder.setAdviceFromOldAssertion(oldAssertion, samlAdvice);
                assertion.setAdvice(samlAdvice);
            }

            RSAGenericToken newToken = new RSAGenericToken(samlSignatureEngine.signAssertion(assertion, getStsConfig(),
                    context.getSigAlg()));
            return newToken;
        } catch (Exception ex) {
            logger.log(Level.ERROR, INTERNAL_ERROR_MESSAGE, ex);
            auditLogger.logAuthnEvent(STSAuthnActionKey.STS_TOKEN_RENEW_EVENT, Result.FAIL,
                    ReasonKey.UNEXPECTED_EXCEPTION, formUserDetailsForAudit(context), null, null, new String[0]);
            throw new WSTrustException(INTERNAL_ERROR_MESSAGE, STSMessageKey.INT_ERR_CREATING_SAML_TKN,
                    "UnableToRenew", ex);
        }

    }

    /**
     * Builds one AttributeStatement from the given infos and adds it to the assertion only if at
     * least one attribute ends up in it. Infos whose values are null or empty are skipped.
     * Example: infos a with two values and b with none give one statement holding only attribute
     * a. A null or empty array adds nothing at all.
     */
    private void populateAttrStmt(AttributeInfo[] setAttributeInfos, Assertion assertion) {
        if (setAttributeInfos != null && setAttributeInfos.length > 0) {
            AttributeStatement attributeStatement = saml20Builder.createAttributeStatement();

            for (AttributeInfo attributeInfo : setAttributeInfos) {
                Object[] values = attributeInfo.getValues();
                if (null == values || 0 == values.length) {
                    continue;
                }
                
                Attribute attribute = saml20Builder.createAttribute(attributeInfo.getName(), 
                                                                    attributeInfo.getNameFormat(),
                                                                    attributeInfo.getFriendlyName());
                saml20Builder.addValueToAttribute(attribute, values);
                saml20Builder.addAttrToAttrStatement(attributeStatement, attribute);
            }

            // Checking the size avoids adding an empty statement when every info was skipped.
            if (attributeStatement.getAttributes().size() > 0) {
                assertion.getAttributeStatements().add(attributeStatement);
            }
        }
    }

    /**
     * This method is called by the framework when a cancel request is received
     * by the STS Impl This operation is currently not supported, hence this
     * always fails with a bad request.
     *
     * @param context
     *            The TokenContext object
     * @return never returns normally
     * @throws WSTrustException always
     * @see Token
     * @see TokenContext
     *
     */

    @Override
    protected Token cancel(TokenContext context) throws WSTrustException {
        String message = "This operation is not supported";
        // Every cancel request fails with the "BadRequest" fault code; no token is examined.
        throw new WSTrustException(message, STSMessageKey.OPERATION_NOT_SUPPORTED, "BadRequest");
    }

    /**
     * This method is called by the framework when a validate request is received
     * by the STS Impl This method validates the signature on the token
     *
     * @param context
     *            The TokenContext object
     * @return the status of the validate method, set into the {@link Status} object
     * @see Token
     * @see TokenContext
     * @see Status
     *
     */
    @Override
    protected Status validate(TokenContext context) throws WSTrustException {
        // One Status object is shared by every path; each exit sets its code (and, when invalid, a
        // localized reason) and returns it.
        Status status = new StatusImpl();
        Element assertionElem = null;
        // Failures in this first stage are the only ones that make validate throw. The
        // INVALID_TOKEN_TYPE exception raised inside it is itself caught by the catch below and
        // rethrown under INT_ERR_PROCESSING_TKN with "RequestFailed".
        try {
            logger.log(Level.VERBOSE, "Extracting saml token from ws trust validation target element");
            ValidateTarget validationTarget = context.getValidateTarget();
            Token token = validationTarget.getToken();
            if (!(token instanceof RSAGenericToken)) {
                throw new WSTrustException("Token is not of valid type", STSMessageKey.INVALID_TOKEN_TYPE);
            }
            logger.log(Level.VERBOSE, "Found SAML2.0 token from the request");

            assertionElem = (Element) ((RSAGenericToken) token).getTokenValue();
        } catch (Exception ex) {
            logger.log(Level.ERROR, "Internal Error while processing the token", ex);
            throw new WSTrustException("Internal Error while processing the token", STSMessageKey.INT_ERR_PROCESSING_TKN,
                    "RequestFailed", ex);
        }

        UnmarshallerFactory umFactory = Configuration.getUnmarshallerFactory();
        // The unmarshaller is looked up by the default Assertion element name rather than by the
        // element itself as in renew.
        Unmarshaller assertionUnmarshaler = umFactory.getUnmarshaller(Assertion.DEFAULT_ELEMENT_NAME);
        // From here on, any unexpected exception (for example missing conditions or subject) ends
        // in the outer catch, which returns an invalid status with the signature-failure reason
        // instead of throwing.
        try {
            Assertion assertion = (Assertion) assertionUnmarshaler.unmarshall(assertionElem);
            logger.log(Level.VERBOSE, "Assertion object formed");
            Conditions conditions = assertion.getConditions();
            DateTime endLifeTime = conditions.getNotOnOrAfter();
            // The tolerance factor is added in milliseconds. Example: NotOnOrAfter 12:00:00 with a
            // tolerance of 300000 makes the token count as expired from 12:05:00 onwards, and at
            // exactly 12:05:00 it is already expired.
            DateTime toleranceAdjustedEndLifetime = new DateTime(endLifeTime.getMillis()
                    + getStsConfig().getToleranceFactor());
            if (!toleranceAdjustedEndLifetime.isAfterNow()) {
                status.setCode("http://docs.oasis-open.org/ws-sx/ws-trust/200512/status/invalid");
                status.setReason(new STSLocalizer().getMessage(STSMessageKey.TOKEN_HAS_EXPIRED, null));
                return status;
            }

            // The subject NameID value is the key used to look up the principal.
            String subjectName = assertion.getSubject().getNameID().getValue();
            Principal principal = null;

            try {
                // Only AuthnPluginException maps to INVALID_USER; other lookup failures reach the
                // outer catch. The principal found is used only for the audit details below.
                principal = imsUtil.getIMSPrincipal(subjectName, statesToBeVerifiedForValidation);
            } catch (AuthnPluginException e) {
                status.setCode("http://docs.oasis-open.org/ws-sx/ws-trust/200512/status/invalid");
                status.setReason(new STSLocalizer().getMessage(STSMessageKey.INVALID_USER, null));
                return status;
            }

            // check the delegates carried by the assertion
            try {
                // Any exception from the delegate check, not only a specific type, marks the token
                // invalid and is audited.
                saml20RestrictionsBuilder.getAndCheckDelegates(assertion);
            } catch (Exception ex) {
                logger.log(Level.ERROR, "getAndCheckDelegates failed", ex);
                status.setCode("http://docs.oasis-open.org/ws-sx/ws-trust/200512/status/invalid");
                status.setReason(new STSLocalizer().getMessage(STSMessageKey.DELEGATE_IS_INVALID, null));
                auditLogger.logAuthnEvent(STSAuthnActionKey.STS_TOKEN_VALIDATE_EVENT, Result.FAIL,
                        STSReasonKey.ONE_OR_MORE_DELEGATE_NOT_VALID, formUserDetailsForAudit(principal), null, null,
                        new String[0]);
                return status;
            }

            // Only the first subject confirmation is inspected; a bearer method skips the
            // certificate check and goes straight to signature verification.
            String subjectConfMethod = assertion.getSubject().getSubjectConfirmations().get(0).getMethod();

            if (subjectConfMethod.equals(SubjectConfirmation.METHOD_HOLDER_OF_KEY)) {
                // When no certificate is found the window check is skipped and validation
                // continues to the signature.
                X509Certificate x509AssertionCert = SAML20TokenUtil.getSubjectConfirmationCertificate(assertion);
                try {
                    long currentTime = System.currentTimeMillis();
                    if (x509AssertionCert != null) {
                        long toleranceFactor = getStsConfig().getToleranceFactor();
                        Date issueDate = x509AssertionCert.getNotBefore();
                        Date expiryDate = x509AssertionCert.getNotAfter();
                        // The certificate window is widened by the tolerance on both sides, and
                        // both bounds are exclusive. Example: notBefore 10:00:00, notAfter
                        // 11:00:00 and tolerance 60000 accept only times strictly between 09:59:00
                        // and 11:01:00.
                        long toleranceAdjustedCreated = issueDate.getTime() - toleranceFactor;
                        long toleranceAdjustedExpires = expiryDate.getTime() + toleranceFactor;
                        // A certificate outside the window returns invalid without an audit event,
                        // while an exception during the check below is audited.
                        if (currentTime >= toleranceAdjustedExpires || currentTime <= toleranceAdjustedCreated) {
                            status.setCode("http://docs.oasis-open.org/ws-sx/ws-trust/200512/status/invalid");
                            status.setReason(new STSLocalizer().getMessage(STSMessageKey.INVALID_CERTIFICATE, null));
                            return status;
                        }
                    }
                } catch (Exception ex) {
                    logger.log(Level.ERROR, "Token validation failed", ex);
                    status.setCode("http://docs.oasis-open.org/ws-sx/ws-trust/200512/status/invalid");
                    status.setReason(new STSLocalizer().getMessage(STSMessageKey.INVALID_CERTIFICATE, null));
                    auditLogger.logAuthnEvent(STSAuthnActionKey.STS_TOKEN_VALIDATE_EVENT, Result.FAIL,
                            STSReasonKey.CERTIFICATE_IS_INVALID, formUserDetailsForAudit(principal), null, null,
                            new String[0]);
                    return status;
                }
            }

            // Signature verification comes after every other check; a true result is the only path
            // to the valid status code, and that status carries no reason.
            boolean result = samlSignatureEngine.verifyAssertionSignature(assertion);

            if (result) {
                logger.log(Level.VERBOSE, "Token validation successful");
                status.setCode("http://docs.oasis-open.org/ws-sx/ws-trust/200512/status/valid");
                return status;
            } else {
                logger.log(Level.VERBOSE, "Token validation is unsuccessful");
                status.setCode("http://docs.oasis-open.org/ws-sx/ws-trust/200512/status/invalid");
                status.setReason(new STSLocalizer().getMessage(STSMessageKey.SIGN_VALIDATION_FAIL, null));
                return status;
            }
        } catch (Exception ex) {
            logger.log(Level.ERROR, "Status code invalid", ex);
            status.setCode("http://docs.oasis-open.org/ws-sx/ws-trust/200512/status/invalid");
            status.setReason(new STSLocalizer().getMessage(STSMessageKey.SIGN_VALIDATION_FAIL, null));
            return status;
        }
    }

    /**
     * Reports whether the user exists and is enabled as a Status: valid when imsUtil confirms it,
     * otherwise invalid with the INVALID_USER reason. A false result and any exception from the
     * lookup both lead to the same invalid status.
     */
    protected Status checkIfUserExists(String userName) {
        logger.log(Level.VERBOSE, "Checking whether token subject is a valid IMS principal");
        boolean result = false;
        Status status = new StatusImpl();
        try {
            result = imsUtil.checkIfUserExistsAndEnabled(userName);
            if (result) {
                status.setCode("http://docs.oasis-open.org/ws-sx/ws-trust/200512/status/valid");
                return status;
            }

        } catch (Exception ex) {
            // a failed lookup is reported as an invalid user below
        }
        status.setCode("http://docs.oasis-open.org/ws-sx/ws-trust/200512/status/invalid");
        status.setReason(new STSLocalizer().getMessage(STSMessageKey.INVALID_USER, null));
        return status;
    }
}
