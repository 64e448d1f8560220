package com.rsa.cache;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;

/**
 * Clears all values from the cache.
 *
 */
public class FlushCachesCommand extends TargetableCommand {

	/** serial version id */
	private static final long serialVersionUID = 20060428L;

	/**
	 * Cache names handed unchanged to the administration component; null is stored as is, since
	 * nothing here checks it.
	 */
	private String[] caches;
	
	/**
	 * Empty constructor.
	 */
	public FlushCachesCommand() {}

	/**
	 * Constructs the command with the specified caches.
	 */
	public FlushCachesCommand(String[] caches) {
		this.caches = caches;
	}
	
	public String[] getCaches(){
		return caches;
	}
	public void setCaches(String[] caches) {
		this.caches = caches;
	}
	
	@Override
	public void reset() {
		caches = null;
	}
	
	/**
	 * An endpoint of execution.
	 */
	@Override
	public void execute() throws CommandException, SystemException {
		super.execute();
	}
	
	/**
	 * An endpoint of execution.
	 */
	@Override
	public void execute(CommandTarget ct) throws CommandException, SystemException {
		super.execute(ct);
	}
	
	@Override
	protected byte getCmdCategory() { return 66; }
	
	/**
	 * @see TargetableCommand#hasReturnResult()
	 */
	@Override
	protected boolean hasReturnResult() {
		// No result is returned, so nothing needs copying back after remote execution.
		return false;
	}

	/**
	 * The work is delegated to the cache administration component.
	 */
	@Override
	protected void performExecute() throws CommandException, SystemException {
		try {
			// Flushes only the named caches; the array is passed through without copying or
			// validation.
			IMSCacheConfigUtils.getAdministration().flushCaches(caches);
		} catch (InsufficientPrivilegeException e) {
        	throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
		} catch(InvalidArgumentException  e)	{
        	// Any invalid argument is reported as a bad cache name with the code "INVALID_GUID",
        	// dropping the original cause.
        	throw new com.rsa.command.exception.InvalidArgumentException("Invalid Cache Name specified","INVALID_GUID");
		}
	}
	
}
