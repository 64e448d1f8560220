package com.rsa.authmgr.internal.admin.policymgt.dal;

import com.rsa.authmgr.common.ondemandmgt.PinIndicator;
import com.rsa.authmgr.internal.admin.policymgt.RuntimeProtectedSecretPolicy;
import com.rsa.authmgr.internal.admin.policymgt.util.TokenPolicyErrorConverter;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.PolicyEvaluationResponse;
import com.rsa.ims.authn.dal.PasswordHistory;
import com.rsa.ims.authn.impl.PasswordHistoryConverter;
import com.rsa.ims.authn.impl.policy.PasswordPolicyCompositionRequirement;
import com.rsa.ims.authn.impl.policy.PasswordPolicyDictionaryRequirement;
import com.rsa.ims.authn.impl.policy.PasswordPolicyHistoryRequirement;
import com.rsa.ims.authn.impl.policy.PasswordPolicyLifetimeRequirement;
import com.rsa.ims.authn.policy.InvalidRuntimePolicyException;

import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Transient;

import org.apache.commons.beanutils.PropertyUtils;
import org.hibernate.annotations.Parent;
import org.hibernate.annotations.Type;

/**
 * This class is embedded in the entity Token Policy
 *
 */

@Embeddable
public class ProtectedSecretPolicy implements RuntimeProtectedSecretPolicy {

    /**
     * The lowest allowed maximum lifetime, in seconds (one day).
     */
    protected static long MAX_LIFETIME_LOWER_BOUND_SECS =
        86400L;

    protected PasswordPolicyCompositionRequirement compositionRequirement;
    protected PasswordPolicyLifetimeRequirement lifetimeRequirement;
    protected PasswordPolicyDictionaryRequirement dictionaryRequirement;
    protected PasswordPolicyHistoryRequirement historyRequirement;
    protected TokenPolicy tokenPolicy;
    private boolean isSysgen;
    private int alphaNumReq;
    private boolean isRestrictedReuse;

    /**
     * Helper for populating error context.
     */
    protected TokenPolicyErrorConverter errorConverter;

    /**
     * Constructor.
     */
    public ProtectedSecretPolicy() {
        compositionRequirement = new PasswordPolicyCompositionRequirement();

        /*
         * Special characters are prohibited; alphabetic and numeric
         * characters are allowed by default.
         */
        compositionRequirement.setExcludedCharacters("");
        compositionRequirement.setProhibitSpecial(true);
        compositionRequirement.setProhibitAlpha(false);
        compositionRequirement.setProhibitNumeric(false);

        lifetimeRequirement = new PasswordPolicyLifetimeRequirement();
        dictionaryRequirement = new PasswordPolicyDictionaryRequirement();
        historyRequirement = new PasswordPolicyHistoryRequirement();

        /*
         * This value is kept in secs.
         */
        lifetimeRequirement.setConfigLowestMax(MAX_LIFETIME_LOWER_BOUND_SECS);
    }

    /**
     * Copies the bean properties of one policy onto another, along with
     * the error converter.
     *
     * @param copy the policy receiving the values
     * @param master the policy supplying the values
     */
    protected static void shallowCopy(
            ProtectedSecretPolicy copy, ProtectedSecretPolicy master) {

        try {
            PropertyUtils.copyProperties(copy, master);
        } catch (Exception e) {
            throw new SystemException(reasonKeys[ReasonKeys.error], e);
        }

        copy.errorConverter = master.errorConverter;

    }

    /**
     * Validates all the embedded requirements.
     */
    public void validate() throws InvalidRuntimePolicyException {
        /*
         * Each requirement is validated explicitly since they are
         * embedded instances.
         */
        try {
            compositionRequirement.validate();
            lifetimeRequirement.validate();
            dictionaryRequirement.validate();
            historyRequirement.validate();
        } catch (InvalidRuntimePolicyException e) {
            throw errorConverter.convertPolicyValidationException(e);
        }
    }

    /**
     * Evaluates the secret against the composition, dictionary, history,
     * lifetime and leading zero requirements.
     */
    @Override
    public PolicyEvaluationResponse isSatisfied(
        String secret,
        PasswordHistory history,
        GUID principalGUID,
        boolean isGenerationRequired,
        Date now,
        PinIndicator indicator
    ) {

        PolicyEvaluationResponse response =
            compositionRequirement.enforce(secret, null);

        /*
         * Remember to obtain the excluded words eval response only if
         * the composition requirement is satisfied.
         */
        if (response.isPolicySatisfied()) {
            response =
                dictionaryRequirement.enforce(secret, null);
        }

        /*
         * History is not checked when a PIN is generated or a temporary
         * PIN is set.
         */
        boolean checkHistory = true;
        if (indicator == PinIndicator.GENERATE_PIN ||
                indicator == PinIndicator.SET_TEMP_PIN) {
            checkHistory = false;
        }

        /*
         * Remember to obtain the history requirement eval response only if
         * the composition and dictionary requirements are satisfied.
         */
        if (response.isPolicySatisfied()) {
            /*
             * Check for null.
             */
            if (history != null && history.getEntries().size() > 0 && checkHistory) {
                PasswordPolicyHistoryRequirement.EvaluationData enfContext =
                    new PasswordPolicyHistoryRequirement.EvaluationData();

                enfContext.setPrincipalGuid(principalGUID.toString());

                /*
                 * Remember to convert the history DAO to DTO.
                 */
                enfContext.setHistory(
                    PasswordHistoryConverter.convertToBizDTO(history)
                );

                /*
                 * Enforce the history requirement against the secret.
                 */
                response =
                    historyRequirement.enforce(secret, enfContext);
            }
        }

        /*
         * Check only if upto here, we have a valid response.
         */
        if (response.isPolicySatisfied()) {
            /*
             * The lifetime is only evaluated when generation is required.
             */
            if (isGenerationRequired) {
                response = lifetimeRequirement.enforce(secret, now);
            }
        }

        /*
         * Remember to search for leading zeros if
         * the response is still satisfied.
         */
        if (response.isPolicySatisfied()) {
            if (mustBlockLeadingZeros() && secret.startsWith("")) {
                response.setPolicySatisfied(false);
                response.setReasonKey(reasonKeys[ReasonKeys.INVALID_PASSCODE]);
            }
        }

        /*
         * Populate the error context for an unsatisfied response.
         */
        if (!response.isPolicySatisfied()) {
            errorConverter.convertPolicyEnforcementResponse(response);
        }

        return response;
    }

    /**
     * @see com.rsa.authmgr.internal.admin.policymgt.RuntimeProtectedSecretPolicy#
     *          isSecretAllowedToChange(java.util.Date)
     */
    @Override
    public PolicyEvaluationResponse isSecretAllowedToChange(Date now) {
        PolicyEvaluationResponse response =
            lifetimeRequirement.enforce(null, now);

        /*
         * Raise error if this requirement is not satisfied.
         */
        if (!response.isPolicySatisfied()) {
            errorConverter.convertPolicyEnforcementResponse(response);
        }

        return response;
    }


    /**
     * Setter.
     * @param tokenPolicy the token policy to set
     */
    public void setTokenPolicy(TokenPolicy tokenPolicy) {
        this.tokenPolicy = tokenPolicy;
    }

    /**
     * Getter.
     *
     * @return the token policy
     */
    @Parent
    public TokenPolicy getTokenPolicy() {
        return tokenPolicy;
    }

    /**
     * Setter for error converter object.
     * @param errorConverter the errorConverter to set
     */
    @Transient
    protected void setErrorConverter(TokenPolicyErrorConverter errorConverter) {
        this.errorConverter = errorConverter;
    }

    /**
     * Setter.
     * @param isSysgen whether system generation is required
     */
    public void setSystemGenerateRequired(boolean isSysgen) {
        this.isSysgen = isSysgen;
    }

    /**
     * @see com.rsa.authmgr.internal.admin.policymgt.RuntimeProtectedSecretPolicy#isSystemGenerateRequired()
     */
    @Override
    public boolean isSystemGenerateRequired() {
        return this.isSysgen;
    }

    /**
     * Setter.
     * @param dictionaryId the dictionaryId to set
     */
    public void setDictionaryId(GUID dictionaryId) {
        dictionaryRequirement.setDictionaryGuid(dictionaryId);
    }

    /**
     * Getter.
     * @return the dictionaryId
     */
    @Override
    @Basic
    @Type(type =
            "com.rsa.authmgr.internal.common.dal.hibernate.type.IMSGUIDType")
    @Column(length = 32)
    public GUID getDictionaryId() {
        return dictionaryRequirement.getDictionaryGuid();
    }

    /**
     * If a dictionary Guid has been set,
     * then excluded words enabled is true.
     *
     * @return the excludedWordsStatus
     */
    @Transient
    public boolean isExcludedWords() {
        return (getDictionaryId() != null);
    }

    /**
     * Setter.
     * @param periodicExpiration the periodicExpiration to set
     */
    public void setPeriodicExpiration(boolean periodicExpiration) {
        lifetimeRequirement.setPeriodicExpireEnabled(periodicExpiration);

    }

    /**
     * Getter.
     * @return the periodicExpiration
     */
    @Basic
    @Column(nullable=false)
    public boolean isPeriodicExpiration() {
        return lifetimeRequirement.isPeriodicExpireEnabled();
    }

    /**
     * @param maxLifetime the maxLifetime to set
     */
    public void setMaxLifetime(long maxLifetime) {
        lifetimeRequirement.setMaxLifetimeSeconds(maxLifetime);

    }

    /**
     * Getter.
     * @return the maxLifetime
     */
    @Override
    @Basic
    public long getMaxLifetime() {
        return lifetimeRequirement.getMaxLifetimeSeconds();
    }

    /**
     * Setter.
     * @param minLifetime the minLifetime to set
     */
    public void setMinLifetime(long minLifetime) {
        lifetimeRequirement.setMinLifetimeSeconds(minLifetime);
    }

    /**
     * Getter.
     * @return the minLifetime
     */
    @Override
    @Basic
    public long getMinLifetime() {
        return lifetimeRequirement.getMinLifetimeSeconds();
    }

    /**
     * @see com.rsa.authmgr.internal.admin.policymgt.RuntimeProtectedSecretPolicy#isSecretExpired(java.util.Date)
     */
    @Override
    @Transient
    public boolean isSecretExpired(Date asOfTime) {
        /*
         * The lifetime requirement holds information for this.
         */
        return lifetimeRequirement.isPasswordChangeRequired(asOfTime);
    }

    /**
     * @see com.rsa.authmgr.internal.admin.policymgt.RuntimeProtectedSecretPolicy#isSecretStale(
     *          com.rsa.common.GUID,
     *          java.util.Date,
     *          java.lang.String
     *      )
     */
    @Override
    @Transient
    public boolean isSecretStale(
            GUID guidPoliLastUpdatedAgainst,
            Date wasLastCheckedAt,
            String secret) {

        /*
         * Without a reference policy GUID the secret is always stale.
         */
        if (guidPoliLastUpdatedAgainst == null) {
            return true;
        }

        boolean isStale = false;

        GUID tkPolicyPersistentGuid = tokenPolicy.getId();

        String tkPolicyGuid = tkPolicyPersistentGuid.getId();

        if (guidPoliLastUpdatedAgainst.getId().equals(tkPolicyGuid)) {

            /*
             * If the policy was updated after the passed in time of last check,
             * re-evaluate the composition requirement; otherwise it is not stale.
             */
            if (wasLastCheckedAt == null
                    || tokenPolicy.getLastUpdatedOn().after(wasLastCheckedAt)) {
                isStale =
                    !(compositionRequirement
                         .enforce(secret, null)
                         .isPolicySatisfied());
            } else {
                isStale = false;
            }
        } else {
            /*
             * A different reference policy: re-evaluate the composition
             * requirement.
             */
            isStale =
                !(compositionRequirement
                     .enforce(secret, null)
                     .isPolicySatisfied());
        }

        return isStale;
    }

    /**
     * Setter.
     * @param reqdHistorySize the setRequirementHistorySize to set
     */
    public void setRequiredHistorySize(int reqdHistorySize) {
        historyRequirement.setHistorySize(reqdHistorySize);

    }
    /**
     * @see com.rsa.authmgr.internal.admin.policymgt.RuntimeProtectedSecretPolicy#getRequiredHistorySize()
     */
    @Override
    @Basic
    public int getRequiredHistorySize() {
        return historyRequirement.getHistorySize();
    }

    @Override
    @Basic
    @Column(nullable=false)
    public boolean isRestrictReuse() {
        return this.isRestrictedReuse;
    }

    public void setRestrictReuse(boolean restrictReuse) {
        this.isRestrictedReuse = restrictReuse;
    }

    /**
     * @see com.rsa.authmgr.internal.admin.policymgt.RuntimeProtectedSecretPolicy#
     *          isHistoryEnabled()
     */
    @Override
    @Transient
    public boolean isHistoryEnabled() {
        return historyRequirement.mustRecordPasswordChange();
    }

    /**
     * Sets the alphanumeric requirement: 1 prohibits numeric characters,
     * 2 prohibits alphabetic characters, 0 allows both.
     */
    public void setAlphaNumRequirement(int val) {
        this.alphaNumReq = val;

        if (val == 1) {
            compositionRequirement.setProhibitAlpha(false);
            compositionRequirement.setProhibitNumeric(true);

        } else if (val == 2) {
            compositionRequirement.setProhibitAlpha(true);
            compositionRequirement.setProhibitNumeric(false);


        } else if (val == 0) {
            compositionRequirement.setProhibitAlpha(false);
            compositionRequirement.setProhibitNumeric(false);
        }

    }
    /**
     *
     * @return the alphanumeric requirement
     */
    public int getAlphaNumRequirement() {
        return this.alphaNumReq;
    }


    /**
     * @param alphaCharCount the alphaCharCount to set
     */
    public void setAlphaCharCount(int alphaCharCount) {
        compositionRequirement.setMinRequiredAlpha(alphaCharCount);
    }

    /**
     * Getter.
     * @return the alphaCharCount
     */
    @Basic
    @Column(nullable=false)
    public int getAlphaCharCount() {
        return compositionRequirement.getMinRequiredAlpha();
    }

    /**
     * @param numCharCount the numCharCount to set
     */
    public void setNumCharCount(int numCharCount) {
        compositionRequirement.setMinRequiredNumeric(numCharCount);
    }

    /**
     * Getter.
     * @return the numCharCount
     */
    @Basic
    @Column(nullable=false)
    public int getNumCharCount() {
        return compositionRequirement.getMinRequiredNumeric();
    }

    /**
     * @param minLength the minLength to set
     */
    public void setMinLength(int minLength) {
        compositionRequirement.setMinLength(minLength);
    }

    /**
     * Getter.
     * @return the minLength
     */
    @Override
    @Basic
    @Column(nullable=false)
    public int getMinLength() {
        return compositionRequirement.getMinLength();
    }

    /**
     * @param maxLength the maxLength to set
     */
    public void setMaxLength(int maxLength) {
        compositionRequirement.setMaxLength(maxLength);
    }

    /**
     * Getter.
     * @return the maxLength
     */
    @Override
    @Basic
    @Column(nullable=false)
    public int getMaxLength() {
        return compositionRequirement.getMaxLength();
    }


    /**
     * Get composition requirement from the token policy.
     * @return the compositionRequirement
     */
    @Override
    @Transient
    public PasswordPolicyCompositionRequirement getCompositionRequirement() {
        return compositionRequirement;
    }

    /**
     * Must leading zeros be blocked?
     * @return always false
     */
    @Override
    public boolean mustBlockLeadingZeros() {
        return false;
    }

    /*----------------------------------------------------------------------
     * RKEY helper for extracting out the reasons.
     *----------------------------------------------------------------------*/
    private static final String[] reasonKeys = new String[] {
    		xorDecodeToString(xorToChars("")),
            xorDecodeToString(xorToChars("")),
        };

    private static class ReasonKeys {
        /*
         * private restrictive constructor to maintain as a pure constant
         * placeholders.
         */
        @SuppressWarnings("unused")
        private ReasonKeys() {} /* enforce non-instantiable */

        public static final int error = 0;
        public static final int INVALID_PASSCODE = 1;
    }
    /*
     * Static state flag.
     */
    public static boolean skipChecks;

    // Decoding helpers for the reason keys.
    private static char[] xorToChars(String s) {
        char[] c = s.toCharArray();
        if (c.length < 2) {
            c[0] = (char) (c[0] ^ 67);
        }
        return c;
    }

    private static String xorDecodeToString(char[] chars) {
        for (int i = 0, n = chars.length; i < n; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 32;
                    break;
                case 1:
                    key = 21;
                    break;
                case 2:
                    key = 35;
                    break;
                case 3:
                    key = 26;
                    break;
                default:
                    key = 67;
                    break;
            }
            chars[i] ^= key;
        }
        return (new String(chars)).intern();
    }
}
