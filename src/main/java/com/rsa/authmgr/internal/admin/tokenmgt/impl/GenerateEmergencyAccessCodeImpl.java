/*
 * Generates emergency access codes for a token: one code from generateEaCode, or up to fifty from
 * generateOtts. Each call looks up the token and runs authzCheck. It then reads the owner's
 * security-domain token policy and the configured code length, and generates each code with
 * EmergencyAccessCode under the policy's character-class flags. The injected services must be set
 * through the setters before either generator runs. The shared static codeLength carries the last
 * accepted configured length from one call into the next. Text used in logs, exceptions and
 * lookups comes from encodedStrings, which fromXorChars builds when the class is initialised.
 */
package com.rsa.authmgr.internal.admin.tokenmgt.impl;

import com.rsa.authmgr.internal.admin.policymgt.RuntimeTokenPolicy;
import com.rsa.authmgr.internal.admin.policymgt.util.AMPolicyCache;
import com.rsa.authmgr.internal.admin.tokenmgt.GenerateEmergencyAccessCode;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenAdministration;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.authmgr.internal.common.AMAdminActionKey;
import com.rsa.authmgr.internal.common.AMReasonKey;
import com.rsa.authmgr.internal.common.oa.generator.EmergencyAccessCode;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.ims.da.Authorization;
import com.rsa.ims.da.ResourceData;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.security.SecurityContext;

import java.security.PrivilegedExceptionAction;
import java.util.Map;

/**
 * Implements the GenerateEmergencyAccessCode service; both public generators follow the same
 * lookup, authorize, configure and generate sequence and differ only in how many codes they make
 * and which audit action they record.
 */
public class GenerateEmergencyAccessCodeImpl implements GenerateEmergencyAccessCode {

    private static TraceLog traceLog = TraceLog.getTraceLogger(fromXorChars(toXorChars("")));
    private static AuditLog auditLog = AuditLogFactory.getLog(fromXorChars(toXorChars("")));
    /**
     * Static and shared by all instances and calls; it starts at 8 and each call overwrites it
     * only with a configured value between 4 and 8, so a rejected or unreadable setting leaves
     * whatever length an earlier call accepted.
     */
    private static int codeLength = 8;

    /**
     * Resolves a RuntimeTokenPolicy from a security domain; the policy supplies the three
     * character-class flags passed to the generator.
     */
    private AMPolicyCache policyCache;

    /**
     * Used to find the token owner's security domain through trustedLookup.
     */
    private PrincipalAdministration principalAdmin;

    private TokenAdministration tokenAdmin;

    private Authorization authorization;

    public static int pendingCount;
    
    /**
     * Service Interface implementation
     */
    @Override
    public String generateEaCode(final GUID id) throws DataNotFoundException,
            InvalidArgumentException, CryptoException,
            InsufficientPrivilegeException {
        // The verbose check keeps the entry message from being concatenated when verbose tracing
        // is off.
        if (traceLog.isEnabled(Level.VERBOSE)) {
            traceLog.traceEnter(new Object[] { encodedStrings[4] + id.toString() });
        }

        // The token is fetched first because authzCheck needs its security domain and the audit
        // events need its details.
        final Token token = this.tokenAdmin.lookupToken(id);
        
        // Authorization runs before any policy or configuration read, so a caller without
        // permission gets InsufficientPrivilegeException and a failure audit entry, and no code is
        // produced.
        this.authzCheck(token);

        final GUID userId = token.getPrincipalId();
        // The policy is chosen by the owning user's security domain, not by the token's own domain
        // field that authzCheck uses.
        final GUID domainID = this.principalAdmin.trustedLookup(userId).getSecurityDomain();

        traceLog.log(Level.VERBOSE, encodedStrings[10] + userId.toString());
        traceLog.log(Level.VERBOSE, encodedStrings[12] + domainID.toString());

        final RuntimeTokenPolicy runtimePolicy = this.policyCache
                .locateTokenPolicyBySecurityDomain(domainID);

        // Retrieve the configured emergency access code length
        try {
        	// Any exception thrown from this block, including a missing map entry, is caught
        	// below, and codeLength then keeps its current value.
        	final PrivilegedExceptionAction<Map<String, Object>> action = 
                    new PrivilegedExceptionAction<Map<String, Object>>() {
                        // Lookup names for the configuration bean and the configuration set are
                        // built once, when this anonymous class is initialised, by the local XOR
                        // helpers below.
                        private static final String[] names = {eaFromXorChars(eaToXorChars("")),
                                eaFromXorChars(eaToXorChars(""))};

                        @Override
                        public Map<String, Object> run() throws Exception {
                            final ConfigurationService configService =
                                (ConfigurationService) ComponentUtils.getBean(names[0]);
                            // Reads the named configuration as a map, scoped to the deployment ID.
                            return configService.getConfiguration(IMSGUID.DEPLOYMENT_ID.getId(), names[1]);
                        }

                        // XORs the first character with 0x10 only when the array has fewer than
                        // two characters; longer input is returned unchanged.
                        private static char[] eaToXorChars(final String s) {
                            final char[] xorChars = s.toCharArray();
                            if (xorChars.length < 2) {
                                xorChars[0] ^= 0x10;
                            }
                            return xorChars;
                        }

                        // XORs each character in place with a key that cycles every five positions
                        // (48, 45, 53, 18, 16), then returns the interned result. For example,
                        // position 7 uses the key for 7 % 5 = 2, which is 53.
                        private static String eaFromXorChars(final char[] chars) {
                            for (int i = 0, n = chars.length; i < n; i++) {
                                char xorChar = chars[i];
                                int localKey;
                                switch (i % 5) {
                                    case 0:
                                        localKey = 48;
                                        break;
                                    case 1:
                                        localKey = 45;
                                        break;
                                    case 2:
                                        localKey = 53;
                                        break;
                                    case 3:
                                        localKey = 18;
                                        break;
                                    default:
                                        localKey = 16;
                                        break;
                                }
                                chars[i] = (char) (xorChar ^ localKey);
                            }
                            return (new String(chars)).intern();
                        }
                    };
                    // doAsSystem runs the lookup under the system security context rather than the
                    // caller's. If the entry is absent, unboxing null throws NullPointerException,
                    // and if it is not an Integer the cast throws ClassCastException; both are
                    // caught below.
                    int configCodeLength = 
                            ((Integer) SecurityContext.doAsSystem(action).get(encodedStrings[14])).intValue();
                // Only lengths 4 to 8 are accepted. For example, a configured 6 sets codeLength to
                // 6, and a later call reading 12 logs a warning and keeps 6.
                if ( configCodeLength >= 4 && configCodeLength <= 8 ) {
                    codeLength = configCodeLength;
                } else {
                    traceLog.log(Level.WARN, configCodeLength + encodedStrings[18] + codeLength);
                }
            } catch (Exception e) {
                // On failure the warning reports the length that will actually be used.
                traceLog.log(Level.WARN, encodedStrings[17] + codeLength, e);
            }
        
        // Builds one verbose line with the policy ID, the effective length and the three
        // character-class flags, only when verbose tracing is enabled.
        if (traceLog.isEnabled(Level.VERBOSE)) {
            final StringBuilder traceLogString = new StringBuilder(encodedStrings[11]);
            traceLogString.append(runtimePolicy.getId().toString());

            traceLogString.append(encodedStrings[13]);
            traceLogString.append(String.valueOf(codeLength));

            traceLogString.append(encodedStrings[9]);
            traceLogString.append(String.valueOf(runtimePolicy.isCharAllowedInEaCode()));

            traceLogString.append(encodedStrings[7]);
            traceLogString.append(String.valueOf(runtimePolicy.isNumericsAllowedInEaCode()));
            
            traceLogString.append(encodedStrings[16]);
            traceLogString.append(String.valueOf(runtimePolicy.isPuncAllowedInEaCode()));

            traceLog.log(Level.VERBOSE, traceLogString.toString());
        }

        // The three policy flags decide which character classes may appear in the code; the length
        // is the shared codeLength in effect after the configuration step.
        final byte[] retBytes = EmergencyAccessCode.generateRandomPassword(codeLength,
                runtimePolicy.isCharAllowedInEaCode(),
                runtimePolicy.isNumericsAllowedInEaCode(),
                runtimePolicy.isPuncAllowedInEaCode());

        // A success audit entry is written only after generation has returned, so an exception
        // from the generator leaves no success record.
        auditLog.logAdminEvent(AMAdminActionKey.GENERATED_EA_FIXED_TOKENCODE,
                               token.getSimpleDomainObjectDetails());

        traceLog.traceExit();
        // The bytes are converted to text with the platform default charset.
        return new String(retBytes);
    }

    /**
     * Service and OTT Interface implementation
     */
    @Override
    public String[] generateOtts(final GUID id, final int number)
            throws DataNotFoundException, InvalidArgumentException,
            CryptoException, InsufficientPrivilegeException {

        if (traceLog.isEnabled(Level.VERBOSE)) {
            traceLog.traceEnter(new Object[] { encodedStrings[4] + id.toString() });
        }

        final Token token = this.tokenAdmin.lookupToken(id);
        
        this.authzCheck(token);

        // The cap is checked after authorization, so an unauthorized caller sees the privilege
        // error even when the requested count is too large. A count of exactly 50 is allowed.
        if (number > 50) {
            final String msg = encodedStrings[15];
            traceLog.log(Level.VERBOSE, msg);

            // The exception carries the token ID as its message argument.
            throw new InvalidArgumentException(msg, encodedStrings[5], new Object[] { token.getId() });
        }

        final GUID userId = token.getPrincipalId();
        final GUID domainID = this.principalAdmin.trustedLookup(userId).getSecurityDomain();

        traceLog.log(Level.VERBOSE, encodedStrings[10] + userId.toString());
        traceLog.log(Level.VERBOSE, encodedStrings[12] + domainID.toString());

        // The same policy and configured length apply to every code in the batch.
        final RuntimeTokenPolicy runtimePolicy = this.policyCache
                .locateTokenPolicyBySecurityDomain(domainID);
        
        // Retrieve the configured emergency access code length
        try {
            // Same configuration read as in generateEaCode, but its lookup names are built with a
            // different XOR key cycle.
            final PrivilegedExceptionAction<Map<String, Object>> action = 
                    new PrivilegedExceptionAction<Map<String, Object>>() {
                        private static final String[] names = {ottFromXorChars(ottToXorChars("")),
                                ottFromXorChars(ottToXorChars(""))};

                        @Override
                        public Map<String, Object> run() throws Exception {
                            final ConfigurationService configService =
                                (ConfigurationService) ComponentUtils.getBean(names[0]);
                            return configService.getConfiguration(IMSGUID.DEPLOYMENT_ID.getId(), names[1]);
                        }

                        // XORs the first character with 3 only when the array has fewer than two
                        // characters.
                        private static char[] ottToXorChars(final String s) {
                            final char[] xorChars = s.toCharArray();
                            if (xorChars.length < 2) {
                                xorChars[0] ^= 3;
                            }
                            return xorChars;
                        }

                        // Uses the key cycle 83, 112, 105, 32, 3, repeating every five positions.
                        private static String ottFromXorChars(final char[] chars) {
                            for (int i = 0, n = chars.length; i < n; i++) {
                                char xorChar = chars[i];
                                int localKey;
                                switch (i % 5) {
                                    case 0:
                                        localKey = 83;
                                        break;
                                    case 1:
                                        localKey = 112;
                                        break;
                                    case 2:
                                        localKey = 105;
                                        break;
                                    case 3:
                                        localKey = 32;
                                        break;
                                    default:
                                        localKey = 3;
                                        break;
                                }
                                chars[i] = (char) (xorChar ^ localKey);
                            }
                            return (new String(chars)).intern();
                        }
                    };
            int configCodeLength = 
                    ((Integer) SecurityContext.doAsSystem(action).get(encodedStrings[14])).intValue();
            // Same 4-to-8 rule as generateEaCode; it updates the same static codeLength, so a
            // length accepted here is also used by later single-code calls.
            if ( configCodeLength >= 4 && configCodeLength <= 8 ) {
                codeLength = configCodeLength;
            } else {
                traceLog.log(Level.WARN, configCodeLength + encodedStrings[6] + codeLength);
            }
        } catch (Exception e) {
            // The warning includes the length that will actually be used.
            traceLog.log(Level.WARN, encodedStrings[8] + codeLength, e);
        }
        
        if (traceLog.isEnabled(Level.VERBOSE)) {
            final StringBuilder traceLogString = new StringBuilder(encodedStrings[11]);
            traceLogString.append(runtimePolicy.getId().toString());

            traceLogString.append(encodedStrings[13]);
            traceLogString.append(String.valueOf(codeLength));

            traceLogString.append(encodedStrings[9]);
            traceLogString.append(String.valueOf(runtimePolicy.isCharAllowedInEaCode()));

            traceLogString.append(encodedStrings[7]);
            traceLogString.append(String.valueOf(runtimePolicy.isNumericsAllowedInEaCode()));
            
            traceLogString.append(encodedStrings[16]);
            traceLogString.append(String.valueOf(runtimePolicy.isPuncAllowedInEaCode()));

            traceLog.log(Level.VERBOSE, traceLogString.toString());
        }

        // With a count of zero the array is empty and the loop does not run, but the success audit
        // entry is still written.
        final String[] retS = new String[number];

        for (int i = 0; i < number; i++) {
            // Each code is drawn by a separate generator call, so codes in one batch are produced
            // independently.
            final byte[] retBytes = EmergencyAccessCode.generateRandomPassword(codeLength,
                    runtimePolicy.isCharAllowedInEaCode(),
                    runtimePolicy.isNumericsAllowedInEaCode(),
                    runtimePolicy.isPuncAllowedInEaCode());
            retS[i] = new String(retBytes);
        }

        // One audit entry is written for the whole batch, not one per code.
        auditLog.logAdminEvent(AMAdminActionKey.GENERATED_EA_ONE_TIME_TOKENCODE,
                               token.getSimpleDomainObjectDetails());
        
        traceLog.traceExit();
        return retS;
    }

    /**
     * Do an authorization check of the current user within the security
     * domain of the Token.
     *
     * @param token
     *            -- the Token to check access for
     * @throws com.rsa.common.InsufficientPrivilegeException
     *             -- if the current authenticated user does not have the
     *             appropriate permission
     */
    public void authzCheck(final Token token) throws InsufficientPrivilegeException {

        // The permission is checked against an admin resource scoped to the token's own security
        // domain.
        final ResourceData resource = new ResourceData();
        resource.setAdminResource(encodedStrings[1]);

        resource.setSecurityDomain(token.getSecurityDomainId());

        // Check the permission within the token's security domain
        final boolean isAuthorized = this.authorization.checkAccess(encodedStrings[3], resource);

        if (!isAuthorized) {
             // The denial is audited as a failure with the insufficient-privilege reason before
             // the exception leaves, so denied attempts are recorded even if the caller swallows
             // the exception.
             auditLog.logAdminEvent(AMAdminActionKey.AM_TOKEN_GENERATE_ONLINE_EA, Result.FAIL, AMReasonKey.INSUFFICIENT_PRIVILEGE,
                    token.getSimpleDomainObjectDetails(), null);
            // The exception takes a message and a key from encodedStrings, plus the token ID as
            // its argument.
            throw new InsufficientPrivilegeException(encodedStrings[2], encodedStrings[0], new Object[] { token.getId() });
        }

    }

    /**
     * Setter to inject the Authentication Manager Policy Cache
     */
    public void setAuthenticationManagerCache(final AMPolicyCache cache) {
        // Stored without checks; both generators dereference it, so a null here becomes a
        // NullPointerException at generation time.
        this.policyCache = cache;
    }

    /**
     * Setter to inject Principal Administration
     */
    public void setPrincipalAdmin(final PrincipalAdministration service) {
        // Needed by both generators to resolve the token owner's security domain.
        this.principalAdmin = service;
    }

    /**
     * Setter to inject TokenAdministration
     */
    public void setTokenAdmin(final TokenAdministration service) {
        // Both generators start with lookupToken on this service.
        this.tokenAdmin = service;
    }

    /**
     * Used only by authzCheck; if it is unset, the first authorization check throws
     * NullPointerException.
     */
    public void setAuthorization(final Authorization auth) {
        this.authorization = auth;
    }

    /**
     * Messages, keys and configuration names, filled in static-initialiser order. The loggers at
     * the top are initialised before this array, so code must not read these entries while the
     * class is still being initialised.
     */
    private static final String[] encodedStrings = new String[]{
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
    };

    /**
     * XORs the first character with 21 only when the array has fewer than two characters.
     */
    private static char[] toXorChars(final String s) {
        final char[] xorChars = s.toCharArray();
        if (xorChars.length < 2) {
            xorChars[0] ^= 21;
        }
        return xorChars;
    }

    /**
     * XORs each character in place with the five-position key cycle 127, 102, 102, 47, 21, and
     * reuses the input array rather than copying it.
     */
    private static String fromXorChars(final char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            char xorChar = chars[i];
            int localKey;
            switch (i % 5) {
                case 0:
                    localKey = 127;
                    break;
                case 1:
                    localKey = 102;
                    break;
                case 2:
                    localKey = 102;
                    break;
                case 3:
                    localKey = 47;
                    break;
                default:
                    localKey = 21;
                    break;
            }
            int originalChar = xorChar ^ localKey;
            chars[i] = (char) originalChar;
        }
        // Interning returns the single shared String instance for equal text.
        return (new String(chars)).intern();
    }

}
