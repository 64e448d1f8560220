/*
 * Fetches the bytes of an initial PIN file by its ID string. A caller sets fileID through a
 * constructor or setter, and isReadyToCallExecute requires it to be non-empty. performExecute
 * hands the command to the nested Executive, which parses the ID as a GUID, asks the
 * PINFileHandler bean for the file and stores its content in fileContent. copyResult moves only
 * fileContent from another instance of this command, and reset clears both fields.
 */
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
 * Retrieve the initial PIN file.
 * 
 */
public class GetOnDemandInitialPinFileCommand extends TargetableCommand {
    
    private static final long serialVersionUID = -7851687544408617031L;
    
    /**
     * Input: the PIN file ID as a GUID string, such as the fileID that
     * EnableOnDemandForPrincipalsCommand reports after enabling principals.
     */
    private String fileID;
    /**
     * Output: the raw file bytes, null until execution or the setter stores them.
     */
    private byte[] fileContent;
    
    public GetOnDemandInitialPinFileCommand() { }
    
    public GetOnDemandInitialPinFileCommand(String fileId) {
        fileID = fileId;
    }
    
    public String getFileID() {
        return fileID;
    }
    public void setFileID(String fileId) {
        fileID = fileId;
    }
    public byte[] getFileContent() {
        return fileContent;
    }
    public void setFileContent(byte[] fileContent) {
        this.fileContent = fileContent;
    }
    
    @Override
    public void reset() {
        fileID = null;
        fileContent = null;
    }
    
    @Override
    protected byte getCmdCategory() {
        return 66;
    }
    
    @Override
    protected byte getTxOption() {
        return 0;
    }
    
    @Override
    protected void copyResult(TargetableCommand copiedTC) {
        GetOnDemandInitialPinFileCommand result = (GetOnDemandInitialPinFileCommand)copiedTC;
        // Only the output is copied; this instance's fileID keeps its own value.
        fileContent = result.getFileContent();
    }
    
    @Override
    protected boolean isReadyToCallExecute() {
        // StringUtils.isEmpty is true for both null and "", so either one blocks execution; a
        // string of spaces passes and is left to GUID.parse.
        return (!StringUtils.isEmpty(fileID));
    }
    
    @Override
    protected void performExecute() throws InvalidArgumentException, DataNotFoundException, InsufficientPrivilegeException,
        CommandException, SystemException {
        
        com.rsa.authmgr.admin.ondemandmgt.GetOnDemandInitialPinFileCommand.Executive.execute( this );
        
    }
    
    /**
     * This class holds the logic associated with the execution of the command.
     */
    private static final class Executive {
        
        /**
         *  Retrieve the PIN file.
         * 
         * @param cmd Instance of the command.
         */
        public static void execute(GetOnDemandInitialPinFileCommand cmd) throws InvalidArgumentException, DataNotFoundException,
            InsufficientPrivilegeException, CommandException, SystemException {
            
            final PINFileHandler fileHandler = (PINFileHandler) ComponentUtils
                    .getBean( "PINFileHandler" );
            try {
                // A string that GUID.parse cannot type raises UnknownGUIDTypeException, which is
                // mapped below to an INVALID_GUID argument error.
                GUID fileDataGuid = GUID.parse(cmd.getFileID());
                           
                // Takes the byte array from the content holder of the file that the handler
                // returns for this GUID; on any exception, fileContent is left unchanged.
                cmd.fileContent = fileHandler.getSMSInitialPinFile(fileDataGuid).getFileContent().getContent();
                
            } catch (com.rsa.common.DataNotFoundException dataNotFound) {
                // Each catch rewraps a com.rsa.common exception as the command-layer exception of
                // the same name, passing the original along.
                throw new DataNotFoundException( dataNotFound );   
            } catch (com.rsa.common.InvalidArgumentException invalidArg) {
                throw new InvalidArgumentException(invalidArg);
            } catch (GUID.UnknownGUIDTypeException emgubt) {
                // Unlike the other catches, this one passes only the message text with the
                // INVALID_GUID code and a null third argument, rather than wrapping the exception.
                throw new InvalidArgumentException(emgubt.getMessage(), "INVALID_GUID", null);
            } catch (com.rsa.common.InsufficientPrivilegeException nprvs) {
                throw new InsufficientPrivilegeException(nprvs);
        }
        }
    }
}
