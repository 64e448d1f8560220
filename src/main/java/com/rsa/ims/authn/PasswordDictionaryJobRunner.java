package com.rsa.ims.authn;

import com.rsa.authn.data.PasswordDictionaryDTO;
import com.rsa.batchjob.common.BatchJob;
import com.rsa.batchjob.common.BatchJobRunner;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.filesvc.FileService;
import com.rsa.ims.filesvc.FileServiceIOException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.security.PrivilegedExceptionAction;

/**
 * Importer job that reads the passwords from a provided file and inserts them in the database.<BR>
 *
 * This class is NOT designed to be used outside of the IMS JobQueue service.<P>
 */
public class PasswordDictionaryJobRunner extends BatchJobRunner implements PrivilegedExceptionAction<Byte>
{
	/**
	 * Both collaborators are injected through the setters and must be set before startBatchJob or
	 * run is called, since importDictionary uses both.
	 */
	private PasswordDictionaryAdministration administration;
	private FileService 					 fileService;

	/**
	 * @param administration the administration to set
	 */
	public void setAdministration(PasswordDictionaryAdministration administration)
	{
		this.administration = administration;
	}

	/**
	 * @param fileService the fileService to set
	 */
	public void setFileService(FileService fileService)
	{
		this.fileService = fileService;
	}

	/* (non-Javadoc)
	 * @see com.rsa.batchjob.common.BatchJobRunner#startBatchJob()
	 */
	@Override
	public byte startBatchJob() throws Exception
	{
		// Import the file
		byte status = 0;

		// The job given to this runner must be a PasswordDictionaryDTO, otherwise the cast throws
		// ClassCastException.
		final PasswordDictionaryDTO pwdDto = (PasswordDictionaryDTO)this.getBatchJob();

		// Hack to provide some progress
		pwdDto.setTotalNumber(10);
		// Progress is fixed at 1 of 10 before the import and 10 of 10 after it, with no steps in
		// between.
		pwdDto.setFinishedNumber(1);
		this.refreshProgress();

		// The status comes from importDictionary: 2 when the dictionary was stored, 3 when store
		// returned no id.
		status = this.importDictionary();

		pwdDto.setFinishedNumber(10);
		this.refreshProgress();

		return status;
	}

	/* (non-Javadoc)
	 * @see java.security.PrivilegedExceptionAction#run()
	 */
	@Override
	public Byte run() throws Exception
	{
		// Runs the same import as startBatchJob so it can be executed as a privileged action; no
		// progress is reported on this path.
		return this.importDictionary();
	}

	/**
	 * Actually do the import file here.
	 *
	 * @return byte
	 * @throws DuplicateDataException
	 * @throws InsufficientPrivilegeException
	 * @throws InvalidArgumentException
	 */
	private byte importDictionary() throws DuplicateDataException, InsufficientPrivilegeException, InvalidArgumentException
	{
		final PasswordDictionaryDTO pwdDto = (PasswordDictionaryDTO)this.getBatchJob();

		// This contains either the id of a file in the FileService or
		// the content of the imported file itself
		byte[] content = pwdDto.getPasswordDictionaryContent();

		Reader contentReader = null;
		GUID   fileKey 		 = null; // If it is null, then it is invalid

		// Do the contents
		try
		{
			// The content is first tried as a GUID naming a FileService file. Only
			// UnknownGUIDTypeException falls back to reading the bytes themselves as UTF-8 text.
			fileKey 	  = GUID.parse2(new String(content));
			contentReader = this.fileService.openCharacterFile(fileKey);
		}
		catch (GUID.UnknownGUIDTypeException e)
		{
			// Assume that it is not a file ID but the actual contents
			try
			{
				// The content is read with UTF8 encoding
				contentReader = new InputStreamReader(new ByteArrayInputStream(content), "UTF-8");
			}
			catch(UnsupportedEncodingException e1)
			{
				throw new InvalidArgumentException("Unexpected encoding exception", "INVALID_ARGUMENT");
			}
		}
		catch (FileServiceIOException e)
		{
			// fileKey was parsed before the open failed, so the error carries the id that could
			// not be read.
			throw new InvalidArgumentException("Temporary file not found", "INVALID_ARGUMENT", fileKey);
		}

		GUID jobId = null;

		// OK - do the import
		try
		{
			// We need to close the reader and delete the file when we have imported the file
			jobId = this.administration.store(contentReader, pwdDto.getDictionaryName(), pwdDto.getNote());
		}
		finally
		{
			// Close the reader
			try
			{
				// Closing in finally releases the reader even when store throws.
				contentReader.close();
			}
			catch (IOException e)
			{
				// ignored
			}

			// Now remove it
			if (fileKey != null)
			{
				// Only a file-backed import has a temporary file to delete; inline content leaves
				// fileKey null.
				this.fileService.deleteFile(fileKey);
			}
		}

		return (jobId != null) ? (byte) 2 : (byte) 3;
	}

	/* (non-Javadoc)
	 * @see com.rsa.batchjob.common.BatchJobRunner#cleanup()
	 */
	@Override
	public void cleanup() throws Exception
	{
	}

	/* (non-Javadoc)
	 * @see com.rsa.batchjob.common.BatchJobRunner#validate()
	 */
	@Override
	public void validate() throws InvalidArgumentException, InsufficientPrivilegeException
	{
	}

	/* (non-Javadoc)
	 * @see com.rsa.batchjob.common.BatchJobRunner#requireTransaction()
	 */
	@Override
	public boolean requireTransaction()
	{
		return false;
	}

	/**
	 * Override so that anyone can add.
	 *
	 * @see com.rsa.batchjob.common.BatchJobRunner#checkAddJobPermission()
	 */
	@Override
	public void checkAddJobPermission() throws InsufficientPrivilegeException
	{
	}

	/**
	 * Override so that anyone can lookup.
	 *
	 * @see com.rsa.batchjob.common.BatchJobRunner#checkLookupPermission()
	 */
	@Override
	public void checkLookupPermission() throws InsufficientPrivilegeException
	{
	}

	/**
	 * Override cancel permission so that we can't cancel an executing job.
	 *
	 * @see com.rsa.batchjob.common.BatchJobRunner#checkCancelPermission()
	 */
	@Override
	public void checkCancelPermission() throws InsufficientPrivilegeException
	{
		BatchJob job = this.getBatchJob();

		// 1 = job is currently executing
		if (this.batchJobHelper.getBatchJobStatus(job.getId()) == 1)
		{
			throw new InsufficientPrivilegeException("Password dictionary import is currently executing. Cannot cancel job."
					,"INSUFFICIENT_PRIVILEGE", null);
		}

		super.checkCancelPermission();
	}
}
