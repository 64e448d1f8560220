/*
 * Picks, as one step in a login handler chain, which authentication policy and method the rest of
 * the chain should use. An emergency login, or a context that already carries an emergency policy,
 * is turned into a concrete method name, and the chain continues. Otherwise a desired policy GUID
 * that matches either domain-policy constant is looked up in the authentication cache by the
 * principal's security domain. Every path that does not throw calls executeNext exactly once, so
 * later handlers see the filled-in context.
 */
package com.rsa.ims.authn.impl.handler;

import com.rsa.common.GUID;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.authn.AuthenticationContext;
import com.rsa.ims.authn.AuthenticationException;
import com.rsa.ims.authn.HandlerChain;
import com.rsa.ims.authn.LoginHandler;
import com.rsa.ims.authn.policy.RuntimeAuthenticationPolicy;
import com.rsa.ims.authn.policy.RuntimeEmergencyAuthenticationPolicy;

public final class DomainPolicyResolutionHandler extends AuthenticationHandlerBase implements LoginHandler
{
	/**
	 * {@inheritDoc}
	 */
	public void execute(HandlerChain pipeline, AuthenticationContext context)
			throws AuthenticationException
	{
		// Emergency login takes priority: the emergency policy comes from the principal's security
		// domain, any desired policy GUID is ignored, and the return stops a second executeNext at
		// the end.
		if (context.isEmergencyAuthentication())
		{
			Principal principal = context.getPrincipal();

			if (principal == null)
			{
				throw new AuthenticationException(
								"Cannot determine emergency authentication method - no principal specified in authentication context.");
			}

	        GUID securityDomainGuid = principal.getSecurityDomain();
	        RuntimeEmergencyAuthenticationPolicy eaPolicy =
	        	getAuthenticationCache().locateEmergencyAuthenticationPolicyBySecurityDomain(securityDomainGuid);

	        populateContextWithEAMethod(context, principal, eaPolicy);
	        pipeline.executeNext(context);
	        return;
		}

		// An emergency policy already on the context is used as given rather than looked up again.
		if (context.getEmergencyAuthenticationPolicy() != null)
		{
			RuntimeEmergencyAuthenticationPolicy policy = context.getEmergencyAuthenticationPolicy();
			Principal principal = context.getPrincipal();
			if (principal == null)
			{
				throw new AuthenticationException(
						"Cannot determine emergency authentication method - no principal specified in authentication context.");
			}
			
	        populateContextWithEAMethod(context, principal, policy);
	        pipeline.executeNext(context);
	        return;
		}

		GUID desiredPolicy = context.getDesiredPolicyGuid();

		// A desired GUID that matches neither domain constant leaves the context unchanged, and it
		// is simply passed on.
		if (desiredPolicy != null)
		{
			RuntimeAuthenticationPolicy policy = null;
			GUID securityDomainGuid = null;
			if (RuntimeAuthenticationPolicy.DOMAIN_POLICY.equals(desiredPolicy))
			{
				securityDomainGuid = getPrincipalSecDom(context);
				policy = getAuthenticationCache().locateAuthenticationPolicyBySecurityDomain(securityDomainGuid);
				context.setAuthenticationPolicy(policy);
			}
			else if (RuntimeEmergencyAuthenticationPolicy.DOMAIN_POLICY.equals(desiredPolicy))
			{
				securityDomainGuid = getPrincipalSecDom(context);
				RuntimeEmergencyAuthenticationPolicy eaPolicy = 
					getAuthenticationCache().locateEmergencyAuthenticationPolicyBySecurityDomain(securityDomainGuid);
				context.setEmergencyAuthenticationPolicy(eaPolicy);
				// The principal is non-null here, because getPrincipalSecDom would have thrown
				// otherwise.
				populateContextWithEAMethod(context, context.getPrincipal(), eaPolicy);
			}
		}

		pipeline.executeNext(context);
	}

	// fetches the principal's security domain GUID from authn context and
	// throws an authentication exception if not able to
	private GUID getPrincipalSecDom(AuthenticationContext context) throws AuthenticationException 
	{
		Principal principal = context.getPrincipal();

		if (principal == null)
		{
			throw new AuthenticationException(
							"Cannot determine emergency authentication method - no principal specified in authentication context.");
		}

		return principal.getSecurityDomain();
	}
	
	private void populateContextWithEAMethod(AuthenticationContext context, Principal principal,
			RuntimeEmergencyAuthenticationPolicy eaPolicy) throws AuthenticationException
	{
		String eaMethodName = eaPolicy.getEmergencyAuthenticationMethod();
        
		// Names are compared exactly and case-sensitively, so a policy value such as "password"
		// falls through to the final branch and is rejected.
		if(eaMethodName.equals("None"))
		{
			throw new AuthenticationException("Emergency Authentication not allowed " +
					"as specified in policy.");
		}
		else if(eaMethodName.equals("Password"))
		{
			// Password resolves to whatever method the principal has as its default, not to a
			// fixed name.
			eaMethodName = getDefaultAuthenticationMethodId(principal).getMethodName();
		}
		else if(eaMethodName.equals("Security Questions")) 
		{
			eaMethodName = "Security_Questions";
		}
		else
		{
			throw new AuthenticationException("Invalid Emergency Authentication method " +
					"specified in policy.");
		}

		// Reached only when one of the two accepted names matched; both throwing branches leave
		// the desired method id unchanged.
		context.setDesiredAuthenticationMethodId(eaMethodName);
	}
}
