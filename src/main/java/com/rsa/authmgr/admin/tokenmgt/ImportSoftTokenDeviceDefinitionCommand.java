/*
 * Imports a soft token device definition from the full text of a definition file through the
 * TokenTypesAdministration bean. The content is supplied through the constructor or the setter.
 * performExecute hands the command to the nested Executive, which refuses null or empty content
 * and forwards anything else unchanged to the import. Errors raised by the import, including a
 * deprecated device type, are rethrown as the command-layer or public tokenmgt exception types.
 */
package com.rsa.authmgr.admin.tokenmgt;

import com.rsa.authmgr.internal.admin.tokenmgt.TokenTypesAdministration;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

public final class ImportSoftTokenDeviceDefinitionCommand extends TargetableCommand {

    private static final long serialVersionUID = 6610906886848306804L;
    
    /**
     * Raw text of the definition file, passed as-is to the import; null or empty is rejected at
     * execution.
     */
    private String fileContent;
    
    /**
     * Constructor 
     */
    public ImportSoftTokenDeviceDefinitionCommand() {

    }

    /**
     * Constructor 
     */
    public ImportSoftTokenDeviceDefinitionCommand(String fileContent) {
    	super();
    	this.fileContent = fileContent;
    }

    /**
     * Perform execute
     */
    protected void performExecute()
		    throws CommandException, SystemException,
		           InvalidArgumentException, InsufficientPrivilegeException, DataNotFoundException
	{
        // Executive reads fileContent directly from this instance.
        Executive.execute(this);
    }

    /**
     * hasReturnResult
     */
    protected boolean hasReturnResult() {
        return true;
    }

    /**
     * reset
     */
    public void reset() {
    	
    	// fileContent is the command's only state, so clearing it fully resets the instance.
    	fileContent = null;
    }
    
    //Getters and Setters
    public String getFileContent() {
        return fileContent;
    }

    public void setFileContent(String fileContent) {
        this.fileContent = fileContent;
    }


    
    private final static class Executive {

        private Executive() {
            super();
        }

        public static void execute(ImportSoftTokenDeviceDefinitionCommand cmd) 
			throws CommandException, SystemException, InvalidArgumentException,
			com.rsa.command.exception.InsufficientPrivilegeException , ObjectInUseException {
			
			
			// Get TokenTypesAdministration Component
            TokenTypesAdministration tokenTypesAdmin =
                (TokenTypesAdministration) ComponentUtils.getBean("TokenTypesAdministration");
			
            try {
            	// check if the file content is empty
            	if (cmd.fileContent == null || cmd.fileContent.length() == 0) {
                    // This is raised as the com.rsa.common type so that the catch just below
                    // converts it like any import error. For example, an empty string ends up as a
                    // command-layer InvalidArgumentException carrying the message "Empty file
                    // content".
                    throw new com.rsa.common.InvalidArgumentException("Empty file content",null,null);
            	}
            	
            	// The whole content goes to the bean in a single call; this command does no
            	// parsing of its own.
            	tokenTypesAdmin.importSoftTokenDeviceDefinition(cmd.fileContent);
            	
			} catch (com.rsa.common.InvalidArgumentException e) {
                throw new InvalidArgumentException(e);
            } catch (com.rsa.common.InsufficientPrivilegeException priv) {
                throw new InsufficientPrivilegeException(priv);
            } catch (com.rsa.common.ObjectInUseException ex) {
                throw new ObjectInUseException(ex);
            } catch (DuplicateDataException ex) {
                // The caught DuplicateDataException is the imported com.rsa.common type, so it is
                // rewrapped into the command-layer type of the same name.
                throw new com.rsa.command.exception.DuplicateDataException(ex);
            } catch (com.rsa.authmgr.internal.admin.tokenmgt.DeprecatedSoftTokenDeviceTypeException ex) {
                // The internal deprecated-device exception is rewrapped into the public tokenmgt
                // exception type, so callers never see the internal package.
                throw new com.rsa.authmgr.admin.tokenmgt.exception.DeprecatedSoftTokenDeviceTypeException(ex);
            } 
        }

    }
}
