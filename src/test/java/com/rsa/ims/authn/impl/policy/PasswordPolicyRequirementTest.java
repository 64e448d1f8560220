package com.rsa.ims.authn.impl.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

import com.rsa.ims.admin.PolicyEvaluationResponse;
import com.rsa.ims.authn.policy.InvalidRuntimePolicyException;
import com.rsa.ims.authn.policy.PasswordPolicyRequirement;

/**
 * A password change is checked against the composition and lifetime rules of the password policy;
 * an administrator's policy settings are validated before they are stored.
 */
public class PasswordPolicyRequirementTest {

    /**
     * Baseline that every refusal case below starts from. Each case changes one setting, so only
     * one rule can fail: length 8 to 12, at least 3 letters, one upper, one lower, one digit and
     * one special, and no space.
     */
    private static PasswordPolicyCompositionRequirement composition() {
        PasswordPolicyCompositionRequirement c = new PasswordPolicyCompositionRequirement();
        c.setMinLength( 8 );
        c.setMaxLength( 12 );
        c.setMinRequiredAlpha( 3 );
        c.setMinRequiredUpperCase( 1 );
        c.setMinRequiredLowerCase( 1 );
        c.setMinRequiredNumeric( 1 );
        c.setMinSpecialChars( 1 );
        c.setExcludedCharacters( " " );
        return c;
    }

    @Test
    public void compositionEnforcesLengthExclusionsAndCharacterMinima() {
        PasswordPolicyCompositionRequirement c = composition();
        // "Abcdef1!" is exactly the minimum of 8 characters, with 6 letters, one upper, one lower,
        // one digit and one special, so it meets every rule.
        assertTrue( c.enforce( "Abcdef1!", null ).isPolicySatisfied() );

        PolicyEvaluationResponse shortOne = c.enforce( "Ab1!", null );
        assertEquals( "AUTHN_PASSWORD_INVALID_LENGTH", shortOne.getReasonKey() );
        // A length refusal carries the minimum and the maximum as message parameters, in that
        // order.
        assertEquals( Arrays.asList( 8, 12 ), Arrays.asList( shortOne.getMessageParameters() ) );
        // A null password is refused as a length failure, not with an exception.
        assertEquals( "AUTHN_PASSWORD_INVALID_LENGTH", c.enforce( null, null ).getReasonKey() );
        // At 9 characters this is within range, so the space alone causes the refusal.
        assertEquals( "AUTHN_PASSWORD_EXCLUDED_CHARS", c.enforce( "Abc def1!", null ).getReasonKey() );
        // The only thing missing is an uppercase letter, so only the character minima fail.
        assertEquals( "AUTHN_PASSWORD_CHAR_REQS", c.enforce( "abcdefg1!", null ).getReasonKey() );
    }

    @Test
    public void compositionEnforcesProhibitions() {
        PasswordPolicyCompositionRequirement c = new PasswordPolicyCompositionRequirement();
        c.setMinLength( 1 );
        c.setMaxLength( 10 );
        c.setProhibitNumeric( true );
        assertEquals( "AUTHN_PASSWORD_NUMERIC_PROHIBITED", c.enforce( "abc1", null ).getReasonKey() );
        c.setProhibitNumeric( false );
        c.setProhibitSpecial( true );
        // The space counts as a special character once specials are prohibited.
        assertEquals( "AUTHN_PASSWORD_SPECIAL_PROHIBITED", c.enforce( "ab c", null ).getReasonKey() );
        // With digits no longer prohibited, the same digit now passes.
        assertTrue( c.enforce( "abc1", null ).isPolicySatisfied() );
    }

    @Test
    public void compositionSettingsThatNoPasswordCouldMeetAreRefused() throws Exception {
        composition().validate();

        PasswordPolicyCompositionRequirement c = composition();
        c.setMinLength( 13 );
        assertRefused( c, "AUTHN_PWD_MIN_GREATER_THAN_MAX_LENGTH" );
        c = composition();
        c.setMinLength( 0 );
        assertRefused( c, "AUTHN_PWD_INVALID_MIN_MAX_LENGTH" );
        c = composition();
        c.setProhibitAlpha( true );
        assertRefused( c, "AUTHN_PWD_POLICY_INVALID_PROHIBIT_AND_REQUIRE" );
        c = composition();
        c.setMinRequiredAlpha( 1 );
        // A minimum of 1 letter is refused while one upper and one lower are required.
        assertRefused( c, "AUTHN_PWD_INVALID_MIN_ALPHA" );
        c = composition();
        c.setMinRequiredNumeric( 6 );
        // The minima add up to 10 (3 letters, 6 digits, 1 special), more than the minimum length
        // of 8 though still within the maximum of 12.
        assertRefused( c, "AUTHN_PWD_MIN_LENGTH_EXCEEDED" );
        c = composition();
        c.setExcludedCharacters( "0123456789" );
        // Excluding every digit while one digit is required leaves the rule impossible to meet.
        assertRefused( c, "AUTHN_PWD_INVALID_NUM_EXCLUSION" );
        c = composition();
        c.setExcludedCharacters( "ABCDEFGHIJKLMNOPQRSTUVWXYZ" );
        assertRefused( c, "AUTHN_PWD_INVALID_UC_EXCLUSION" );
    }

    @Test
    public void lifetimeBlocksEarlyChangesAndExpiresOldPasswords() throws Exception {
        PasswordPolicyLifetimeRequirement l = new PasswordPolicyLifetimeRequirement();
        l.setPeriodicExpireEnabled( true );
        l.setMinLifetimeSeconds( 3600 );
        l.setMaxLifetimeSeconds( 86400 );
        // A maximum lifetime below this floor is refused, as the second lifetime test shows; a
        // maximum equal to it passes.
        l.setConfigLowestMax( 86400 );
        l.validate();

        long now = System.currentTimeMillis();
        Date setRecently = new Date( now - 60 * 1000L );
        Date setTwoDaysAgo = new Date( now - 2 * 86400 * 1000L );
        // The password was set 60 s ago and the minimum lifetime is an hour, so the change is
        // blocked. The parameter is the earliest allowed time: set time + 3600 s.
        PolicyEvaluationResponse early = l.enforce( null, setRecently );
        assertEquals( "AUTHN_PASSWORD_MIN_LIFETIME", early.getReasonKey() );
        assertEquals( new Date( setRecently.getTime() + 3600 * 1000L ), early.getMessageParameters()[0] );
        assertTrue( l.enforce( null, setTwoDaysAgo ).isPolicySatisfied() );
        // With no set date, no minimum lifetime applies.
        assertTrue( l.enforce( null, null ).isPolicySatisfied() );

        assertTrue( l.isPasswordChangeRequired( setTwoDaysAgo ) );
        assertFalse( l.isPasswordChangeRequired( setRecently ) );
        // Expiry is the set time plus the maximum lifetime: set time + 86400 s.
        assertEquals( new Date( setRecently.getTime() + 86400 * 1000L ), l.getPasswordExpirationDate( setRecently ) );

        l.setPeriodicExpireEnabled( false );
        assertFalse( l.isPasswordChangeRequired( setTwoDaysAgo ) );
        assertNull( l.getPasswordExpirationDate( setRecently ) );
    }

    @Test
    public void lifetimeSettingsAreValidatedOnlyWhenExpiryIsOn() throws Exception {
        PasswordPolicyLifetimeRequirement l = new PasswordPolicyLifetimeRequirement();
        l.setMinLifetimeSeconds( 86400 );
        l.setMaxLifetimeSeconds( 86400 );
        // With expiry off, a minimum equal to the maximum is accepted.
        l.validate();
        l.setPeriodicExpireEnabled( true );
        // Once expiry is on, the same values are refused: the minimum must be below the maximum.
        assertRefused( l, "AUTHN_PWD_MIN_GTER_THAN_MAX_LIFETIME" );
        l.setMaxLifetimeSeconds( 2 * 86400 );
        l.setConfigLowestMax( 3 * 86400 );
        // A maximum of 2 days is below the 3-day floor.
        assertRefused( l, "AUTHN_PWD_INVALID_MAX_LIFETIME" );
        l.setMinLifetimeSeconds( 0 );
        // The maximum is still below the floor, yet the minimum's key is reported, so the minimum
        // is checked first.
        assertRefused( l, "AUTHN_PWD_INVALID_MIN_LIFETIME" );
    }

    /**
     * Passes only if validate throws with exactly this key; returning normally fails the test.
     */
    private static void assertRefused( PasswordPolicyRequirement r, String key ) {
        try {
            r.validate();
            fail( "accepted; expected " + key );
        } catch ( InvalidRuntimePolicyException e ) {
            assertEquals( key, e.getMessageKey() );
        }
    }
}
