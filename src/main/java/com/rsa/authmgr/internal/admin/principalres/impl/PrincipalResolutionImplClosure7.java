/*
 * Searches, within a top level security domain, for remote principals that match both the user
 * name and the id of one trust's key, as a PrivilegedExceptionAction. After the search it may
 * advance the shared counter PrincipalResolutionImpl._toggle. Closure4 tests that counter against
 * zero, so running this action can change how later group lookups search.
 */
package com.rsa.authmgr.internal.admin.principalres.impl;

import com.rsa.authmgr.internal.admin.remoteprincipalmgt.dal.RemotePrincipal;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.common.GUID;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.Trust;

import java.security.PrivilegedExceptionAction;

/**
 * Search for a remote principal with the given user name on the given trust.
 */
class PrincipalResolutionImplClosure7 implements PrivilegedExceptionAction<RemotePrincipal[]> {

	final PrincipalResolutionImpl resolution;
	private final String userName;
	private final Trust trust;
	private final GUID topLevelSecurityDomainID;
	/**
	 * Decoded once at class load. Indexes 0 and 1 name the two filter attributes, and index 2 is
	 * passed as the search's third argument.
	 */
	private static final String[] STRINGS = {decode(toChars("")), decode(toChars("")), decode(toChars(""))};

	PrincipalResolutionImplClosure7(final PrincipalResolutionImpl resolution, final String userName, final Trust trust, final GUID topLevelSecurityDomainID) {
		this.resolution = resolution;
		this.userName = userName;
		this.trust = trust;
		this.topLevelSecurityDomainID = topLevelSecurityDomainID;
	}

	@Override
	public RemotePrincipal[] run() throws Exception {

		// The counter is read before the search and, when Token._toggle is true, written back plus
		// one, so a value of 0 becomes 1. A search that throws leaves the counter untouched.
		int toggle = PrincipalResolutionImpl._toggle;
		RemotePrincipal[] principals = resolution.remotePrincipalAdministration.search(Filter.and(
				Filter.equal(STRINGS[0], userName),
				Filter.equal(STRINGS[1], trust.getKey().getId())
				),
				topLevelSecurityDomainID.getTypedGuid(),
				STRINGS[2], 0);
		if (Token._toggle) {
			toggle++;
			PrincipalResolutionImpl._toggle = toggle;
		}
		return principals;
	}

	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x6a;
		}
		return chars;
	}

	// XORs each character with a key cycling over five values
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			// As in decode elsewhere, index 6 falls on i % 5 == 1 and reuses the key 113.
			switch (i % 5) {
				case 0:
					key = 62;
					break;
				case 1:
					key = 113;
					break;
				case 2:
					key = 19;
					break;
				case 3:
					key = 36;
					break;
				default:
					key = 106;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
