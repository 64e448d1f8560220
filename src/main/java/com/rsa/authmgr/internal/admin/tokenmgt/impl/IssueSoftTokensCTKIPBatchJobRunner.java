/*
 * Runs a soft-token issuing batch job whose tokens go to the exporter's bulk CTKIP credential
 * call. validate runs the superclass checks first. When the job's request is a
 * DistributeSoftTokenRequest with a parseable profile GUID, it looks up that soft token profile
 * through a component bean and rejects it unless the profile's delivery method matches a required
 * value. issueTokens reads the same job and passes the tokens, the request, the job's authcode
 * generation key and this runner to the exporter.
 */
package com.rsa.authmgr.internal.admin.tokenmgt.impl;

import com.rsa.authmgr.admin.tokenmgt.data.DistributeSoftTokenRequest;
import com.rsa.authmgr.admin.tokenmgt.data.IssueSoftTokenRequest;
import com.rsa.authmgr.internal.admin.tokenmgt.IssueSoftTokensBatchJobRunner;
import com.rsa.authmgr.internal.admin.tokenmgt.IssueSoftTokensCTKIPBatchJob;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenTypesAdministration;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.SoftTokenProfile;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.ims.components.ComponentUtils;

public class IssueSoftTokensCTKIPBatchJobRunner extends
		IssueSoftTokensBatchJobRunner {
	/**
	 * Eight strings fixed when the class loads: index 6 names the bean fetched from
	 * ComponentUtils, index 7 is the delivery method a profile must have, and the others are
	 * InvalidArgumentException arguments.
	 */
	private static final String[] encodedStrings;

	static {
		char [] encodedArray1 =  xorToChars("");
		char [] encodedArray2 =  xorToChars("");
		char [] encodedArray3 =  xorToChars("");
		char [] encodedArray4 =  xorToChars("");
		char [] encodedArray5 =  xorToChars("");
		char [] encodedArray6 =  xorToChars("");
		char [] encodedArray7 =  xorToChars("");
		char [] encodedArray8 =  xorToChars("");
		String encodedString1 = decodeString(encodedArray1);
		String encodedString2 = decodeString(encodedArray2);
		String encodedString3 = decodeString(encodedArray3);
		String encodedString4 = decodeString(encodedArray4);
		String encodedString5 = decodeString(encodedArray5);
		String encodedString6 = decodeString(encodedArray6);
		String encodedString7 = decodeString(encodedArray7);
		String encodedString8 = decodeString(encodedArray8);
		// The order of this array fixes the indexes that validate reads.
		encodedStrings = (new String[] { encodedString1, encodedString2,
				encodedString3, encodedString4, encodedString5, encodedString6,
				encodedString7, encodedString8 });
	}

	@Override
	public void validate() throws InvalidArgumentException,
			InsufficientPrivilegeException {
		super.validate();

		IssueSoftTokensCTKIPBatchJob issueJob = (IssueSoftTokensCTKIPBatchJob) getBatchJob();
		IssueSoftTokenRequest request = issueJob.getRequest();

		// A request of any other type skips the profile check and passes once super.validate() has
		// returned.
		if ((request instanceof DistributeSoftTokenRequest)) {
			DistributeSoftTokenRequest d = (DistributeSoftTokenRequest) request;
			try {
				GUID profileGuid = GUID.parse(d.getSoftTokenProfileGuid());
				// A null result from GUID.parse skips the lookup, so the request passes this
				// check.
				if (profileGuid != null) {
					TokenTypesAdministration tta = (TokenTypesAdministration) ComponentUtils
							.getBean(encodedStrings[6]);

					SoftTokenProfile p = tta.lookupSoftTokenProfile(profileGuid);

					// The comparison ignores case, so a delivery method that differs only in
					// letter case still passes.
					if (!p.getTokenDeliveryMethod().equalsIgnoreCase(
							encodedStrings[7]))
						throw new InvalidArgumentException(encodedStrings[0],
								encodedStrings[4]);
				}
			} catch (GUID.UnknownGUIDTypeException e) {

				throw new InvalidArgumentException(encodedStrings[5],
						encodedStrings[2], d.getSoftTokenProfileGuid());
			} catch (DataNotFoundException ee) {

				throw new InvalidArgumentException(encodedStrings[1],
						encodedStrings[3], d.getSoftTokenProfileGuid());
			}
		}
	}

	@Override
	protected GUID issueTokens(Token[] tokens)
			throws InsufficientPrivilegeException, DataNotFoundException,
			InvalidArgumentException, ConcurrentUpdateException,
			ObjectInUseException, DuplicateDataException {
		// This casts the request without the instanceof test that validate uses, so the job must
		// hold a DistributeSoftTokenRequest or a ClassCastException is thrown here.
		IssueSoftTokensCTKIPBatchJob issueJob = (IssueSoftTokensCTKIPBatchJob) getBatchJob();
		DistributeSoftTokenRequest request = (DistributeSoftTokenRequest) issueJob
				.getRequest();

		return this.exporter.issueBulkCTKIPCredentials(tokens, request,
				issueJob.getCtkipAuthcodeGenerationKey(), this);
	}

	/**
	 * For arrays shorter than two chars, XORs the first char with 4 in place. Longer arrays come
	 * back unchanged.
	 */
	private static char[] xorToChars(String encryptedString) {
		char[] encryptedArray = encryptedString.toCharArray();

		if (encryptedArray.length < 2) {
			encryptedArray[0] ^= '\004';
		}
		return encryptedArray;
	}

	/**
	 * XORs each char in place with a key that cycles every five positions (34, 36, 96, 80, 4). For
	 * example, index 7 gives 7 % 5 = 2, so key 96. The result is interned, so equal results share
	 * one String instance.
	 */
	private static String decodeString(
			char[] encryptedArray) {
		int i = 0;
		for (int length = encryptedArray.length; i < length; ++i) {
			int encryptKey;
			switch (i % 5) {
			case 0:
				encryptKey = 34;
				break;
			case 1:
				encryptKey = 36;
				break;
			case 2:
				encryptKey = 96;
				break;
			case 3:
				encryptKey = 80;
				break;
			default:
				encryptKey = 4;
			}
			encryptedArray[i] = (char) (encryptedArray[i] ^ encryptKey);
		}
		String decodedString = new String(encryptedArray);
		return decodedString.intern();
	}
}
