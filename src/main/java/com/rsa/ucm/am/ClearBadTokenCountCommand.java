/*
 * A command that, for one principal GUID, resets every token returned for that principal so that
 * its bad token code count is 0 and next-tokencode mode is off. It saves each token individually.
 * The caller must set the principal GUID first, because isReadyToCallExecute reports ready only
 * when it is non-null. Execution is handed to a static nested Executive. It rejects anonymous
 * callers, then does the token work under the IMS proxy subject, and translates the common
 * exception types raised along the way into their command-layer counterparts.
 */
package com.rsa.ucm.am;

import com.rsa.authmgr.internal.admin.tokenmgt.TokenAdministration;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.security.SecurityContext;
import com.rsa.ucm.internal.common.IMSProxy;

import java.security.Principal;
import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;

public final class ClearBadTokenCountCommand extends TargetableCommand
{
	private static final long serialVersionUID = -7196866049060602085L;

	/**
	 * String form of the principal GUID, parsed only at execution time; null means the command is
	 * not ready to run.
	 */
	private String principalGuid = null;

	@Override
	protected void performExecute() throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException, SystemException,
		ObjectInUseException, DuplicateDataException, ConcurrentUpdateException
	{
		ClearBadTokenCountCommand.Executive.execute(this);
	}

	private static final class Executive
	{
		protected Executive()
		{
             super();   
		}

		public static void execute(final ClearBadTokenCountCommand cmd) throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException, SystemException,
			ObjectInUseException, DuplicateDataException, ConcurrentUpdateException
		{
			try
			{
				boolean anonymousUser = false;
				// The proxy subject is obtained up front so that it is available to the privileged
				// action later in this method.
				final IMSProxy proxy = (IMSProxy) ComponentUtils.getBean("IMSProxy");
				final Subject proxySub = proxy.getSubject();

				// The anonymity check uses the caller's own principal, before the identity is
				// switched to the proxy subject. Its exception is caught below and rewrapped as
				// the command-layer InsufficientPrivilegeException.
				final Principal prin = SecurityContext.getCurrentPrincipal();
				anonymousUser = SecurityContext.isAnonymous(prin);
				if (anonymousUser)
				{
					throw new com.rsa.common.InsufficientPrivilegeException("Anonymous User can not  perform ClearBadToken Count Operation",
						"INSUFFICIENT_PRIVILEGE");
				}
				// An unparseable GUID raises GUID.UnknownGUIDTypeException, which the catch below
				// turns into an InvalidArgumentException with code INVALID_GUID.
				final GUID principalGuid = GUID.parse(cmd.principalGuid);

				// The token lookup and updates run as the proxy subject rather than the calling
				// principal.
				SecurityContext.doAs(proxySub, new PrivilegedExceptionAction<Object>()
				{
					public Object run() throws Exception
					{
						TokenAdministration tokenAdmin = (TokenAdministration) ComponentUtils.getBean("TokenAdministration");

						Token[] tokens = tokenAdmin.lookupPrincipal(principalGuid);
						// For each token found: the bad-code counter is zeroed, next-tokencode
						// mode is cleared, and the token is written back through its own
						// updateProxy call inside the loop.
						for (int i = 0; i < tokens.length; i++) 
	                	{							
	                		tokens[i].setBadTokenCodeCount(0);
	                        tokens[i].setNextTokenCodeMode(false);
	                        tokenAdmin.updateProxy(tokens[i], null);
	                	}	
						return null;
					}
				});
			} catch (com.rsa.common.InsufficientPrivilegeException ipe)
			{
				throw new InsufficientPrivilegeException(ipe);
			} catch (com.rsa.common.ConcurrentUpdateException e)
			{
				throw new ConcurrentUpdateException(e);
			} catch (GUID.UnknownGUIDTypeException e)
			{
				throw new InvalidArgumentException(e.getMessage(), "INVALID_GUID", new Object[] { null });
			} catch (com.rsa.common.DuplicateDataException e)
			{
				throw new DuplicateDataException(e);
			} catch (com.rsa.common.ObjectInUseException inuse)
			{
				throw new ObjectInUseException(inuse);
			} catch (com.rsa.common.InvalidArgumentException e)
			{
				throw new InvalidArgumentException(e);
			} catch (Exception e)
			{
				throw new SystemException(e);
			}
		}
	}

	@Override
	protected boolean isReadyToCallExecute()
	{
		if (principalGuid != null)
		{
			return true;
		}
		return false;
	}

	/**
	 * The command only changes stored tokens, so it reports that there is no result to return.
	 */
	@Override
	protected boolean hasReturnResult()
	{
		return false;
	}

	/**
	 * Clears the principal GUID, which makes isReadyToCallExecute return false until it is set
	 * again.
	 */
	public void reset()
	{
		this.principalGuid = null;

	}

	public String getPrincipalGuid() {
		return principalGuid;
	}

	public void setPrincipalGuid(String principalGuid) {
		this.principalGuid = principalGuid;
	}

}
