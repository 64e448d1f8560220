package com.rsa.admin;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.TrustAdministration;
import com.rsa.ims.components.ComponentUtils;

/**
 * Command to build a trust package file from trust data in a realm
 */
public final class BuildTrustPackageCommand extends TargetableCommand
{
	private static final long serialVersionUID = 7070740715197566864L;

	/** The contents of the zip file returned as a byte array */
	private byte[] fileContents;
	/** The name of the realm to build trust package from */
	private String realmName;

	/**
	 * Default Ctor
	 */
	public BuildTrustPackageCommand()
	{
		super();
	}
	
	@Override
	protected byte getCmdCategory()
	{
		return 66;
	}
	
	@Override
	protected byte getTxOption()
	{
		return 0;
	}

	@Override
	public void execute() throws DataNotFoundException, InvalidArgumentException, InsufficientPrivilegeException, CommandException, SystemException 
	{
		super.execute();
	}
	
	@Override
	public void execute(CommandTarget target) throws DataNotFoundException, InvalidArgumentException, InsufficientPrivilegeException, CommandException, SystemException 
	{
		super.execute(target);
	}
	
	@Override
	protected void performExecute() throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException
	{
		Executive.performExecute(this);
	}
	
	@Override
	protected void copyResult(TargetableCommand command)
	{
		// Only the array reference is taken over from the executed command; the bytes are not
		// copied.
		fileContents = ((BuildTrustPackageCommand) command).fileContents;
	}

	@Override
	protected boolean isReadyToCallExecute()
	{
		// Only null is rejected, so an empty realm name still reaches buildTrustPackage.
		return (realmName != null) ? true : false;
	}

	public void reset()
	{
		fileContents = null;
		realmName = null;
	}

	/**
	 * @ims.bean.parameter descriptionKey="t.8221"
	 * @ims.bean.parameter displayName="t.8222" type="byte[]"
	 * @return fileContents a byte[] which is an image of the zip file
	 */
	public byte[] getFileContents()
	{
		return fileContents;
	}

	/**
	 * @param fileContents the contents of the file as a byte[]
	 */
	public void setFileContents(byte[] fileContents)
	{
		this.fileContents = fileContents;
	}

	public String getRealmName()
	{
		return realmName;
	}

	/**
	 * Set the name of the realm the trust package is built from
	 * @param realmName the name of the realm
	 * @ims.bean.parameter descriptionKey="t.8365"
	 * @ims.bean.parameter displayName="t.8366"
	 */
	public void setRealmName(String realmName)
	{
		this.realmName = realmName;
	}

	/**
	 * Helper class to implement performExecute for this command
	 */
	private static final class Executive
	{
		private static void performExecute(BuildTrustPackageCommand command) throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException
		{
			// Get an instance of the "TrustAdministration" object via ComponentUtils
			TrustAdministration php = ComponentUtils.getBean(TrustAdministration.class);
			try
			{
				// Set the contents of the zip file from the supplied realm
				command.fileContents = php.buildTrustPackage(command.realmName);
			}
			// Catch the com.rsa.common.InsufficientPrivilegeException - rethrow it in the com.rsa.command.exception.InsufficientPrivilegeException
			catch (com.rsa.common.InsufficientPrivilegeException cipe)
			{
				throw new InsufficientPrivilegeException(cipe);
			}
			// Catch the com.rsa.common.InvalidArgumentException - rethrow it in the com.rsa.command.exception.InvalidArgumentException
			catch (com.rsa.common.InvalidArgumentException ipae)
			{
				throw new InvalidArgumentException(ipae);
			}
			// Catch the com.rsa.common.DataNotFoundException - rethrow it in the com.rsa.command.exception.DataNotFoundException
			catch (com.rsa.common.DataNotFoundException dnfe)
			{
				throw new DataNotFoundException(dnfe);
			}
			// Catch the java.lang.Exception - rethrow it in the com.rsa.common.SystemException
			catch (Exception e)
			{
				// This catch comes last, so the specific exceptions above keep their own types.
				// Any other exception, including runtime ones, is wrapped in SystemException.
				throw new SystemException(e);
			}
		}
	}
}
