/*
 * Command that fetches the raw bytes of a file described by a FileDTO. The caller sets fileDto and
 * runs the command. The nested Executive gets the RemoteFileAdministration bean by name and stores
 * what getRemoteFileContent returns in fileContent, and copyResult carries that array over from
 * the executing instance. A library InvalidConfigurationException becomes the command-layer
 * version.
 */
package com.rsa.authmgr.radius.local.operations;

import com.rsa.authmgr.internal.radius.local.operations.RemoteFileAdministration;
import com.rsa.authmgr.radius.local.operations.dto.FileDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidConfigurationException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

public class GetRemoteFileContentCommand extends TargetableCommand
{
	private static final long serialVersionUID = -5966576445046008142L;

	private FileDTO fileDto;
	/**
	 * Result of execution; null before execution and after reset.
	 */
	private byte[] fileContent;

	@Override
	public void execute() throws InvalidConfigurationException, CommandException, SystemException
	{
		super.execute();
	}

	@Override
	public void execute(CommandTarget ct) throws InvalidConfigurationException, CommandException, SystemException
	{
		super.execute(ct);
	}

	@Override
	protected void performExecute() throws CommandException, SystemException
	{
		Executive.performExecute(this);
	}

	@Override
	protected void copyResult(TargetableCommand tc)
	{
		GetRemoteFileContentCommand result = (GetRemoteFileContentCommand)tc;
		// Only the content is copied, and the array reference is shared with the other instance
		// rather than duplicated.
		fileContent = result.getFileContent();
	}

	public FileDTO getFileDto()
	{
		return fileDto;
	}

	public void setFileDto(FileDTO fileDto)
	{
		this.fileDto = fileDto;
	}

	public byte[] getFileContent()
	{
		return fileContent;
	}

	public void setFileContent(byte[] fileContent)
	{
		this.fileContent = fileContent;
	}

	@Override
	public void reset()
	{
		// Clears input and output together, so a reused command needs fileDto set again.
		fileDto = null;
		fileContent = null;
	}

	@Override
	protected boolean hasReturnResult()
	{
		return true;
	}

	private static final class Executive
	{
		public static void performExecute(GetRemoteFileContentCommand cmd)
			throws InvalidConfigurationException, CommandException, SystemException
		{
			RemoteFileAdministration admin = 
				(RemoteFileAdministration) ComponentUtils.getBean("RemoteFileAdministration");
			try
			{
				cmd.fileContent = admin.getRemoteFileContent(cmd.fileDto);
			}
			catch (com.rsa.common.InvalidConfigurationException invCfgExp)
			{
				throw new InvalidConfigurationException(invCfgExp);
			}
		}
	}
}
