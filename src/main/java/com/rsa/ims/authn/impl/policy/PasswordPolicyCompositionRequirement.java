/*
 * Holds the composition rules for a password: length bounds, minimum counts for each character
 * class, class prohibitions, a list of excluded characters and a limit on runs of one repeated
 * character. validate() checks that the settings can be met together and throws
 * InvalidRuntimePolicyException with a reason key at the first conflict. enforce() runs the checks
 * on a proposed password in a fixed order and returns the first failing PolicyEvaluationResponse,
 * or a satisfied one. Characters are classed by CharTypeCounter, which counts anything that is
 * neither a letter nor a digit as special.
 */
package com.rsa.ims.authn.impl.policy;

import com.rsa.ims.admin.PolicyEvaluationResponse;
import com.rsa.ims.authn.policy.InvalidRuntimePolicyException;
import com.rsa.ims.authn.policy.PasswordPolicyRequirement;

import org.apache.commons.lang.StringUtils;

/**
 * Internal password policy rule composition object holding length, character
 * requirement and prohibition settings.
 */
public class PasswordPolicyCompositionRequirement implements
        PasswordPolicyRequirement {

    /**
     * Inclusive bounds on password length; validate() requires both to be above zero and the
     * minimum to be no greater than the maximum.
     */
    private int minLength;
    private int maxLength;
    /**
     * When one of these flags is set, enforce() rejects any password holding a character of that
     * class; validate() forbids setting all three, and forbids pairing a flag with a positive
     * minimum for the same class.
     */
    private boolean prohibitAlpha;
    private boolean prohibitNumeric;
    private boolean prohibitSpecial;
    /**
     * Every character of this string is forbidden in a password; null or empty means there are no
     * exclusions.
     */
    private String excludedCharacters;

    /**
     * Upper- and lower-case letters also count as alpha, so validate() makes the alpha minimum
     * cover both case minimums, and it makes alpha plus numeric plus special fit within minLength.
     */
    private int minRequiredAlpha;
    private int minRequiredUpperCase;
    private int minRequiredLowerCase;
    private int minRequiredNumeric;
    private int minSpecialChars;

    /**
     * The longest run of one character repeated that a password may hold; 0 sets no limit.
     */
    private int maxConsecutiveIdenticalChars;

    /** @return the prohibitAlpha */
    public boolean mustProhibitAlpha() {
        return prohibitAlpha;
    }

    /** @param prohibitAlpha the prohibitAlpha to set */
    public void setProhibitAlpha(boolean prohibitAlpha) {
        this.prohibitAlpha = prohibitAlpha;
    }

    /** @return the prohibitNumeric */
    public boolean mustProhibitNumeric() {
        return prohibitNumeric;
    }

    /** @param prohibitNumeric the prohibitNumeric to set */
    public void setProhibitNumeric(boolean prohibitNumeric) {
        this.prohibitNumeric = prohibitNumeric;
    }

    /** @return the prohibitSpecial */
    public boolean mustProhibitSpecial() {
        return prohibitSpecial;
    }

    /** @param prohibitSpecial to set */
    public void setProhibitSpecial(boolean prohibitSpecial) {
        this.prohibitSpecial = prohibitSpecial;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public int getMinLength() {
        return minLength;
    }

    public void setMinLength(int minLength) {
        this.minLength = minLength;
    }

    public int getMinRequiredAlpha() {
        return minRequiredAlpha;
    }

    public void setMinRequiredAlpha(int minRequiredAlpha) {
        this.minRequiredAlpha = minRequiredAlpha;
    }

    public int getMinRequiredLowerCase() {
        return minRequiredLowerCase;
    }

    public void setMinRequiredLowerCase(int minRequiredLowerCase) {
        this.minRequiredLowerCase = minRequiredLowerCase;
    }

    public int getMinRequiredNumeric() {
        return minRequiredNumeric;
    }

    public void setMinRequiredNumeric(int minRequiredNumeric) {
        this.minRequiredNumeric = minRequiredNumeric;
    }

    public int getMinRequiredUpperCase() {
        return minRequiredUpperCase;
    }

    public void setMinRequiredUpperCase(int minRequiredUpperCase) {
        this.minRequiredUpperCase = minRequiredUpperCase;
    }

    public int getMinSpecialChars() {
        return minSpecialChars;
    }

    public String getExcludedCharacters() {
        return excludedCharacters;
    }

    public void setExcludedCharacters(String excludedCharacters) {
        this.excludedCharacters = excludedCharacters;
    }

    public void setMinSpecialChars(int minSpecialChars) {
        this.minSpecialChars = minSpecialChars;
    }

    /** @return the maxConsecutiveIdenticalChars */
    public int getMaxConsecutiveIdenticalChars() {
        return maxConsecutiveIdenticalChars;
    }

    /** @param maxConsecutiveIdenticalChars the maxConsecutiveIdenticalChars to set */
    public void setMaxConsecutiveIdenticalChars(int maxConsecutiveIdenticalChars) {
        this.maxConsecutiveIdenticalChars = maxConsecutiveIdenticalChars;
    }

    /** {@inheritDoc} */
    public void validate() throws InvalidRuntimePolicyException {

        // Length rules are checked first, then prohibitions, then counts and exclusions; the first
        // broken rule throws, so later checks are skipped.
        validatePasswordLengthValues();
        validateProhibitions();
        validateCharRequirementValues();
    }

    /**
     * {@inheritDoc}
     */
    public PolicyEvaluationResponse enforce(String proposedPassword, Object context) {

        // Each step runs only if every earlier one passed, so the response returned names only the
        // first failure.
        PolicyEvaluationResponse response = null;
        CharTypeCounter charTypeCounter = null;

        // Perform Length Check
        response = isLengthRequirementSatisfied(proposedPassword);
        // The length check fails a null password, so the steps below, which call methods on the
        // string, only ever receive a non-null one.
        if (response.isPolicySatisfied()) {
            response = isFreeOfExcludedChars(proposedPassword);
        }

        // Enforce Character Requirements
        if (response.isPolicySatisfied()) {
            // One counter serves both the requirement check and the prohibition check, so the
            // password is scanned only once for character classes.
            charTypeCounter = new CharTypeCounter(proposedPassword);
            response = isCharPolicySatisfied(charTypeCounter);
            // Enforce Character Prohibitions
            if (response.isPolicySatisfied()) {
                response = areProhibitionRequirementsSatisfied(charTypeCounter);
            }
        }

        // Runs of identical characters are checked last, only after every class and exclusion rule
        // has passed.
        if (response.isPolicySatisfied()) {
            response = isFreeOfLongIdenticalRuns(proposedPassword);
        }

        return response;
    }

    private void validatePasswordLengthValues() throws InvalidRuntimePolicyException {

        // A zero or negative bound, including the int default 0 of a field that was never set, is
        // rejected.
        if ((this.getMinLength() <= 0) || (this.getMaxLength() <= 0)) {
            throw new InvalidRuntimePolicyException(
                    "minimum password length and maximum password length must be greater than 0",
                    "AUTHN_PWD_INVALID_MIN_MAX_LENGTH");
        }

        // Equal bounds pass and pin the length exactly; a minimum of 10 with a maximum of 8
        // throws.
        if (this.getMinLength() > this.getMaxLength()) {
            throw new InvalidRuntimePolicyException("maximum password length must be greater than minumum password length",
                    "AUTHN_PWD_MIN_GREATER_THAN_MAX_LENGTH");
        }
    }

    private void validateProhibitions() throws InvalidRuntimePolicyException {

        // Every character counts as a letter, a digit or special, and minLength must be above
        // zero, so with all three classes prohibited no password could pass.
        if (mustProhibitAlpha() && mustProhibitNumeric() && mustProhibitSpecial()) {
            throw new InvalidRuntimePolicyException("Cannot prohibit all types of characters at once.",
                "AUTHN_PWD_POLICY_INVALID_CANNOT_PROHIBIT_ALL");
        }

        // Each class conflict here uses the same reason key; only the message text tells them
        // apart.
        if (mustProhibitAlpha() && (this.getMinRequiredAlpha() > 0)) {
            throw new InvalidRuntimePolicyException("Cannot both prohibit and require alphabetic characters.",
                "AUTHN_PWD_POLICY_INVALID_PROHIBIT_AND_REQUIRE");
        }

        if (mustProhibitNumeric() && (this.getMinRequiredNumeric() > 0)) {
            throw new InvalidRuntimePolicyException("Cannot both prohibit and require numeric characters.",
                "AUTHN_PWD_POLICY_INVALID_PROHIBIT_AND_REQUIRE");
        }

        if (mustProhibitSpecial() && (this.getMinSpecialChars() > 0)) {
            throw new InvalidRuntimePolicyException("Cannot both prohibit and require special characters.",
                "AUTHN_PWD_POLICY_INVALID_PROHIBIT_AND_REQUIRE");
        }
    }

    private void validateCharRequirementValues() throws InvalidRuntimePolicyException {

        // Validate: minimum character requirements must be non-negative
        if ((this.getMinRequiredAlpha() < 0) || (this.getMinRequiredLowerCase() < 0) || (this.getMinRequiredNumeric() < 0)
            || (this.minRequiredUpperCase < 0) || (this.minSpecialChars < 0)) {
            throw new InvalidRuntimePolicyException("minimum character requirements must be non-negative",
                "AUTHN_PWD_INVALID_NUM_FOR_MIN_CHAR");
        }

        // Validate: minimum alpha characters must be greater or equal to the sum of the lowercase and uppercase requirements
        if (this.getMinRequiredAlpha() < (this.getMinRequiredLowerCase() + this.minRequiredUpperCase)) {
            // Equality passes: alpha 4 with upper 2 and lower 2 is allowed, while alpha 3 with the
            // same case minimums throws.
            throw new InvalidRuntimePolicyException(
                "minimum alpha characters must be greater than the combined uppercase and lowercase requirements",
                "AUTHN_PWD_INVALID_MIN_ALPHA");
        }

        // Validate: character requirements must not exceed the minimum password length
        if (this.minLength < (this.getMinRequiredAlpha() + this.getMinRequiredNumeric() + this.minSpecialChars)) {
            // The case minimums are left out of this sum because they already lie within the alpha
            // minimum; minLength 8 with alpha 4, numeric 2 and special 3 totals 9 and throws.
            throw new InvalidRuntimePolicyException("character requirements exceed the minimum length value",
                "AUTHN_PWD_MIN_LENGTH_EXCEEDED");
        }

        // Validate that the exclusions list does not conflict with the requirements
        if (!StringUtils.isEmpty(this.excludedCharacters)) {

            // Validate minimum numeric requirements
            if (this.getMinRequiredNumeric() > 0) {
                boolean found = false;
                // The loop stops at the first digit that is missing from the excluded list, and
                // found stays false only when all ten digits are excluded; the upper-case,
                // lower-case and special blocks below follow the same pattern.
                for (char ch = '0'; !found && ch <= '9'; ch++) {
                    if (this.excludedCharacters.indexOf(ch) == -1) {
                        found = true;
                    }
                }
                if (!found) {
                    throw new InvalidRuntimePolicyException("numerics required but all numerics excluded",
                        "AUTHN_PWD_INVALID_NUM_EXCLUSION");
                }
            }

            // Validate uppercase alpha requirements
            if (this.minRequiredUpperCase > 0) {
                boolean found = false;
                // Only the ASCII letters A to Z are tried here, and a to z in the lower-case
                // block, although enforce() counts letters of any script.
                for (char ch = 'A'; !found && ch <= 'Z'; ch++) {
                    if (this.excludedCharacters.indexOf(ch) == -1) {
                        found = true;
                    }
                }
                if (!found) {
                    throw new InvalidRuntimePolicyException("upper case required but all upper case excluded",
                        "AUTHN_PWD_INVALID_UC_EXCLUSION");
                }
            }

            // Validate lowercase alpha requirements
            if (this.getMinRequiredLowerCase() > 0) {
                boolean found = false;
                for (char ch = 'a'; !found && ch <= 'z'; ch++) {
                    if (this.excludedCharacters.indexOf(ch) == -1) {
                        found = true;
                    }
                }
                if (!found) {
                    throw new InvalidRuntimePolicyException("lower case required but all lower case excluded",
                        "AUTHN_PWD_INVALID_LC_EXCLUSION");
                }
            }

            // Validate special character requirements
            if (this.getMinSpecialChars() > 0) {
                boolean found = false;
                // This fixed list is the only set tried for the special requirement, while
                // enforce() counts as special any character that is neither a letter nor a digit.
                String specialChars = "~!@#$%^&*()_+`-={}|[]\\:\";'<>?,./";
                for (int i = 0; !found && i < specialChars.length(); i++) {
                    if (this.excludedCharacters.indexOf(specialChars.charAt(i)) == -1) {
                        found = true;
                    }
                }
                if (!found) {
                    throw new InvalidRuntimePolicyException("special character required but all are excluded",
                        "AUTHN_PWD_POLICY_INVALID_PROHIBIT_AND_REQUIRE");
                }
            }
        }
    }

    private PolicyEvaluationResponse areProhibitionRequirementsSatisfied(CharTypeCounter charTypeCounter) {

        // The response starts out satisfied and changes only when a prohibited class is present.
        PolicyEvaluationResponse response = new PolicyEvaluationResponse();
        response.setPolicySatisfied(true);

        // Classes are tested in the order alpha, numeric, special, and only the first violation is
        // reported; a password breaking both the alpha and the numeric prohibition gets the alpha
        // key.
        if (mustProhibitAlpha() && (charTypeCounter.getAlphaCount() > 0)) {
            response.setPolicySatisfied(false);
            response.setReasonKey("AUTHN_PASSWORD_ALPHA_PROHIBITED");
        } else if (mustProhibitNumeric() && (charTypeCounter.getNumericCount() > 0)) {
            response.setPolicySatisfied(false);
            response.setReasonKey("AUTHN_PASSWORD_NUMERIC_PROHIBITED");
        } else if (mustProhibitSpecial() && (charTypeCounter.getSpecialCharCount() > 0)) {
            response.setPolicySatisfied(false);
            response.setReasonKey("AUTHN_PASSWORD_SPECIAL_PROHIBITED");
        }

        return response;
    }

    /** Check if the proposed password satisfies the length criteria.
     *  @param proposedPassword the proposed password.
     *  @return <code>PolicyEvaluationResponse</code> object representing if
     *  the password policy was satisfied.
     */
    private PolicyEvaluationResponse isLengthRequirementSatisfied(String proposedPassword) {

        PolicyEvaluationResponse response = new PolicyEvaluationResponse();
        // A null password fails with the same reason as a wrong length; with a minimum of 8 and a
        // maximum of 16, lengths 8 to 16 pass.
        response.setPolicySatisfied(proposedPassword != null && proposedPassword.length() >= this.getMinLength()
            && proposedPassword.length() <= this.getMaxLength());

        if (!response.isPolicySatisfied()) {
            response.setReasonKey("AUTHN_PASSWORD_INVALID_LENGTH");
            // The message arguments are the minimum and then the maximum length.
            response.setMessageArguments(new Object[] { new Integer(this.getMinLength()), new Integer(this.getMaxLength()) });
        }

        return response;
    }

    /** Check if the proposed password satisfies the character criteria.
     *  @param charTypeCounter the dissected password.
     *  @return <code>PolicyEvaluationResponse</code> object representing if
     *  the password policy was satisfied.
     */
    private PolicyEvaluationResponse isCharPolicySatisfied(CharTypeCounter charTypeCounter) {

        PolicyEvaluationResponse response = new PolicyEvaluationResponse();
        response.setPolicySatisfied(true);

        // Any single shortfall fails the whole check; a password with enough letters but only one
        // digit fails when minRequiredNumeric is 2.
        if ((charTypeCounter.getAlphaCount() < this.getMinRequiredAlpha())
            || (charTypeCounter.getLowerCaseCount() < this.getMinRequiredLowerCase())
            || (charTypeCounter.getNumericCount() < this.getMinRequiredNumeric())
            || (charTypeCounter.getSpecialCharCount() < this.getMinSpecialChars())
            || (charTypeCounter.getUpperCaseCount() < this.getMinRequiredUpperCase())) {
            response.setPolicySatisfied(false);
            response.setReasonKey("AUTHN_PASSWORD_CHAR_REQS");
            // All five minimums are passed in the order alpha, upper, lower, numeric, special,
            // whichever class fell short.
            response.setMessageArguments(new Object[] { new Integer(this.getMinRequiredAlpha()), new Integer(this.getMinRequiredUpperCase()),
                new Integer(this.getMinRequiredLowerCase()), new Integer(this.getMinRequiredNumeric()), new Integer(this.getMinSpecialChars()) });
        }

        return response;
    }


    /** Check if the proposed password contains any excluded characters.
     *  @param proposedPassword the password to check for excluded chars.
     *  @return a <code>PolicyEvaluationResponse</code> object representing
     *  if the password policy was satisfied.
     */
    private PolicyEvaluationResponse isFreeOfExcludedChars(String proposedPassword) {

        PolicyEvaluationResponse response = new PolicyEvaluationResponse();
        response.setPolicySatisfied(true);

        // Check against excluded characters
        if (!StringUtils.isEmpty(this.getExcludedCharacters())) {
            // The loop does not stop at the first hit, but every later hit sets the same key and
            // argument, so the result matches stopping early; with exclusions "0O" the password
            // "b0x" fails.
            for (int i = 0; i < this.getExcludedCharacters().length(); i++) {
                if (proposedPassword.indexOf(this.getExcludedCharacters().charAt(i)) >= 0) {
                    response.setPolicySatisfied(false);
                    response.setReasonKey("AUTHN_PASSWORD_EXCLUDED_CHARS");
                    // The whole excluded list is returned as the argument, not just the characters
                    // that were found.
                    response.setMessageArguments(new Object[] { this.getExcludedCharacters() });
                }
            }
        }

        return response;
    }

    private PolicyEvaluationResponse isFreeOfLongIdenticalRuns(String proposedPassword) {

        PolicyEvaluationResponse response = new PolicyEvaluationResponse();
        response.setPolicySatisfied(true);

        // A limit of zero or less turns this check off.
        if (this.getMaxConsecutiveIdenticalChars() > 0) {
            int run = 0;
            for (int i = 0; i < proposedPassword.length(); i++) {
                // run counts the current streak of one character and restarts at 1 when the
                // character changes; with a limit of 2, "aaab" gives runs 1, 2, 3 and fails at the
                // third a.
                run = (i > 0 && proposedPassword.charAt(i) == proposedPassword.charAt(i - 1)) ? run + 1 : 1;
                if (run > this.getMaxConsecutiveIdenticalChars()) {
                    response.setPolicySatisfied(false);
                    response.setReasonKey("AUTHN_PASSWORD_MAX_IDENTICAL_CHARS");
                    response.setMessageArguments(new Object[] { new Integer(this.getMaxConsecutiveIdenticalChars()) });
                    // The first run over the limit ends the scan, since the response cannot change
                    // after that.
                    break;
                }
            }
        }

        return response;
    }

}
