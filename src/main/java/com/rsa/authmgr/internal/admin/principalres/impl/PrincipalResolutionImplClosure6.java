/*
 * Searches, within one top level security domain, for remote principals whose attribute named by
 * STRINGS[0] equals the given user name, as a PrivilegedExceptionAction. The attribute name and
 * the extra search argument come from STRINGS, which toChars and decode build once.
 */
package com.rsa.authmgr.internal.admin.principalres.impl;

import com.rsa.authmgr.internal.admin.remoteprincipalmgt.dal.RemotePrincipal;
import com.rsa.common.GUID;
import com.rsa.common.search.Filter;

import java.security.PrivilegedExceptionAction;

/**
 * Searches the remote principals with the given user name in the given top level security domain.
 */
class PrincipalResolutionImplClosure6 implements PrivilegedExceptionAction<RemotePrincipal[]> {

	final PrincipalResolutionImpl resolution;
	private final String userName;
	private final GUID topLevelSecurityDomainID;
	/**
	 * Built during static initialization, so decoding runs once per class load. Index 0 names the
	 * filter attribute and index 1 is passed as the search's third argument.
	 */
	private static final String[] STRINGS = {decode(toChars("")), decode(toChars(""))};

	PrincipalResolutionImplClosure6(final PrincipalResolutionImpl resolution, final String userName, final GUID topLevelSecurityDomainID) {
		this.resolution = resolution;
		this.userName = userName;
		this.topLevelSecurityDomainID = topLevelSecurityDomainID;
	}

	@Override
	public RemotePrincipal[] run() throws Exception {

		return resolution.remotePrincipalAdministration.search(
				Filter.equal(STRINGS[0], userName), topLevelSecurityDomainID.getTypedGuid(),
				STRINGS[1], 0);
	}

	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x78;
		}
		return chars;
	}

	// XORs each character with a key cycling over five values
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			// The key depends only on i % 5, so index 7 uses the same key as index 2, namely 61.
			switch (i % 5) {
				case 0:
					key = 39;
					break;
				case 1:
					key = 113;
					break;
				case 2:
					key = 61;
					break;
				case 3:
					key = 6;
					break;
				default:
					key = 120;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// Interning returns the pooled canonical instance, so equal decoded strings share one
		// String object.
		return new String(chars).intern();
	}
}
