/*
 * Generates random passwords that meet a composition policy. Each call validates the policy,
 * builds the requirement tree rooted at GeneratedPasswordCompositionRequirement, and picks a
 * length between the policy's minimum and maximum. It then draws random allowed characters and
 * routes them into the tree until every enforced requirement is satisfied, and shuffles the
 * result. setRandom must be called before generating, as randomGenerator is assigned nowhere else.
 */
package com.rsa.ims.authn.impl.generator;

import com.rsa.ims.authn.generator.GeneratedPasswordRequirement;
import com.rsa.ims.authn.generator.PasswordGenerationException;
import com.rsa.ims.authn.generator.PasswordGenerator;
import com.rsa.ims.authn.impl.policy.PasswordPolicyCompositionRequirement;
import com.rsa.ims.authn.policy.InvalidRuntimePolicyException;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public final class PasswordGeneratorImpl implements PasswordGenerator {

    private static final TraceLog DEBUG_LOG = TraceLog.getTraceLogger(PasswordGeneratorImpl.class);

	private SecureRandom randomGenerator;

	public String generatePassword(PasswordPolicyCompositionRequirement compositionPolicyReq)
			throws PasswordGenerationException {
		
		this.validateRequirement(compositionPolicyReq);
		
		GeneratedPasswordRequirement passwordRequirements = GeneratedPasswordRequirementComposite
				.getInstance(GeneratedPasswordCompositionRequirement.class);

		return this.generateNextPassword(compositionPolicyReq, passwordRequirements);
	}

	public String[] generatePasswords( PasswordPolicyCompositionRequirement compositionPolicyReq, int numberToGenerate)
			throws PasswordGenerationException {

		this.validateRequirement(compositionPolicyReq);
		
		GeneratedPasswordRequirement passwordRequirements = GeneratedPasswordRequirementComposite
				.getInstance(GeneratedPasswordCompositionRequirement.class);
		// A negative count makes this allocation throw NegativeArraySizeException; zero returns an
		// empty array.
		String[] passwords = new String[numberToGenerate];
		for (int i = 0; i < numberToGenerate; i++) {
			// The one tree is reused here; initializeIfApplicable inside generateNextPassword
			// resets it before each password.
			passwords[i] = generateNextPassword(compositionPolicyReq, passwordRequirements);
		}

		return passwords;
	}

	private String generateNextPassword(PasswordPolicyCompositionRequirement compositionPolicyReq,
			GeneratedPasswordRequirement passwordRequirements) throws PasswordGenerationException {
			
		int pwdLength = selectRandomValidLength(compositionPolicyReq);

		// This is false when no leaf gets a positive count, leaving nothing to collect.
		if (!passwordRequirements.initializeIfApplicable(compositionPolicyReq, pwdLength)) {
			throw new PasswordGenerationException("Failed to initialize the password generator.");
		}

		List validChars = new ArrayList();
		// valid chars should not have whitespace and only include printables.
		// this may need to be tweaked but this should cover everything reasonable
		final String specialChars = compositionPolicyReq.getExcludedCharacters();
		// Candidates are codes 32 to 126. The whitespace test drops 32, the space, and the
		// remaining characters then pass through the policy's exclusions and prohibitions.
		for (char i = 32; (int) i <= 126; i++) {
			if (!Character.isWhitespace(i)) {
				// A null exclusion string means nothing is excluded.
				if ( null != specialChars && -1 != specialChars.indexOf(i) ) {
					continue;
				}
				if ( compositionPolicyReq.mustProhibitAlpha() && Character.isLetter(i) ) {
					continue;
				}
				if ( compositionPolicyReq.mustProhibitNumeric() && Character.isDigit(i) ) {
					continue;
				}
				if ( compositionPolicyReq.mustProhibitSpecial() && !Character.isLetterOrDigit(i) ) {
					continue;
				}
				validChars.add(Character.valueOf(i));
			}
		}
		if ( validChars.isEmpty() ) {
			throw new PasswordGenerationException("Failed to generate list of valid password characters.");
		}

		// Characters that no unsatisfied enforced requirement accepts are discarded, so only
		// accepted draws count toward the password.
		while (!passwordRequirements.isSatisfied()) {
			int nextCharIndex = randomGenerator.nextInt(validChars.size());
			char nextChar = ((Character) validChars.get(nextCharIndex)).charValue();
			passwordRequirements.useCharIfApplicable(nextChar);
		}

		// The password's length is the total number of characters the enforced requirements
		// collected. For example, length 12 with minimums 4 alpha, 2 numeric and 1 special yields
		// 4 + 2 + 1 + 3 + 2 = 12.
		return composePassword(passwordRequirements, pwdLength);
	}

	private int selectRandomValidLength(PasswordPolicyCompositionRequirement compositionPolicyReq) {
		int maxLengthToUse = compositionPolicyReq.getMaxLength();
		int minRequiredLength = compositionPolicyReq.getMinLength();
		return RandomUtils.randomIntBetween(minRequiredLength, maxLengthToUse, randomGenerator);
	}

	private String composePassword(GeneratedPasswordRequirement passwordRequirements, int pwdLength) {
		StringBuffer pwdBuff = new StringBuffer(pwdLength);
		passwordRequirements.appendResult(pwdBuff);
		char[] charArr = new char[pwdBuff.length()];
		pwdBuff.getChars(0, pwdBuff.length(), charArr, 0);
		// Shuffling is needed because appendResult emits characters grouped in tree order: lower,
		// upper, case-free letters, digits, specials, then the wildcard letters-or-digits and
		// specials.
		RandomUtils.shuffle(charArr, randomGenerator);
		return String.valueOf(charArr);
	}

	private void validateRequirement(PasswordPolicyCompositionRequirement compositionPolicyReq) {

		try {
			compositionPolicyReq.validate();
		} catch (InvalidRuntimePolicyException e) {
			if (DEBUG_LOG.isEnabled(Level.ERROR)) {
				DEBUG_LOG.log(Level.ERROR, "problem occurred while attempting to generate password", e);
			}
			// The policy exception is logged and replaced by an unchecked
			// IllegalArgumentException, so a bad policy does not surface as
			// PasswordGenerationException.
			throw new IllegalArgumentException("Password generation attempted with invalid requirements.");
		}
	}

	public void setRandom(SecureRandom randomGenerator) {
		this.randomGenerator = randomGenerator;
	}
}
