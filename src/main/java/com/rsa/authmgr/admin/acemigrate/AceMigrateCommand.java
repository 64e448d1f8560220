/*
 * Runs a migration either at once or by queuing a batch job, as chosen by the submit-batch flag of
 * the parameter DTO held in the command. The caller sets parameters through the six-argument
 * constructor or setAceMigrationParamDTO, and performExecute then hands the command to the nested
 * Executive. Executive writes an info DTO back onto the command, where getAceMigrationInfoDTO
 * reads it. Failures from the batch processor or the migration component are rewrapped as
 * AceMigrationException, and reset clears both DTOs for reuse.
 */
package com.rsa.authmgr.admin.acemigrate;

import com.rsa.authmgr.admin.acemigrate.data.AceMigrationInfoDTO;
import com.rsa.authmgr.admin.acemigrate.data.AceMigrationParamDTO;
import com.rsa.authmgr.internal.admin.acemigrate.AceMigration;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.ims.batchjob.BatchJobProcessor;
import com.rsa.ims.components.ComponentUtils;

/**
 * This command executes the ACE Migration Tool business logic with parameters
 * or triggers a batch job execution with parameters depending on submit
 * parameter.
 */
@Deprecated
public final class AceMigrateCommand extends TargetableCommand {

	private static final long serialVersionUID = 6010678761479906047L;

	/**
	 * Must be set before execution, because Executive calls isSubmitBatch on it with no null
	 * check.
	 */
	private AceMigrationParamDTO aceMigrationParamDTO = null;
	/**
	 * Output written by Executive: either a batch marker with the job ID, or the migration
	 * statistics.
	 */
	private AceMigrationInfoDTO aceMigrationInfoDTO = null;

	/**
	 * Constructor
	 */
	public AceMigrateCommand() {
	}

	/**
	 * Constructor
	 */
	public AceMigrateCommand(boolean submitBatch, String licenseFileName,
			String dumpFileName, String identitySource, String outputFileName, boolean mixedMigration) {
		aceMigrationParamDTO = new AceMigrationParamDTO(submitBatch, licenseFileName,
				dumpFileName, identitySource, outputFileName, mixedMigration);
	}

	@Override
	protected void performExecute() throws InvalidArgumentException,
			InsufficientPrivilegeException, DataNotFoundException,
			AceMigrationException, CommandException {
		// Delegates to the nested helper, which reads the parameter DTO and stores its result back
		// on this command.
		Executive.execute(this);
	}

	@Override
	protected boolean hasReturnResult() {
		return true;
	}

	@Override
	public void reset() {
		// Clears both input and output so a reused instance keeps nothing from an earlier run.
		this.aceMigrationParamDTO = null;
		this.aceMigrationInfoDTO = null;
	}

	public AceMigrationParamDTO getAceMigrationParamDTO() {
		return aceMigrationParamDTO;
	}

	public void setAceMigrationParamDTO(
			AceMigrationParamDTO aceMigrationParamDTO) {
		this.aceMigrationParamDTO = aceMigrationParamDTO;
	}

	public AceMigrationInfoDTO getAceMigrationInfoDTO() {
		return aceMigrationInfoDTO;
	}

	public void setAceMigrationInfoDTO(AceMigrationInfoDTO aceMigrationInfoDTO) {
		this.aceMigrationInfoDTO = aceMigrationInfoDTO;
	}

	@Override
	protected byte getTxOption() {
		return 0;
	}

	/**
	 * Holds the execution logic and a table of text looked up by index for the bean names, job
	 * name, description, message prefixes and error code.
	 */
	private static final class Executive {

		/**
		 * Built once when the class is initialized, by passing each entry through toXorChars and
		 * then fromXorChars.
		 */
		private static final String[] strings = {
			fromXorChars(Executive.toXorChars("")),
			fromXorChars(Executive.toXorChars("")),
			fromXorChars(Executive.toXorChars("")),
			fromXorChars(Executive.toXorChars("")),
			fromXorChars(Executive.toXorChars("")),
			fromXorChars(Executive.toXorChars("")),
			fromXorChars(Executive.toXorChars("")),
			fromXorChars(Executive.toXorChars("")),
			fromXorChars(Executive.toXorChars("")) };

		public static void execute(AceMigrateCommand outer)
				throws InvalidArgumentException,
				InsufficientPrivilegeException, DataNotFoundException,
				AceMigrationException, CommandException {
			AceMigration migration;
			AceMigrationParamDTO paramDTO = outer.getAceMigrationParamDTO();
			// Batch branch: the job is queued and the method returns without running the migration
			// in this call.
			if (paramDTO.isSubmitBatch()) {
				BatchJobProcessor batchJobProcessor = (BatchJobProcessor) ComponentUtils.getBean(Executive.strings[1]);
				AceMigrationBatchJob batchJob = new AceMigrationBatchJob(paramDTO);
				// The job name is a fixed prefix plus the dump file name; the description joins
				// the dump, license and output file names with fixed text between them.
				batchJob.setName(Executive.strings[2] + paramDTO.getDumpFileName());
				batchJob.setDescription(Executive.strings[7] + paramDTO.getDumpFileName() + Executive.strings[4] 
										+ paramDTO.getLicenseFileName() + Executive.strings[5] 
										+ paramDTO.getOutputFileName() + "");
				GUID guid = null;
				try {
					// Any exception from queuing is wrapped with index 3 as the error code, so
					// callers see only AceMigrationException.
					guid = batchJobProcessor.addBatchJob(batchJob);
				} catch (Exception e) {
					throw new AceMigrationException(Executive.strings[8] + e.toString(), Executive.strings[3]);
				}
				// Only the submitted flag and the job ID are set, so every counter stays zero and
				// printSummary prints just the job ID.
				AceMigrationInfoDTO infoDTO = new AceMigrationInfoDTO();
				infoDTO.setSubmittedBatch(true);
				infoDTO.setBatchJobID(guid.toString());
				outer.setAceMigrationInfoDTO(infoDTO);
				return;
			}
			// Direct branch: the migration runs synchronously and the DTO it returns becomes the
			// command's result.
			migration = (AceMigration) ComponentUtils.getBean(Executive.strings[6]);
			try {
				outer.aceMigrationInfoDTO = migration.performMigration(paramDTO);
			} catch (Exception e) {
				// Same wrapping as the batch branch, with prefix index 0 and the same error code.
				throw new AceMigrationException(Executive.strings[0] + e.toString(), Executive.strings[3]);
			}
		}

		private static char[] toXorChars(final String str) {
			char[] myChars = str.toCharArray();
			// strings shorter than two chars get an extra xor on their first char
			if (myChars.length < 2) {
				myChars[0] ^= 42;
			}
			return myChars;
		}

		private static String fromXorChars(final char[] myChars) {
			// Each char is XORed with a key chosen by its position modulo 5, cycling through five
			// keys; position 7 gives 7 % 5 = 2 and so key 0x03.
			for (int ichar = 0, charsLen = myChars.length; ichar < charsLen; ichar++) {
				char c = myChars[ichar];
				int key;
				switch (ichar % 5) {
					case 0:
						key = 0x28;
						break;
					case 1:
						key = 0x05;
						break;
					case 2:
						key = 0x03;
						break;
					case 3:
						key = 0x0F;
						break;
					default:
						key = 0x2A;
						break;
				}
				myChars[ichar] = (char) (c ^ key);
			}
			// The passed array is modified in place, and the result is interned so that equal
			// table entries share one String.
			return new String(myChars).intern();
		}

	}
}
