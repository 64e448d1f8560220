/*
 * Runs a soft-token issuing batch job that hands its tokens to the exporter's bulk TSF call.
 * validate runs the superclass checks, then requires a DistributeSoftTokenRequest, parses its
 * profile GUID with GUID.parse2, and looks that profile up through a component bean. It rejects
 * the profile unless its delivery method matches encodedStrings[1]. issueTokens checks the job
 * type through getTsfBatchJob and extracts the request again. A wrong job or request type
 * therefore surfaces as InvalidArgumentException.
 */
package com.rsa.authmgr.internal.admin.tokenmgt.impl;

import com.rsa.authmgr.admin.tokenmgt.data.DistributeSoftTokenRequest;
import com.rsa.authmgr.admin.tokenmgt.data.IssueSoftTokenRequest;
import com.rsa.authmgr.internal.admin.tokenmgt.IssueSoftTokensBatchJobRunner;
import com.rsa.authmgr.internal.admin.tokenmgt.IssueSoftTokensTSFBatchJob;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenTypesAdministration;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.SoftTokenProfile;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.batchjob.common.BatchJob;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.ims.components.ComponentUtils;

public class IssueSoftTokensTSFBatchJobRunner extends
		IssueSoftTokensBatchJobRunner {
	/**
	 * Eleven strings computed in order at class load: index 10 names the lookup bean, index 1 is
	 * the required delivery method, and the rest are InvalidArgumentException arguments.
	 */
	private static final String[] encodedStrings = {
			decodeString(xorToChars("")),
			decodeString(xorToChars("")),
			decodeString(xorToChars("")),
			decodeString(xorToChars("")),
			decodeString(xorToChars("")),
			decodeString(xorToChars("")),
			decodeString(xorToChars("")),
			decodeString(xorToChars("")),
			decodeString(xorToChars("")),
			decodeString(xorToChars("")),
			decodeString(xorToChars("")) };

	@Override
	public void validate() throws InvalidArgumentException,
			InsufficientPrivilegeException {
		super.validate();

		// Here the job is cast directly, without getTsfBatchJob, so a job of another type fails
		// with ClassCastException rather than InvalidArgumentException.
		IssueSoftTokensTSFBatchJob issueJob = (IssueSoftTokensTSFBatchJob) getBatchJob();
		DistributeSoftTokenRequest request = extractDistributeRequest(issueJob);
		// Each step depends on the previous one, and the first failure ends validation with its
		// own InvalidArgumentException.
		GUID profileGuid = parseProfileGuid(request);
		SoftTokenProfile p = lookupProfile(request, profileGuid);

		// The comparison ignores case, so a delivery method that differs only in letter case still
		// passes.
		if (!p.getTokenDeliveryMethod().equalsIgnoreCase(encodedStrings[1]))
			throw new InvalidArgumentException(encodedStrings[0],
					encodedStrings[2]);
	}

	/**
	 * Only DataNotFoundException is translated, into InvalidArgumentException carrying the raw
	 * GUID string. InsufficientPrivilegeException propagates as declared.
	 */
	private SoftTokenProfile lookupProfile(DistributeSoftTokenRequest request,
			GUID profileGuid) throws InsufficientPrivilegeException,
			InvalidArgumentException {
		try {
			TokenTypesAdministration tta = (TokenTypesAdministration) ComponentUtils
					.getBean(encodedStrings[10]);
			SoftTokenProfile p = tta.lookupSoftTokenProfile(profileGuid);
			return p;
		} catch (DataNotFoundException e) {
			throw new InvalidArgumentException(encodedStrings[8],
					encodedStrings[9], request.getSoftTokenProfileGuid());
		}
	}

	/**
	 * GUID.UnknownGUIDTypeException becomes InvalidArgumentException with the raw GUID string. The
	 * parse uses parse2, not the parse call used by the CTKIP runner.
	 */
	private GUID parseProfileGuid(DistributeSoftTokenRequest request)
			throws InvalidArgumentException {
		try {
			return GUID.parse2(request.getSoftTokenProfileGuid());
		} catch (GUID.UnknownGUIDTypeException e) {
			throw new InvalidArgumentException(encodedStrings[6],
					encodedStrings[7], request.getSoftTokenProfileGuid());
		}
	}

	/**
	 * Returns the current job typed as a TSF job, or throws InvalidArgumentException when
	 * getBatchJob() holds any other BatchJob.
	 */
	private IssueSoftTokensTSFBatchJob getTsfBatchJob()
			throws InvalidArgumentException {
		BatchJob batchJob = getBatchJob();
		if (!(batchJob instanceof IssueSoftTokensTSFBatchJob)) {
			throw new InvalidArgumentException(encodedStrings[5],
					encodedStrings[4]);
		}
		return (IssueSoftTokensTSFBatchJob) batchJob;
	}

	/**
	 * Throws InvalidArgumentException when the request is not a DistributeSoftTokenRequest. Its
	 * second argument, index 4, is shared with getTsfBatchJob. The local d is only an alias for
	 * issueJob.
	 */
	private DistributeSoftTokenRequest extractDistributeRequest(
			IssueSoftTokensTSFBatchJob issueJob) throws InvalidArgumentException {
		IssueSoftTokensTSFBatchJob d = issueJob;
		IssueSoftTokenRequest request = d.getRequest();
		if (!(request instanceof DistributeSoftTokenRequest)) {
			throw new InvalidArgumentException(encodedStrings[3],
					encodedStrings[4]);
		}
		return (DistributeSoftTokenRequest) request;
	}

	@Override
	protected GUID issueTokens(Token[] tokens)
			throws InsufficientPrivilegeException, DataNotFoundException,
			InvalidArgumentException, ConcurrentUpdateException,
			ObjectInUseException, DuplicateDataException {
		IssueSoftTokensTSFBatchJob issueJob = getTsfBatchJob();
		DistributeSoftTokenRequest request = extractDistributeRequest(issueJob);
		return this.exporter.issueBulkTSF(tokens, request, this);
	}

	/**
	 * For arrays shorter than two chars, XORs the first char with 74 in place. Longer arrays are
	 * returned untouched.
	 */
	private static char[] xorToChars(String encryptedString) {
		char[] encryptedArray = encryptedString.toCharArray();
		if (encryptedArray.length < 2) {
			encryptedArray[0] ^= 74;
		}
		return encryptedArray;
	}

	/**
	 * XORs each char in place with a key cycling every five positions ('q', '&', 31, 'E', 74). For
	 * example, index 3 uses 'E' and index 5 wraps back to 'q'. The result is interned.
	 */
	private static String decodeString(char[] encryptedArray) {
		for (int i = 0; i < encryptedArray.length; i++) {
			int c;
			switch (i % 5) {
			case 0:
				c = 'q';
				break;
			case 1:
				c = '&';
				break;
			case 2:
				c = 31;
				break;
			case 3:
				c = 'E';
				break;
			default:
				c = 74;
				break;
			}
			encryptedArray[i] = (char) (encryptedArray[i] ^ c);
		}
		String decodedString = new String(encryptedArray);
		return decodedString.intern();
	}
}
