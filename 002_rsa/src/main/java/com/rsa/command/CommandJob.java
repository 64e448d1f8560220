package com.rsa.command;

import com.rsa.batchjob.common.BatchJob;
import com.rsa.common.SystemException;
import com.rsa.security.RSAPrincipal;
import com.rsa.security.RealmPrincipal;

/**
 * Executes the specified TargetableCommand in a background job.
 *
 * @see com.rsa.batchjob.common.BatchJob
 * @see com.rsa.command.CommandJobRunner
 */

public class CommandJob extends BatchJob {

    /**
    * Used to identify this class while serializing an object of
    * this class.
    */
    private static final long serialVersionUID = -977814472564665092L;

    /**
     * Name for Command category of BatchJob
     */
    public static final String DEFAULT_CATEGORY_NAME = "Background Command Job";
     
    /**
      * Input attributes
      */
    private TargetableCommand cmd;
    private RSAPrincipal rsaPrincipal;
    private RealmPrincipal realmPrincipal;

    /**
      * Output attributes
      */
    private CommandException ce;
    /**
     * At most one of ce and se is set by CommandJobRunner, and only when the run fails.
     */
    private SystemException  se;
    


    /**
     * Constructor
     */
    public CommandJob() {
        super();
        // This category text differs from DEFAULT_CATEGORY_NAME, so jobs built here are not filed
        // under that constant.
        super.setCategory("Background Command");
    }

   /**
     * Constructor
     */
    public CommandJob(RSAPrincipal rsaPrincipal, RealmPrincipal realmPrincipal, TargetableCommand cmd) {
        // Chaining to this() applies the category before the inputs are set.
        this();
        this.cmd = cmd;
        this.rsaPrincipal = rsaPrincipal;
        this.realmPrincipal = realmPrincipal;
        
        // Both principals are kept as given; only the BatchJob principal fields depend on the
        // RSAPrincipal, and they stay unset when it is null.
        if (rsaPrincipal != null) {
        	//ensure the job principal and principal uid are set
        	if (rsaPrincipal.getGuid() != null) {
        		// The BatchJob principal takes the GUID, while the principal UID below takes the
        		// name, so the two fields are not interchangeable.
        		setPrincipal(rsaPrincipal.getGuid());
        	}
        	if (rsaPrincipal.getName() != null) {
        		setPrincipalUid(rsaPrincipal.getName());
        	}
        }
    }


    /**
     * Method retrieves the class name of the runner that executes
     * this job.
     *
     * @return String the runner class name
     */
    public String retrieveBatchJobRunnerClassName() {
        // Returned as a name rather than a Class so the runner can be loaded by name; it must
        // match the fully qualified name of CommandJobRunner.
        return "com.rsa.command.CommandJobRunner";
    }
    
    /**
     * Sets the Command to be executed
     * 
     * @param cmd TargetableCommand to be executed
     */
    public void setCommand(TargetableCommand cmd) {
    	this.cmd = cmd;
    }
    
    /**
     * Returns the Command executed by the job
     * 
     * @return TargetableCommand executed by the job
     */
    public TargetableCommand getCommand() {
    	return cmd;
    }

    /**
     * Sets the Command Exception thrown by the Command
     * 
     * @param ce CommandException thrown by the Command
     */
    public void setCommandException(CommandException ce) {
    	this.ce = ce;
    }
    
    /**
     * Returns the CommandException thrown by the job, if any
     * 
     * @return CommandException thrown by the job if any
     */
    public CommandException getCommandException() {
    	return ce;
    }

    /**
     * Sets a system exception thrown by underlying services
     * 
     * @param se System Exception thrown by underlying services
     */
    public void setSystemException(SystemException se) {
    	this.se = se;
    }
    
    /**
     * Returns any system exception thrown by the job
     * 
     * @return SystemException thrown by the job if any
     */
    public SystemException getSystemException() {
    	return se;
    }
    
    /**
     * Sets the RSAPrincipal executing this Job
     * 
     * @param rsaPrincipal RSAPrincipal executing this job
     */
    public void setRsaPrincipal(RSAPrincipal rsaPrincipal) {
    	this.rsaPrincipal = rsaPrincipal;
    }
    
    /**
     * Returns the RSAPrincipal executing this job
     * 
     * @return RSAPrincipal executing this request
     */
    public RSAPrincipal getRsaPrincipal() {
    	return rsaPrincipal;
    }

    /**
     * Sets the RealmPrincipal executing this Job
     * 
     * @param realmPrincipal RealmPrincipal executing this job
     */
    public void setRealmPrincipal(RealmPrincipal realmPrincipal) {
    	this.realmPrincipal = realmPrincipal;
    }
    
    /**
     * Returns the RealmPrincipal executing this job
     * 
     * @return RealmPrincipal executing this request
     */
    public RealmPrincipal getRealmPrincipal() {
    	return realmPrincipal;
    }
}
