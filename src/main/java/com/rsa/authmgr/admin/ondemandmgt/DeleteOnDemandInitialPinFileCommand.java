package com.rsa.authmgr.admin.ondemandmgt;

import com.rsa.authmgr.internal.admin.smsmgt.impl.PINFileHandler;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

import org.apache.commons.lang.StringUtils;

/**
 * Class to delete a initial PIN file.
 * 
 * 
 */
public class DeleteOnDemandInitialPinFileCommand extends TargetableCommand {
    /**
     * Constant.
     */
    private static final long serialVersionUID = 7427381293416043517L;

    /**
     * The GUID of the initial PIN file to be deleted.
     */
    private String fileID;

    /** 
     * Constructor with no parameters.
     */
    public DeleteOnDemandInitialPinFileCommand() {

    }

    /**
     * Constructor with file ID as parameter.
     *  
     * @param fileID
     *          The GUID string of the initial PIN file ID to be deleted.
     */
    public DeleteOnDemandInitialPinFileCommand(String fileID) {
        this.fileID = fileID;
    }

    /**
     * Get the GUID.
     * 
     * @return
     *          The GUID string of the initial PIN file to be deleted.
     */
    public String getFileID() {
        return fileID;
    }

    /**
     * Set the GUID.
     * 
     * @param fileId
     *          The GUID to be set.
     */
    public void setFileID(String fileId) {
        this.fileID = fileId;
    }

    @Override
    public void reset() {
        // Clears the only input, so isReadyToCallExecute reports false until a new file ID is set.
        fileID = null;
    }

    @Override
    protected boolean hasReturnResult() {
        return false;
    }

    @Override
    protected boolean isReadyToCallExecute() {
        // StringUtils.isEmpty treats both null and "" as missing, so neither value reaches
        // GUID.parse.
        return !(StringUtils.isEmpty(fileID));
    }

    @Override
    protected void performExecute() throws InvalidArgumentException, DataNotFoundException,
        InsufficientPrivilegeException, CommandException, SystemException {
        Executive.execute(this);
    }

    /**
     * The execution class. 
     *
     */
    private final static class Executive {
        /**
         * The method to execute the biz process.
         * 
         * @param cmd
         *          The DeleteOnDemandInitialPinFileCommand to be used.
         * 
         * @throws InvalidArgumentException
         *          If some arguments have various kinds of errors.
         *          
         * @throws DataNotFoundException
         *          If data not exist.
         *          
         * @throws InsufficientPrivilegeException
         *          if lack of privilege.
         *          
         * @throws CommandException
         *          If failing to do the business process.
         *          
         * @throws SystemException
         *          If business process fails.
         */
        public static void execute(DeleteOnDemandInitialPinFileCommand cmd) throws InvalidArgumentException,
            DataNotFoundException, InsufficientPrivilegeException, CommandException, SystemException {
            // The handler is looked up by bean name on every execution rather than held in the
            // command, so the command stays serializable.
            PINFileHandler fileHandler = (PINFileHandler) ComponentUtils.getBean("PINFileHandler");
            GUID fileDataGuid = null;

            try {
                // Parsing happens inside the try so that a malformed ID surfaces as
                // InvalidArgumentException with code INVALID_GUID.
                fileDataGuid = GUID.parse(cmd.getFileID());
                fileHandler.deleteSMSInitialPinFile(fileDataGuid);
            } catch (com.rsa.common.DataNotFoundException ex) {
                // Exceptions from the common package are wrapped in their command-package
                // counterparts, which are the types declared by performExecute.
                throw new com.rsa.command.exception.DataNotFoundException(ex);
            } catch (com.rsa.common.InsufficientPrivilegeException ex) {
                throw new com.rsa.command.exception.InsufficientPrivilegeException(ex);
            } catch (GUID.UnknownGUIDTypeException e) {
                throw new com.rsa.command.exception.InvalidArgumentException(e.getMessage(), "INVALID_GUID", null);
            }
        }
    }
}
