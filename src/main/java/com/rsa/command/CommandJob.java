package com.rsa.command;

import com.rsa.batchjob.common.BatchJob;
import com.rsa.common.SystemException;
import com.rsa.security.RSAPrincipal;
import com.rsa.security.RealmPrincipal;
import com.rsa.webservice.encoding.XMLSerializerHiddenProperties;

/**
 * Batch job that carries a command for background execution. Its instance restriction follows
 * from its class, so it is not stored with the job.
 */
@XMLSerializerHiddenProperties(hiddenProperties = { "instanceRestriction" })
public class CommandJob extends BatchJob {
	
	/** serialization version id for classes implementing java.io.Serializable interface */
	private static final long serialVersionUID = -977814472564665092L;
	
	/** command category name */
	private static final String DEFAULT_CATEGORY_NAME = "Background Command Job";	
	
	/** command instance */
	private TargetableCommand cmd;
	
	/** rsa principal */
	private RSAPrincipal rsaPrincipal;
	
	/** realm principal */
	private RealmPrincipal realmPrincipal;

	/** Main execution exception, if command throws this type of exception */
	private CommandException ce;
	
	/** system exception, if command throws this type of exception */
	private SystemException se;
	
	/**
	 * Constructor. Sets the default category of the job.
	 */
	public CommandJob() {
		// Every job built through either constructor starts in the default background category.
		super();		
		setCategory(DEFAULT_CATEGORY_NAME);
	}
	
	/**
	 * Constructor.  Additional caller information beyond what the base class stores off is captured
	 * in the constructor.
	 * 
	 * @param rsaPrincipal
	 * @param realmPrincipal
	 * @param cmd
	 */
	public CommandJob(RSAPrincipal rsaPrincipal, RealmPrincipal realmPrincipal, TargetableCommand cmd) {
		// The default constructor runs first, so the job always starts in the default category
		// before the caller data is stored.
		this();		
		// These fields travel with the job. The engine later returns the stored command when the
		// job completes, and compares its class with the command sent to check on the job.
		this.cmd = cmd;
		this.rsaPrincipal = rsaPrincipal;
		this.realmPrincipal = realmPrincipal;
		// A null principal, GUID or name is allowed; the matching base-class fields are then left
		// at their defaults.
		if(rsaPrincipal != null){
		    if(rsaPrincipal.getGuid() != null){
                // The base class gets the GUID as the principal and the name as the principal UID,
                // each only when present.
                setPrincipal(rsaPrincipal.getGuid());
		    }
		    if(rsaPrincipal.getName() != null){
                setPrincipalUid(rsaPrincipal.getName());
		    }
        }
	}
	
	/**
	 * @see com.rsa.batchjob.common.BatchJob#retrieveBatchJobRunnerClassName()
	 */
	public String retrieveBatchJobRunnerClassName() {
		// The runner is named by a string, so renaming or moving that class breaks background
		// execution without a compile error.
		return "com.rsa.command.CommandJobRunner";
	}

	/**
	 * @see com.rsa.batchjob.common.BatchJob#getInstanceRestriction()
	 */
	public InstanceRestriction getInstanceRestriction() {
		// Fixed for every CommandJob, whatever command it carries, so background commands are only
		// ever set to run on the primary instance.
		return InstanceRestriction.ALLOW_ON_PRIMARY_ONLY;
	}
	
	/**
	 * Setter for cmd
	 * 
	 * @param cmd
	 */
	public void setCommand(TargetableCommand cmd) {
		this.cmd = cmd;
	}
	
	/**
	 * Getter for cmd
	 * 
	 * @return <i>TargetableCommand</i>
	 */
	public TargetableCommand getCommand() {
		return cmd;
	}
	
	/**
	 * Setter for ce
	 * 
	 * @param ce
	 */
	public void setCommandException(CommandException ce) {
		// The engine rethrows this exception when a lookup finds the job in status 7.
		this.ce = ce;
	}
	
	/**
	 * Getter for ce
	 * 
	 * @return <i>CommandException</i>
	 */
	public CommandException getCommandException() {
		return ce;
	}
	
	/**
	 * Setter for se
	 * 
	 * @param se
	 */
	public void setSystemException(SystemException se) {
		// Read by the engine only for status 7, and only when no CommandException is stored; a
		// stored CommandException takes precedence.
		this.se = se;
	}
	
	/**
	 * Getter for se
	 * 
	 * @return <i>SystemException</i>
	 */
	public SystemException getSystemException() {
		return se;
	}
	
	/**
	 * Setter for rsaPrincipal
	 * 
	 * @param rsaPrincipal
	 */
	public void setRsaPrincipal(RSAPrincipal rsaPrincipal) {
		this.rsaPrincipal = rsaPrincipal;
	}
	
	/**
	 * Getter for rsaPrincipal
	 * 
	 * @return <i>RSAPrincipal</i>
	 */
	public RSAPrincipal getRsaPrincipal() {
		return rsaPrincipal;
	}

	/**
	 * Setter for realmPrincipal
	 * 
	 * @param realmPrincipal
	 */
	public void setRealmPrincipal(RealmPrincipal realmPrincipal) {
		this.realmPrincipal = realmPrincipal;
	}
	
	/**
	 * Getter for realmPrincipal
	 * 
	 * @return <i>RealmPrincipal</i>
	 */
	public RealmPrincipal getRealmPrincipal() {
		return realmPrincipal;
	}

}
