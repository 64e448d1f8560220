/*
 * Runs a password dictionary import as a batch job. startBatchJob reads the job as a
 * PasswordDictionaryDTO and calls importDictionary. It calls it directly when no run-as ID is set,
 * and otherwise inside SecurityContext.doAs for a subject built from that ID. importDictionary
 * stores the dictionary through the PasswordDictionaryAdministration bean and maps the outcome to
 * a status byte. Cancelling is refused while the job is executing, and the add, lookup and
 * validate checks accept every call.
 */
package com.rsa.ims.authn;

import com.rsa.authn.data.PasswordDictionaryDTO;
import com.rsa.batchjob.common.BatchJob;
import com.rsa.batchjob.common.BatchJobRunner;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.security.RSAPrincipal;
import com.rsa.security.SecurityContext;

import java.io.File;
import java.security.PrivilegedExceptionAction;

public class PasswordDictionaryJobRunner extends BatchJobRunner {
	public void checkAddJobPermission() throws InsufficientPrivilegeException {
	}
	
	public void checkCancelPermission() throws InsufficientPrivilegeException {
		BatchJob batchJob = getBatchJob();
		// status 1: the job is currently executing
		if(batchJobHelper.getBatchJobStatus(batchJob.getId()) == 1) {
			throw new InsufficientPrivilegeException("Password dictionary import is currently executing. Cannot cancel job.", "INSUFFICIENT_PRIVILEGE", null);
		}
		// The base class check runs only when the job is not executing.
		super.checkCancelPermission();
	}
	
	public void cleanup() throws Exception {
	}
	
	public boolean requireTransaction() {
		return false;
	}
	
	public byte startBatchJob() throws Exception {
		byte status;
		PasswordDictionaryDTO dto = (PasswordDictionaryDTO)getBatchJob();
		if(dto.getRunAsID() == null) {
			status = importDictionary();
		} else {
			// The action returns importDictionary's byte boxed as a Byte, which the cast and
			// byteValue unwrap.
			status = ((Byte)SecurityContext.doAs(SecurityContext.getSubject(new RSAPrincipal("", dto.getRunAsID(), null, null)), new PrivilegedExceptionAction() {
				public Object run() throws Exception {
					return importDictionary();
				}
			})).byteValue();
		}
		return status;
	}
	
	public void validate() throws InvalidArgumentException, InsufficientPrivilegeException{
	}
	
	private byte importDictionary() throws DuplicateDataException, InsufficientPrivilegeException, InvalidArgumentException {
		byte status;
		PasswordDictionaryDTO dto = (PasswordDictionaryDTO)getBatchJob();
		// The path names a fixed file inside the job's directory. For example, filePath
		// /data/import gives /data/import/PasswordDictionary.txt where the separator is /.
		GUID guid = ((PasswordDictionaryAdministration)ComponentUtils.getBean(PasswordDictionaryAdministration.SPRING_ID)).store(new StringBuilder().append(dto.getFilePath()).append(File.separator).append("PasswordDictionary.txt").toString(), dto.getName(), dto.getNote());
		// 2 when the dictionary was stored, 3 otherwise
		if(guid != null) {
			status = 2;
		} else {
			status = 3;
		}
		return status;
	}

	@Override
	public void checkLookupPermission() throws InsufficientPrivilegeException {
	}

}
