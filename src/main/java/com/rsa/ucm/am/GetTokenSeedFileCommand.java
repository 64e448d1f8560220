/*
 * A command that retrieves a soft-token distribution file by its GUID and fills in the file's name
 * and bytes. The stored file is fetched with system privileges. If the token type belongs to the
 * "BlackBerry" family, or the configuration key ucm.token.seedFileFormat is "sdtid", the content
 * is treated as a zip archive. In that case the first entry's name and bytes replace the stored
 * ones, and BlackBerry names get the "x-rimdevice" prefix. The caller must set fileID and
 * pluginModuleName before execution, tokenTypeKey is optional, and copyResult returns the name and
 * content to the calling instance.
 */
package com.rsa.ucm.am;

import com.rsa.authmgr.internal.admin.filemgt.dal.FileData;
import com.rsa.authmgr.internal.admin.tokenmgt.SoftTokenExporter;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenTypesAdministration;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.SoftTokenDeviceType;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.security.SecurityContext;
import com.rsa.ucm.internal.admin.UCMConfiguration;
import com.rsa.ucm.internal.common.IMSProxy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.Principal;
import java.security.PrivilegedExceptionAction;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.security.auth.Subject;

public final class GetTokenSeedFileCommand extends TargetableCommand
{

	private static final long serialVersionUID = -2589094634825216676L;

	/**
	 * String form of the stored file's GUID, parsed inside the privileged fetch.
	 */
	private String fileID = null;

	/**
	 * Optional; when null or empty, the device-type lookup is skipped and no name prefix can
	 * apply.
	 */
	private String tokenTypeKey = null;

	/**
	 * Holds either the stored file's raw bytes or, after unzipping, the bytes of the archive's
	 * first entry.
	 */
	private byte[] fileContent;

	/**
	 * Required only by isReadyToCallExecute; the execution path does not read it.
	 */
	private String pluginModuleName = null;

	private String fileName = null;

	protected void performExecute() throws CommandException,
			SystemException, InsufficientPrivilegeException,
			InvalidArgumentException, DataNotFoundException, DuplicateDataException,
			ConcurrentUpdateException
	{
		GetTokenSeedFileCommand.Executive.execute(this);
	}

	private static final class Executive
	{
		public static void execute(GetTokenSeedFileCommand cmd) throws CommandException, SystemException,
			InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException,
			DuplicateDataException, ConcurrentUpdateException
		{
			// This check sits outside the try, so it throws the command-layer
			// InsufficientPrivilegeException directly rather than going through the mapping below.
			boolean anonymousUser = false;
			Principal prin = SecurityContext.getCurrentPrincipal();
			anonymousUser = SecurityContext.isAnonymous(prin);
			if (anonymousUser)
			{
				throw new InsufficientPrivilegeException(new com.rsa.common.InsufficientPrivilegeException(
					"Anonymous User can not retrieve the seed file", "INSUFFICIENT_PRIVILEGE"));
			}
			try
			{
				IMSProxy proxy = (IMSProxy) ComponentUtils.getBean("IMSProxy");
				final Subject proxySub = proxy.getSubject();
				final String fileID = cmd.fileID;

				// The file is read with doAsSystem, whereas the token-type and configuration
				// lookups later run as the proxy subject.
				FileData fileData = SecurityContext.doAsSystem(new PrivilegedExceptionAction<FileData>()
				{
					public FileData run() throws Exception
					{
						GUID fileGUID = GUID.parse(fileID);

						SoftTokenExporter softTokenExporter = ComponentUtils.getBean(SoftTokenExporter.class);
						FileData distributionFileData = softTokenExporter.getSoftTokenFile(fileGUID);
						long fileSize = softTokenExporter.getSoftTokenFile(fileGUID).getFileContent().getContent().length;
						if (fileSize > Integer.MAX_VALUE)
						{
							throw new com.rsa.common.InvalidArgumentException("File is too large", "FILE_INVALID");
						}
						return distributionFileData;
					}
				});

				// Name and content start as the stored file's values and remain so whenever the
				// unzip branch is skipped or finds no entry.
				cmd.setFileName(fileData.getFileName());
				cmd.setFileContent(fileData.getFileContent().getContent());

				String seedFilePrefix = null;

				if (cmd.tokenTypeKey != null && !cmd.tokenTypeKey.equals(""))
				{
					final String tokenTypeKey = cmd.tokenTypeKey;
					final SoftTokenDeviceType softTokenDeviceType = SecurityContext.doAs(proxySub,
						new PrivilegedExceptionAction<SoftTokenDeviceType>()
						{
							public SoftTokenDeviceType run() throws Exception
							{
								TokenTypesAdministration tokenTypesAdministration = (TokenTypesAdministration) ComponentUtils.getBean("TokenTypesAdministration");
								SoftTokenDeviceType deviceType = tokenTypesAdministration.lookupSoftTokenDeviceType(GUID.parse(tokenTypeKey));
								return deviceType;
							}
						});

					String tokenFamilyKey = null;
					tokenFamilyKey = softTokenDeviceType.getFamilyKey();

					// Only a family key of exactly "BlackBerry" sets the prefix; any other family
					// leaves it null.
					if (tokenFamilyKey != null && tokenFamilyKey.equals("BlackBerry"))
					{
						seedFilePrefix = "x-rimdevice";
					}
				}

				// Read on every execution through getConfigValue, so a configuration change takes
				// effect on the next call.
				String seedFileFormat = getConfigValue("ucm.token.seedFileFormat");

				// Because && binds tighter than ||, this means: prefix set, or format equal to
				// "sdtid". For example, a prefix of null with format "sdtid" unzips, and a
				// BlackBerry prefix unzips whatever the format is.
				if (seedFilePrefix != null || seedFileFormat != null
						&& seedFileFormat.equals("sdtid"))
				{

					// Only the first archive entry is read; any further entries are ignored.
					ZipInputStream zipInputStream = new ZipInputStream(new ByteArrayInputStream(cmd.fileContent));
					ZipEntry entry = zipInputStream.getNextEntry();
					// When getNextEntry returns null, the stored name and content are kept.
					if (entry != null)
					{
						// The entry name replaces the stored file name. With the BlackBerry
						// prefix, an entry "token.sdtid" becomes "x-rimdevicetoken.sdtid".
						cmd.fileName = entry.getName();

						if (seedFilePrefix != null && !seedFilePrefix.trim().equals(""))
						{
							cmd.fileName = seedFilePrefix + cmd.fileName;
						}

						// Copies the entry in chunks of up to 1024 bytes until read returns 0 or
						// less. A 2500-byte entry, for example, arrives as 1024, 1024 and then 452
						// bytes.
						byte[] buf = new byte[1024];
						int len = 0;
						ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
						while ((len = zipInputStream.read(buf)) > 0)
						{
							byteArrayOutputStream.write(buf, 0, len);
						}
						// An empty entry is rejected with FILE_NOT_FOUND, which the catch below
						// turns into a command InvalidArgumentException.
						if (byteArrayOutputStream.size() <= 0)
						{
							throw new com.rsa.common.InvalidArgumentException("Unable to retrieve file content",
								"FILE_NOT_FOUND");
						}
						else
						{
							cmd.fileContent = byteArrayOutputStream.toByteArray();
							byteArrayOutputStream.close();
						}
					}
					zipInputStream.close();
				}
			} catch (com.rsa.common.InsufficientPrivilegeException ipex)
			{
				throw new InsufficientPrivilegeException(ipex);
			} catch (com.rsa.common.DataNotFoundException dex)
			{
				throw new DataNotFoundException(dex);
			} catch (GUID.UnknownGUIDTypeException ugex)
			{
				throw new InvalidArgumentException(ugex.getMessage(), "INVALID_GUID");
			} catch (com.rsa.common.InvalidArgumentException e)
			{
				throw new InvalidArgumentException(e);
			} catch (com.rsa.common.DuplicateDataException e)
			{
				throw new DuplicateDataException(e);
			} catch (com.rsa.common.ConcurrentUpdateException e)
			{
				throw new ConcurrentUpdateException(e);
			} catch (Exception e)
			{
				throw new SystemException(e);
			}
		}

		/**
		 * Fetches the configuration map for one key as the proxy subject and returns that key's
		 * entry cast to String. An absent key yields null, and any failure in the lookup is
		 * rethrown as SystemException.
		 */
		private static String getConfigValue(final String key)
		{
			Map<String, Object> configValues = null;
			try
			{
				IMSProxy proxy = (IMSProxy) ComponentUtils.getBean("IMSProxy");
				final Subject proxySub = proxy.getSubject();

				configValues = SecurityContext.doAs(proxySub, new PrivilegedExceptionAction<Map<String, Object>>()
				{
					public Map<String, Object> run() throws Exception
					{
						UCMConfiguration ucmConfig = (UCMConfiguration) ComponentUtils.getBean("UCMConfiguration");

						return ucmConfig.getConfiguration(key);
					}
				});
			} catch (Exception e)
			{
				throw new SystemException(e);
			}

			return (String) configValues.get(key);
		}
	}

	/**
	 * fileID and pluginModuleName are both required; tokenTypeKey is not checked here.
	 */
	protected boolean isReadyToCallExecute()
	{
		if (fileID != null && pluginModuleName != null)
		{
			return true;
		}
		return false;
	}

	/**
	 * Clears the file id, content and plugin module name; tokenTypeKey and fileName keep their
	 * values.
	 */
	public void reset()
	{
		fileID = null;
		fileContent = null;
		pluginModuleName = null;
	}

	public byte[] getFileContent()
	{
		return this.fileContent;
	}

	public void setFileContent(byte[] fileContent)
	{
		this.fileContent = fileContent;
	}

	public void setPluginModuleName(String pluginModuleName)
	{
		this.pluginModuleName = pluginModuleName;
	}

	public String getPluginModuleName()
	{
		return this.pluginModuleName;
	}

	public void setTokenTypeKey(String tokenTypeKey)
	{
		this.tokenTypeKey = tokenTypeKey;
	}

	public String getTokenTypeKey()
	{
		return tokenTypeKey;
	}

	public void setFileID(String fileID)
	{
		this.fileID = fileID;
	}

	public String getFileID()
	{
		return this.fileID;
	}

	public String getFileName()
	{
		return this.fileName;
	}

	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}

	/**
	 * Carries the resulting content and file name back from the executed command; the input fields
	 * are not copied.
	 */
	protected void copyResult(TargetableCommand tc)
	{
		GetTokenSeedFileCommand result = (GetTokenSeedFileCommand) tc;
		this.fileContent = result.fileContent;
		this.fileName = result.fileName;

	}

	/**
	 * Returns a fixed transaction option of 0.
	 */
	protected byte getTxOption()
	{
		return 0;
	}

	/**
	 * Returns a fixed category value, the same one GetSystemGenPasswordsCommand returns.
	 */
	protected byte getCmdCategory()
	{
		return 66;
	}

}
