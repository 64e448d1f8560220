package com.rsa.authmgr.admin.batchjob;

import com.rsa.authmgr.admin.batchjob.data.BatchJobResultsDTO;
import com.rsa.authmgr.internal.admin.batchjob.BatchJobResultsAdministration;
import com.rsa.authmgr.internal.admin.batchjob.dal.BatchJobResults;
import com.rsa.authmgr.internal.admin.filemgt.FileDataAdministration;
import com.rsa.authmgr.internal.admin.filemgt.dal.FileData;
import com.rsa.batchjob.common.BatchJob;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.NameValuePair;
import com.rsa.ims.batchjob.BatchJobProcessor;
import com.rsa.ims.components.ComponentUtils;

/**
 * Defines a command to lookup the results of a batch job.
 * 
 */
public final class LookupBatchJobResultsCommand extends TargetableCommand {

    /**
     * Serial Version Id.
     */
    static final long serialVersionUID = -1447132845384483433L;

    // Batch Job id to lookup results for
    private String batchJobId;

    // Batch Job results
    private BatchJobResultsDTO results;
    
    private boolean fileContentDownload;

    /**
     * {@inheritDoc}
     */
    @Override
    protected byte getTxOption() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected byte getCmdCategory() {
        return 70;
    }

    /**
     * Executes command directly.
     * 
     * @throws DataNotFoundException if batch job or its results does not exist
     * @throws InsufficientPrivilegeException if the principal does not have
     *             appropriate administrative rights on the domain
     * @throws InvalidArgumentException if any invalid arguments are present
     * @throws CommandException If any Exception occurs during execution.
     * @throws com.rsa.common.SystemException If any system exception occurs.
     */
    @Override
    public void execute() throws CommandException, com.rsa.common.SystemException, DataNotFoundException,
            InsufficientPrivilegeException, InvalidArgumentException {
        super.execute();
    }

    /**
     * Executes command using the specified command target.
     * 
     * @param target Target where the command is supposed to be executed.
     * @throws DataNotFoundException if batch job results does not exist
     * @throws InsufficientPrivilegeException if the principal does not have
     *             appropriate administrative rights on the domain
     * @throws InvalidArgumentException if any invalid arguments are present
     * @throws CommandException If any Exception occurs during execution.
     * @throws com.rsa.common.SystemException If any system exception occurs.
     */
    @Override
    public void execute(CommandTarget target) throws CommandException, com.rsa.common.SystemException, DataNotFoundException, 
            InsufficientPrivilegeException, InvalidArgumentException {
        super.execute(target);
    }

    /**
     * Method which performs the command.
     * 
     * @throws InvalidArgumentException if invalid id is passed
     * @throws DataNotFoundException if batch job results does not exist
     * @throws InsufficientPrivilegeException if the principal does not have
     *             appropriate administrative rights on the domain
     */
    @Override
    protected void performExecute()
            throws CommandException, com.rsa.common.SystemException {
        Executive.execute(this);
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.rsa.command.TargetableCommand#isReadyToCallExecute()
     */
    @Override
    protected boolean isReadyToCallExecute() {
        if (batchJobId != null) {
            return true;
        }
        return false;
    }

    /**
     * @return the fileContentDownload
     */
    public boolean isFileContentDownload() {
        return fileContentDownload;
    }

    /**
     * @param fileContentDownload the fileContentDownload to set
     */
    public void setFileContentDownload(boolean fileContentDownload) {
        this.fileContentDownload = fileContentDownload;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand)
     */
    @Override
    protected void copyResult(TargetableCommand command) {
        LookupBatchJobResultsCommand cmd = (LookupBatchJobResultsCommand)command;
        this.results = cmd.results;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.rsa.command.TargetableCommand#reset()
     */
    @Override
    public void reset() {
        batchJobId = null;
        results = null;
        fileContentDownload = false;
    }

    /**
     * @return the batchJobId
     */
    public String getBatchJobId() {
        return batchJobId;
    }

    /**
     * @param batchJobId the batchJobId to set
     */
    public void setBatchJobId(String batchJobId) {
        this.batchJobId = batchJobId;
    }

    /**
     * @return the batchJobResultsDTO
     */
    public BatchJobResultsDTO getBatchJobResults() {
        return results;
    }

    /**
     * @param batchJobResultsDTO the batchJobResultsDTO to set
     */
    public void setBatchJobResults(BatchJobResultsDTO batchJobResultsDTO) {
        this.results = batchJobResultsDTO;
    }

    /**
     * The executive class for the lookup batch job results command.
     */
    private static final class Executive {

        private static final String[] encodedStrings = {
                decodeChars(toScrambledChars("")),
                decodeChars(toScrambledChars("")),
                decodeChars(toScrambledChars("")),
                decodeChars(toScrambledChars("")),
                decodeChars(toScrambledChars("")),
                decodeChars(toScrambledChars(""))
         };
        
        // this is the executive for this command
        public static void execute(LookupBatchJobResultsCommand command)
                throws CommandException, com.rsa.common.SystemException {

            BatchJob batchJob = null;
            BatchJobResults results = null;
            FileData fileData = null;

            BatchJobResultsDTO batchJobResultsDTO = new BatchJobResultsDTO();
            try {
                GUID batchJobId = GUID.parse(command.getBatchJobId());
                BatchJobProcessor bean = (BatchJobProcessor) ComponentUtils
                        .getBean(encodedStrings[2]);
                batchJob = bean.lookupBatchJob(batchJobId);
                BatchJobResultsAdministration batchJobResultsAdmin = (BatchJobResultsAdministration) ComponentUtils
                        .getBean(encodedStrings[4]);
                results = batchJobResultsAdmin.lookupResults(batchJobId);
                // preview data
                batchJobResultsDTO.setBatchJob(batchJob);
                batchJobResultsDTO.setResults(NameValuePair.fromMap(results.getAttributes()));
                if (results.getFileDataId() != null) {
                    FileDataAdministration fileDataAdministration = (FileDataAdministration)ComponentUtils.getBean(encodedStrings[5]);
                    try {
                        //make sure the user has privileges to access the file.
                        fileDataAdministration.checkAccessForFileOperation(results.getFileDataId(),encodedStrings[0]);
                        fileData = fileDataAdministration.lookup(results.getFileDataId());
                        batchJobResultsDTO.setFileName(fileData.getFileName());
                        batchJobResultsDTO.setFileId(results.getFileDataId().getTypedGuid());
                        batchJobResultsDTO.setDownloadFileAvailable(true);
                        if(command.isFileContentDownload()){
                            batchJobResultsDTO.setFileContent(fileData.getFileContent().getContent());
                        }
                    } catch (com.rsa.common.DataNotFoundException e) {
                        batchJobResultsDTO.setDownloadFileAvailable(false);
                    } catch (com.rsa.common.InvalidArgumentException e) {
                        batchJobResultsDTO.setDownloadFileAvailable(false);
                    }
                } else {
                    batchJobResultsDTO.setDownloadFileAvailable(false);
                }
            } catch (GUID.UnknownGUIDTypeException e) {
                throw new InvalidArgumentException(encodedStrings[1], encodedStrings[3]);
            } catch (com.rsa.common.DataNotFoundException e) {
                throw new com.rsa.command.exception.DataNotFoundException(e);
            } catch (com.rsa.common.InsufficientPrivilegeException e) {
                throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
            }
            command.setBatchJobResults(batchJobResultsDTO);
        }
        
        private static char[] toScrambledChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length < 2) {
                // flip a bit of the first character of short inputs
                chars[0] ^= 2;
            }
            return chars;
        }
        
        // XORs each character with a five-character rolling key
        private static String decodeChars(char [] chars){
            char [] decoded = chars;
            int index = 0;
            for (char c: decoded) {
                switch(index % 5) {
                    case 0:
                        c ^= 'v';
                        break;
                    case 1:
                        c ^= '{';
                        break;
                    case 2:
                        c ^= '$';
                        break;
                    case 3:
                        c ^= '>';
                        break;
                    default:
                        c ^= '\u0002';
                }
                decoded[index++] = c;
            }
            return new String(decoded).intern();
        }
    }
}
