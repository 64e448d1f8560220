/*
 * Contract for turning a principal into the Subject that commands run as.
 */
package com.rsa.ims.command;

import com.rsa.common.TrustDisabledException;

import java.security.Principal;

import javax.security.auth.Subject;

public interface IdentityMapper {
	Subject mapIdentity(Principal identity) throws TrustDisabledException;
}
