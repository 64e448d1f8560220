/*
 * Replays all identity source preferences during a full update. processAllItems wraps the given
 * callback in an IdentitySourcePrefCallbackImpl, and the access layer drives it over each
 * preference. The setter is marked @Required, so Spring must supply the access object first.
 */
package com.rsa.riat.replication.internal.processors;

import com.rsa.ims.admin.dal.IdentitySourceAccessReplication;
import com.rsa.riat.replication.internal.FullUpdateProcessorCallback;

import org.springframework.beans.factory.annotation.Required;

public class IdentitySourcePrefFullUpdateProcessorImpl extends AbstractOrderedFullUpdateProcessor {

	private IdentitySourceAccessReplication identitySourceAccess;

	@Override
	public void processAllItems(FullUpdateProcessorCallback callback) {
		IdentitySourcePrefCallbackImpl identitySourcePrefCallback = 
				new IdentitySourcePrefCallbackImpl( callback);
		
		identitySourceAccess.processAllIdentitySourcePref(identitySourcePrefCallback);
	}
	
	@Required
	public void setIdentitySourceAccess(IdentitySourceAccessReplication identitySourceAccess) {
		this.identitySourceAccess = identitySourceAccess;
	}
	
}
