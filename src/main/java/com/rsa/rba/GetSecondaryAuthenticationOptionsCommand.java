/*
 * Lists the enabled RBA secondary authenticators as DTOs and marks each one as configured or not
 * for a given realm. performExecute hands the command to the private Executive helper. Executive
 * fetches the authenticators from the AuthenticatorAdministration bean, converts each one, and
 * asks for a warning tied to the command's realm GUID. It then stores the array back through
 * setAuthenticators. isReadyToCallExecute requires a realm GUID, copyResult takes only the
 * authenticators from another instance, and reset clears both fields.
 */
package com.rsa.rba;

import com.rsa.admin.Converter;
import com.rsa.admin.data.AuthenticatorDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.common.license.RequireLicense;
import com.rsa.ims.admin.Authenticator;
import com.rsa.ims.admin.AuthenticatorAdministration;
import com.rsa.ims.common.validation.GUIDValidator;
import com.rsa.ims.components.ComponentUtils;

import java.util.List;

@RequireLicense(featureId="rbaoda", description="RBA/ODA")
public final class GetSecondaryAuthenticationOptionsCommand extends TargetableCommand
{
	private static final long serialVersionUID = -226153887137454640L;
	private AuthenticatorDTO[] authenticators;
	private String realmGuid;

	public GetSecondaryAuthenticationOptionsCommand()
	{
	}

	public GetSecondaryAuthenticationOptionsCommand(String realmGuid)
	{
	   this.realmGuid = realmGuid;
	}   
   
	@Override
	protected byte getTxOption() {
		return 0;
	}

	@Override
	protected byte getCmdCategory() {
		return 66;
	}

	@Override
   public void execute() throws CommandException, InsufficientPrivilegeException {
	   super.execute();
   }

   @Override
   public void execute(CommandTarget cmdTarget) throws CommandException, InsufficientPrivilegeException {
      super.execute(cmdTarget);
   }
   
   @Override
	protected void performExecute() throws CommandException, SystemException
	{
		Executive.performExecute(this);
	}

	/**
	 * This is a helper class which performs the body of performExecute
    */
	private static final class Executive
	{
		/**
		 * Reads the command's private realmGuid field directly, which a nested class may do. The
		 * realm GUID string is passed on as given and is not parsed here.
		 */
		public static void performExecute(GetSecondaryAuthenticationOptionsCommand cmd) throws CommandException, SystemException
		{
	        AuthenticatorAdministration admin =
	            (AuthenticatorAdministration)ComponentUtils.getBean("AuthenticatorAdministration");

			List<Authenticator> list;
			try {
	            list = admin.getEnabledRBASecondaryAuthenticators();
			} catch (com.rsa.common.InsufficientPrivilegeException e) {
			   throw new InsufficientPrivilegeException(e);
			}
			// The array is sized to the list, so an empty list yields an empty array, not null.
			AuthenticatorDTO[] authenticators = new AuthenticatorDTO[list.size()];
			for (int i=0; i < list.size(); i++) {
			   authenticators[i] = Converter.convert(list.get(i));
            // A null warning means configured. For example, with two authenticators where only the
            // second returns a warning, element 0 gets configured true and element 1 gets
            // configured false plus that warning text.
            final String warningMessage = admin.getWarningMessageIfUnconfigured(list.get(i), cmd.realmGuid);
			   if (warningMessage == null)
			   {
               authenticators[i].setConfigured(true);
			   }
            else
            {
               authenticators[i].setConfigured(false);
               authenticators[i].setUnconfiguredWarning(warningMessage);
            }

			}
			// The result is written only after every element is filled, so a failure in the middle
			// of the loop leaves the previous result in place.
			cmd.setAuthenticators(authenticators);
		}
	}

	@Override
   protected boolean isReadyToCallExecute()
   {
      if (this.realmGuid != null)
      {
         return true;
      }
      return false;
   }

   @Override
	protected void copyResult(TargetableCommand tc)
	{
		this.authenticators = ((GetSecondaryAuthenticationOptionsCommand) tc).authenticators;
	}

	@Override
	protected boolean hasReturnResult()
	{
		return true;
	}

	@Override
	public void reset()
	{
		this.authenticators = null;
		this.realmGuid = null;
	}

	/**
	 * @return the authenticators
	 */
	public AuthenticatorDTO[] getAuthenticators()
	{
		return authenticators;
	}

	/**
	 * @param authenticators the authenticators to set
	 */
	public void setAuthenticators(AuthenticatorDTO[] authenticators)
	{
		this.authenticators = authenticators;
	}

   @GUIDValidator
   public String getRealmGuid()
   {
      return realmGuid;
   }

   public void setRealmGuid(String newRealmGuid)
   {
      this.realmGuid = newRealmGuid;
   }
}
