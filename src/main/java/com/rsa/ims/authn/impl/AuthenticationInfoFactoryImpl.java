/*
 * Converts between an RSAPrincipal and a Base64 text token that holds a signed SAML response, in
 * both directions. init must run first: it loads a key pair as the system subject, keeping the
 * private half for signing in toSAMLResponse and the public half for verifying in
 * fromSAMLResponse. Export builds one authentication statement per satisfied method, signs the
 * response, optionally encrypts it with a password and Base64-encodes it. Import undoes those
 * steps in reverse order, checks the recipient and signature, and rebuilds the principal. Both
 * directions apply the same caller and subject flag checks and use the authentication cache to map
 * component ids to and from bit indices.
 */
package com.rsa.ims.authn.impl;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.authn.AuthenticationCache;
import com.rsa.ims.authn.policy.AuthenticationMethodBucket;
import com.rsa.ims.common.Base64;
import com.rsa.ims.security.AuthenticationInfoFactory;
import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.CryptoFactory;
import com.rsa.ims.security.crypto.KeyPair;
import com.rsa.ims.security.keymanager.KeyManager;
import com.rsa.ims.security.keymanager.utils.KeyManagerUtils;
import com.rsa.ims.security.utils.KeyUtils;
import com.rsa.security.RSAPrincipal;
import com.rsa.security.SecurityContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.PrivateKey;
import java.security.PrivilegedExceptionAction;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.opensaml.InvalidAssertionException;
import org.opensaml.SAMLAssertion;
import org.opensaml.SAMLAudienceRestrictionCondition;
import org.opensaml.SAMLAuthenticationStatement;
import org.opensaml.SAMLException;
import org.opensaml.SAMLNameIdentifier;
import org.opensaml.SAMLPOSTProfile;
import org.opensaml.SAMLResponse;
import org.opensaml.SAMLSubject;

public final class AuthenticationInfoFactoryImpl implements AuthenticationInfoFactory
{

    // =========================
    // Class Fields
    // =========================
    
    private static final String KEY_BIND_NAME = "ims:saml:token:signing:key";
    
    /**
     * Turns the caller's lifetime in seconds into the milliseconds that Date arithmetic needs.
     */
    private static final int MILLISECONDS_IN_A_SECOND = 1000;
    
    /**
     * Line width passed to Base64.encode on export; the import side calls Base64.decode with no
     * width.
     */
    private static final int BASE64_LINE_LENGTH = 76;
    
    /**
     * Written as the issuer of every assertion built by toSAMLResponse; fromSAMLResponse never
     * compares the issuer.
     */
    private static final String ISSUER = "http://rsasecurity.com/ims/authn";
    
    /**
     * toSAMLResponse writes this as the response recipient, and fromSAMLResponse rejects any
     * response whose recipient is not exactly equal to it.
     */
    private static final String RECIPIENT = "http://rsasecurity.com/ims/authn";
    
    /**
     * Single-element audience set used both ways: export adds it as the audience restriction
     * condition, and import passes it to getSSOAssertion so the token is checked against the same
     * audience.
     */
    private static final Collection AUDIENCES = Collections.singleton(RECIPIENT);
    
    /**
     * Export prepends this to a component id to form an authentication method URN, and import
     * strips it off again by length.
     */
    private static final String SAML_AUTHN_METHOD_PREFIX = "urn:rsa:IMS:SAML:componentId:";

    // =========================
    // Instance Fields
    // =========================
    
    private PrivateKey signingKey;
    
    /**
     * Set in init together with signingKey from the same key pair; fromSAMLResponse verifies with
     * it, so init must have run before any import.
     */
    private PublicKey verificationKey;
    
    /**
     * Source of the signing key pair; it must be injected before init reads it.
     */
    private KeyManager keyManager;
    
    /**
     * Derives the password-based key for the optional encryption layer, using the same password on
     * export and import.
     */
    private CryptoFactory cryptoFactory;
    
    /**
     * Maps a method bucket to component ids on export, and maps a component id back to a bit index
     * on import.
     */
    private AuthenticationCache authenticationCache;
    
    /**
     * Used for the impersonator and impersonatable flag lookups, and for the user id placed in a
     * rebuilt principal.
     */
    private PrincipalAdministration principalAdministration;

    // =========================
    // Setter Methods
    // =========================
    
    public final void setKeyManager(final KeyManager keyManager)
    {
        this.keyManager = keyManager;
    }
    
    public final void setCryptoFactory(final CryptoFactory cryptoFactory)
    {
        this.cryptoFactory = cryptoFactory;
    }
    
    public final void setAuthenticationCache(final AuthenticationCache authenticationCache)
    {
        this.authenticationCache = authenticationCache;
    }
    
    public final void setPrincipalAdministration(final PrincipalAdministration principalAdministration)
    {
        this.principalAdministration = principalAdministration;
    }

    // =========================
    // Lifecycle Methods
    // =========================
    
    public void init() throws Exception, CryptoException
    {
        // The key lookup is wrapped in an action so that it runs as the system subject rather than
        // as the current caller.
        final PrivilegedExceptionAction action = new PrivilegedExceptionAction<KeyPair>()
        {
            public KeyPair run() throws Exception
            {
                // Fetches the key bound under KEY_BIND_NAME as a KeyPair type; if the result is of
                // another type, the cast fails and init aborts.
                return (KeyPair)KeyUtils.cast2CryptoKey(KeyManagerUtils.getKey(KEY_BIND_NAME, null,
                        keyManager, KeyPair.class.getName()));
            }
        };
        final KeyPair keyPair = (KeyPair)SecurityContext.doAs(SecurityContext.getSystemSubject(),
                action);
        
        // Both halves are unwrapped to JCE keys; the casts expect an asymmetric pair.
        signingKey = (PrivateKey)keyPair.getSigningKey().getJceKey();
        verificationKey = (PublicKey)keyPair.getVerificationKey().getJceKey();
    }

    // =========================
    // Interface AuthenticationInfoFactory Implementation
    // =========================
    
    public final RSAPrincipal fromSAMLResponse(final String samlResponseXml, final String sessionId,
            final String password)
            throws DataNotFoundException, InsufficientPrivilegeException, GUID.UnknownGUIDTypeException,
            UnknownHostException, InvalidArgumentException, UnsupportedEncodingException
    {

        // The caller must be the system or hold the impersonator flag before any of the token is
        // decoded.
        checkAccess();

        SAMLAssertion ssoAssertion = null;

        try
        {
            // Reverses the order of export: Base64 decoding comes first, then decryption with the
            // password-derived key if a password was given. Failures here arrive as IOException or
            // CryptoException and are mapped below.
            byte[] responseData = Base64.decode(samlResponseXml);
            if (password != null)
            {
                responseData = cryptoFactory.generatePbeKey(password
                        .toCharArray()).decrypt(responseData);
            }

            final SAMLResponse samlResponse = new SAMLResponse(new ByteArrayInputStream(
                    responseData));
            
            // Ensure the recipient match.
            final String samlResponseRecipient = samlResponse.getRecipient();
            // The recipient is checked before the signature, so a token with another recipient is
            // rejected without verifying. A null recipient also fails, because equals is called on
            // the constant.
            if (!RECIPIENT.equals(samlResponseRecipient))
            {
                throw new InvalidAssertionException(SAMLException.REQUESTER,
                        "detected recipient mismatch: " + samlResponseRecipient);
            }

            // Make sure the signature checks out.
            samlResponse.verify(verificationKey);

            // Reached only after verify returned; extracts the SSO assertion, checked against
            // AUDIENCES.
            ssoAssertion = SAMLPOSTProfile.getSSOAssertion(samlResponse, AUDIENCES);
        }
        catch (final SAMLException samlException)
        {
            // Recipient mismatches, signature failures and assertion problems all leave as
            // InvalidArgumentException with the same error key.
            throw new InvalidArgumentException("SAMLException while processing SAMLResponse: "
                    + samlException.getLocalizedMessage(), "SESSION_INCOMPLETE_SAML_RESPONSE");
        }
        catch (final IOException e)
        {
            throw new InvalidArgumentException("IOException while decoding SAMLResponse information.",
                    "SESSION_INVALID_SAML_RESPONSE", e);
        }
        catch (final CryptoException cryptoException)
        {
            throw new InvalidArgumentException(
                    "CryptoException while decoding SAMLResponse information.",
                    "SESSION_INVALID_SAML_RESPONSE", cryptoException);

        }

        // Now that we've parsed and verified the assertion, construct our
        // RSAPrincipal object.
        GUID principalGuid = null;
        InetAddress netAddress = null;
        // ssoAssertion is non-null here, because every failure in the try block throws.
        Iterator statementIterator = ssoAssertion.getStatements();

        final List authenticationMethodIndexList = new ArrayList();
        
        // Every statement is cast to an authentication statement. The GUID and address that
        // survive are those of the last statement, while each statement adds one index. For
        // example, three statements for one subject give one GUID and a list of three indices.
        while (statementIterator.hasNext())
        {
            // We only care about the authentication statement.
            final SAMLAuthenticationStatement authStatement = (SAMLAuthenticationStatement)statementIterator.next();
            final SAMLSubject subject = authStatement.getSubject();
            final SAMLNameIdentifier nameIdentifier = subject.getNameIdentifier();
            // A name that GUID.parse cannot type raises GUID.UnknownGUIDTypeException, which this
            // method declares.
            principalGuid = GUID.parse(nameIdentifier.getName());
            final String subjectIP = authStatement.getSubjectIP();
            // A missing subject IP leaves netAddress null. A present one goes through
            // InetAddress.getByName, which can throw UnknownHostException.
            if (subjectIP != null)
            {
                netAddress = InetAddress.getByName(subjectIP);
            }
            
            // Internally, we store the constituent authentication methods as indices into
            // the authenticator bitset.  However, when it's combined into an assertion,
            // it'll be broken up into multiple statements and will be URNs.  Therefore,
            // we have to convert back to the bit index format.
            final String authMethod = authStatement.getAuthMethod();
            final int authMethodIndex = convertSAMLAuthMethodToIndex(authMethod);
            authenticationMethodIndexList.add(new Integer(authMethodIndex));
        }

        // The subject named in the verified token must carry the impersonatable flag before a
        // principal is rebuilt for it.
        checkAccess(principalGuid);
        final Principal principal = principalAdministration.trustedLookup(principalGuid);
        // The rebuilt principal takes its user id from the stored principal and its session id
        // from the caller, not from the token.
        final AuthenticationInfoImpl rsaPrincipal = new AuthenticationInfoImpl(
                principal.getUserID(), principalGuid, sessionId, netAddress, (Integer[])authenticationMethodIndexList.toArray(new Integer[0]));
        return rsaPrincipal;
    }

    /**
     * Exporting the caller's own principal needs only the impersonatable check on it. Exporting
     * any other principal also requires the caller to be the system or an impersonator.
     */
    public final String toSAMLResponse(final RSAPrincipal principal, final long lifetimeInSeconds,
            final String password)
            throws DataNotFoundException, InsufficientPrivilegeException,
            InvalidArgumentException, UnsupportedEncodingException, IOException
    {
        // Make sure that the relevent information is present.
        final GUID principalGuid = principal.getGuid();

        // A caller exporting another principal must be the system or an impersonator.
        if (!principalGuid.equals(((RSAPrincipal)SecurityContext.getCurrentPrincipal()).getGuid()))
        {
            checkAccess();
        }
        
        // Check that this in an impersonatable user.
        checkAccess(principalGuid);
        
        String samlResponseXmlString = null;
        
        try
        {

            // We assume that we're receiving a real AuthenticationInfo object for now.
            final AuthenticationInfo authnInfo = (AuthenticationInfo)principal;

            // Create the subject.
            final String[] authMethods = new String[]
                { "urn:oasis:names:tc:SAML:1.0:cm:bearer" };
            // The subject names the principal by its typed GUID, which fromSAMLResponse later
            // turns back into a GUID with GUID.parse.
            final SAMLNameIdentifier nameIdentifier = new SAMLNameIdentifier(principalGuid
                    .getTypedGuid(), null, null);
            final SAMLSubject subject = new SAMLSubject(nameIdentifier,
                    Arrays.asList(authMethods), null, null);

            final InetAddress netAddress = authnInfo.getNetAddress();
            String netAddressStr = null;
            if (netAddress != null)
            {
                // The address travels as a numeric string, so import can rebuild it with
                // InetAddress.getByName.
                netAddressStr = netAddress.getHostAddress();
            }
            // One instant is shared by all statements in this token.
            final Date authInstant = new Date(System.currentTimeMillis());

            final List authenticationMethodList = new ArrayList();
            final AuthenticationMethodBucket methodsUsed = authnInfo.getSatisfiedMethods();
            
            // Internally, we have a list of authentication indices that need to be
            // turned into URNs that are appended to individual statements.
            final String[] authenticationComponentIds =
                authenticationCache.convertBucketToComponentIdArray(methodsUsed);
            // Each component id becomes its own statement, all sharing one subject, instant and
            // address. An empty array yields an assertion with no authentication statements.
            for (int i = 0; i < authenticationComponentIds.length; i++)
            {
                final String authComponentId = authenticationComponentIds[i];
                final String authenticationMethod =
                    convertComponentIdToSAMLAuthMethod(authComponentId);
                final SAMLAuthenticationStatement statement =
                    new SAMLAuthenticationStatement(subject, authenticationMethod, authInstant,
                        netAddressStr, null, null);
                authenticationMethodList.add(statement);
            }

            // Holds the assertion's conditions, which go in the conditions argument of the
            // SAMLAssertion constructor below. The only condition is the audience restriction.
            final Vector stmts = new Vector(1);
            stmts.add(new SAMLAudienceRestrictionCondition(AUDIENCES));

            // Long arithmetic, since lifetimeInSeconds is long. Example: 300 seconds gives 300000
            // ms, so the assertion is valid from now until 300000 ms later.
            final long lifetimeInMillis = lifetimeInSeconds * MILLISECONDS_IN_A_SECOND;

            final long validityStartTimeInMillis = System.currentTimeMillis();
            final Date validityStartTime = new Date(validityStartTimeInMillis);
            final Date validityEndTime = new Date(validityStartTimeInMillis + lifetimeInMillis);

            final SAMLAssertion[] assertions =
                new SAMLAssertion[]
                    { new SAMLAssertion(ISSUER, validityStartTime, validityEndTime, stmts,
                            null, authenticationMethodList) };

            final SAMLResponse samlResponse = new SAMLResponse(null, RECIPIENT,
                    Arrays.asList(assertions), null);
            // Signed with RSA-SHA1 using the private key from init; fromSAMLResponse verifies with
            // the matching public key.
            samlResponse.sign("http://www.w3.org/2000/09/xmldsig#rsa-sha1", signingKey, null);

            // Get the bytes
            final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            samlResponse.toStream(outputStream);
            byte[] data = outputStream.toByteArray();
            // Encryption is applied to the serialized XML before Base64, so import must decode
            // first and decrypt second, with the same password.
            if (password != null)
            {
                data = cryptoFactory.generatePbeKey(password
                        .toCharArray()).encrypt(data);
            }

            // Base64 encode
            samlResponseXmlString = Base64.encode(data, BASE64_LINE_LENGTH);
        }
        catch (final SAMLException samlException)
        {
            // SAML and crypto errors become InvalidArgumentException, while IOException from
            // toStream is declared and passes through unchanged.
            throw new InvalidArgumentException("SAMLException while building SAMLResponse: "
                    + samlException.getLocalizedMessage(), "SESSION_INVALID_SAML_RESPONSE");
        }
        catch (final CryptoException cryptoException)
        {
            throw new InvalidArgumentException(
                    "CryptoException while building SAMLResponse.", "SESSION_INVALID_SAML_RESPONSE",
                    cryptoException);

        }
        return samlResponseXmlString;
    }

    // =========================
    // Private Helper Methods
    // =========================

    /**
     * Helper method to check privileges for performing actions with SAMLAssertions.
     * 
     * @throws InsufficientPrivilegeException
     * @throws DataNotFoundException
     */
    private void checkAccess() throws DataNotFoundException, InsufficientPrivilegeException
    {
        // Only a System can do stuff with SAML tokens or principals with the
        // impersonator flag.
        final RSAPrincipal requestingPrincipal = (RSAPrincipal)SecurityContext.getCurrentPrincipal();
        // The system principal skips the impersonator lookup entirely.
        if (SecurityContext.isSystem(requestingPrincipal)) return;
        // A non-system caller with no GUID cannot be looked up, so it is refused with the same
        // error as a non-impersonator.
        if (requestingPrincipal.getGuid() == null) 
        {
            throw new InsufficientPrivilegeException("The current user cannot impersonate another.", "SESSION_CURRENT_USER_NOT_IMPERSONATOR", null);
        }
        
        final Principal principal = principalAdministration.trustedLookup(requestingPrincipal.getGuid());
        // Only callers whose stored principal has the impersonator flag pass.
        if (!(principal.isImpersonatorFlag()))
            throw new InsufficientPrivilegeException("The current user cannot impersonate another.", "SESSION_CURRENT_USER_NOT_IMPERSONATOR", null);
    }
    
    /**
     * Helper method to check that the given principal may be impersonated.
     * 
     * @throws InsufficientPrivilegeException
     * @throws DataNotFoundException
     */
    private void checkAccess(final GUID guid)
            throws DataNotFoundException, InsufficientPrivilegeException
    {
        // Checks the target principal, not the caller; both fromSAMLResponse and toSAMLResponse
        // call it for the token's subject.
        final Principal principal = principalAdministration.trustedLookup(guid);
        if (!(principal.isImpersonatableFlag()))
            throw new InsufficientPrivilegeException("The user associated with the session cannot be impersonated.", "SESSION_USER_CANNOT_BE_IMPERSONATED", null);
    }
    
    /*
     * Converts SAML authentication methods (e.g. "urn:rsa:IMS:SAML:componentId:TestAuth1") into
     * the RSAPrincipal internal representation.
     */
    private int convertSAMLAuthMethodToIndex(final String samlAuthMethod)
    {
        // Cuts off the prefix by position only, 29 characters, and the cache resolves the
        // remainder to a bit index. A string shorter than 29 characters makes substring throw
        // StringIndexOutOfBoundsException.
        final int urlPrefixLength = SAML_AUTHN_METHOD_PREFIX.length();
        final String authComponentId = samlAuthMethod.substring(urlPrefixLength);
        return authenticationCache.lookupAuthenticationMethodIndex( authComponentId );
    }
    
    /*
     * Converts the RSAPrincipal internal representation of an authentication
     * method (e.g. "VascoMD") into the SAML authentication method form
     * (e.g. "urn:rsa:IMS:SAML:componentId:VascoMD").
     */
    private String convertComponentIdToSAMLAuthMethod(final String componentId)
    {
        // Counterpart of convertSAMLAuthMethodToIndex: the component id is appended after the
        // prefix, and import later strips that prefix by length.
        final StringBuffer modifiedName = new StringBuffer(SAML_AUTHN_METHOD_PREFIX);
        modifiedName.append(componentId);
        return modifiedName.toString();
    }
}
