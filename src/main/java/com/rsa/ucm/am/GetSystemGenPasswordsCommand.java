/*
 * A command that produces a list of system-generated passwords for a security domain. Execution is
 * handed to a static nested Executive. It requires the domain id to be set, rejects anonymous
 * callers, and then, as the IMS proxy subject, takes the domain's runtime password policy and asks
 * the password generator for 10 passwords matching that policy's composition requirement. The
 * passwords are stored on the command, and copyResult carries them back to the calling instance
 * after remote execution. Common exceptions are translated to their command-layer equivalents, and
 * anything else becomes a SystemException.
 */
package com.rsa.ucm.am;

import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.authn.PolicyEvaluator;
import com.rsa.ims.authn.generator.PasswordGenerator;
import com.rsa.ims.authn.impl.policy.PasswordPolicyCompositionRequirement;
import com.rsa.ims.authn.policy.RuntimePasswordPolicy;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.security.SecurityContext;
import com.rsa.ucm.internal.common.IMSProxy;

import java.security.Principal;
import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;

public final class GetSystemGenPasswordsCommand extends TargetableCommand {

	/** The System generated password list */
	private String[] systemGeneratedPasswords;

	/** The securityDomainID */
	private String securityDomainID = null;

	/**
	 * Fixed stream version id; changing it breaks deserialization of previously serialized
	 * commands.
	 */
	private static final long serialVersionUID = 6344488735219993158L;

	@Override
	protected void performExecute() throws InsufficientPrivilegeException,
			InvalidArgumentException, DataNotFoundException, SystemException {
		// All work happens in the nested Executive, which writes its result straight into this
		// command's password field.
		Executive.execute(this);
	}

	private static final class Executive {
		protected Executive() {
			super();
		}

		public static void execute(GetSystemGenPasswordsCommand cmd)
				throws DataNotFoundException,
				InsufficientPrivilegeException, InvalidArgumentException,
				SystemException {

			// A missing domain id fails fast with INVALID_GUID, before any bean lookup or security
			// check.
			if(cmd.securityDomainID == null){
				throw new InvalidArgumentException("Security Domain ID is not set ", "INVALID_GUID", new Object());
			}
			
			// Overwrites any previously stored passwords with the freshly generated set.
			cmd.systemGeneratedPasswords = generatePasswords(cmd.securityDomainID);

		}


		private static String[] generatePasswords(String securityDomainID) throws DataNotFoundException,
		InsufficientPrivilegeException, InvalidArgumentException,
		SystemException  {

			try{

				boolean anonymousUser = false;
				// The domain id is parsed before the anonymity check, so a malformed id fails even
				// for an anonymous caller.
				final GUID securityDomainGUID = GUID.parse(securityDomainID);
				IMSProxy proxy = (IMSProxy)ComponentUtils.getBean("IMSProxy");
				final Subject proxySub = proxy.getSubject();			

				Principal prin = SecurityContext.getCurrentPrincipal();
				anonymousUser = SecurityContext.isAnonymous(prin);
				if (anonymousUser) {
					throw new com.rsa.common.InsufficientPrivilegeException(
							"Anonymous User can not perform GetSystemGeneratedPassword operation", "INSUFFICIENT_PRIVILEGE");
				}
				// The policy and generator lookups run under the proxy subject, and the action's
				// Object result is cast back to a String array.
				String[] pwds = (String[])SecurityContext.doAs(proxySub,
						new PrivilegedExceptionAction(){
					public Object run() throws Exception {

						PolicyEvaluator policyEvaluator = (PolicyEvaluator)ComponentUtils.getBean("PolicyEvaluator");

						PasswordGenerator passwordGenerator = (PasswordGenerator) ComponentUtils
						.getBean("PasswordGenerator");

						// The runtime policy is the one in force for this domain; its composition
						// requirement drives what the generator produces.
						RuntimePasswordPolicy rtPwdPolicy = policyEvaluator.getRuntimePolicy(securityDomainGUID);

						String[] passwords = null;

						// The count is fixed at 10, so a successful run returns 10 passwords
						// unless the generator itself returns fewer.
						passwords = passwordGenerator.generatePasswords((PasswordPolicyCompositionRequirement)rtPwdPolicy.getCompositionRequirement(),
								10);

						return passwords;
					}
				});
				
				return pwds;
			}
			catch(com.rsa.common.DataNotFoundException exc){
				throw new DataNotFoundException(exc);
			}catch (com.rsa.common.InsufficientPrivilegeException ipe) {
				throw new InsufficientPrivilegeException(ipe);
			}
			catch(com.rsa.common.InvalidArgumentException e){
				throw new InvalidArgumentException(e);
			}
			catch (Exception e) {
				throw new SystemException(e);
			}
		}
	}

	/**
	 * Clears both the input domain id and the generated passwords so the instance can be reused.
	 */
	public void reset() {
		securityDomainID= null;
		systemGeneratedPasswords = null;
		
	}

	public String[] getSystemGeneratedPasswords() {
		return systemGeneratedPasswords;
	}

	public void setSystemGeneratedPasswords(String[] sysPass) {
		this.systemGeneratedPasswords = sysPass;
	}

	public void setSecurityDomain(String securityDomain){
		this.securityDomainID = securityDomain;
	}
	
	public String getSecurityDomain(){
		return this.securityDomainID;
	}

	/**
	 * Copies only the generated passwords from the executed command into this one; the domain id
	 * is left as it was.
	 */
	protected void copyResult(TargetableCommand tc) {
		GetSystemGenPasswordsCommand result = (GetSystemGenPasswordsCommand) tc;
		this.systemGeneratedPasswords = result.getSystemGeneratedPasswords();

	}

	/**
	 * Returns a fixed transaction option of 0.
	 */
	protected byte getTxOption() {
		return 0;
	}

	/**
	 * Returns a fixed category value, the same one GetTokenSeedFileCommand returns.
	 */
	protected byte getCmdCategory() {
		return 66;
	}

}
