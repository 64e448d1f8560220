package com.rsa.instrumentation.config;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

/**
 * Command to fetch a ZIP archive with all supplied SNMP MIB files of this agent.
 */
public class GetSnmpMibFilesArchiveCommand extends TargetableCommand {

    // attributes
    
    private static final long serialVersionUID = 1568934714953856632L;
    
    // holds zipped SNMP MIB files
    private byte[] archiveContent = null;
    
    // public
    
    @Override
    protected byte getCmdCategory() {
        // Command category code 66, the same value used by the other SNMP configuration commands
        // here.
        return 66;
    }
    
    /**
     * Sets the archive content for this command.
     * 
     * @param archiveContent the archiveContent to set
     */
    public void setArchiveContent(byte[] archiveContent) {

        this.archiveContent = archiveContent;
    }
    
    /**
     * @return the archiveContent
     */
    public byte[] getArchiveContent() {

        return archiveContent;
    }

    @Override
    public void reset() {
 
        this.archiveContent = null;
    }

    @Override
    public void execute() throws CommandException, SystemException {
        
        super.execute();

    }

    @Override
    public void execute(CommandTarget cmdTarget) throws CommandException, SystemException {
        
        super.execute(cmdTarget);
    }

    /**
     * Always returns <code>true</code>.
     */
    @Override
    protected boolean isReadyToCallExecute() {

        // Needs no input, so the command is always ready to run.
        return true;
    }

    @Override
    protected void copyResult(TargetableCommand targetableCommand) {
        
        GetSnmpMibFilesArchiveCommand result = (GetSnmpMibFilesArchiveCommand) targetableCommand;
        // Copies the byte array reference from the executed command into this one; the array
        // itself is not copied.
        this.archiveContent = result.archiveContent;
    }

    @Override
    protected void performExecute() {
        
        SnmpMibFileProvider mibFileProvider = (SnmpMibFileProvider) ComponentUtils.getBean(SnmpMibFileProvider.SPRING_ID);
        archiveContent = mibFileProvider.exportZipArchiveWithAllMibFiles();
    }
}
