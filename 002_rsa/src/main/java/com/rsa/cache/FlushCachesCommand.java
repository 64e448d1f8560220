/*
 * Carries a list of cache names to the command framework, which runs performExecute to ask the
 * cache administration component to flush them. The two execute methods only delegate to
 * TargetableCommand. This class adds the payload, its reset, and the mapping of service exceptions
 * to command-layer exceptions.
 */
package com.rsa.cache;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;

/**
 * Command to flush IMS Caches.
 * 
 */
public class FlushCachesCommand extends TargetableCommand {

    private static final long serialVersionUID = 20060428L;

    /**
     * Names of caches to flush, passed unchanged to the administration call; null after reset or
     * the no-argument constructor until set.
     */
    private String[] caches;
    
    public FlushCachesCommand() {
        
    }
    
    public FlushCachesCommand(String [] caches) {
        this.caches = caches;
    }
    
    /**
     * @return Returns the caches.
     */
    public String[] getCaches() {
        return caches;
    }
    /**
     * @param caches The caches to set.
     */
    public void setCaches(String[] caches) {
        this.caches = caches;
    }
    
    public void reset() {
        caches = null;
    }

    public void execute() throws CommandException, SystemException {
    	super.execute();
    }

    
    /*
     * (non-Javadoc)
     * @see com.rsa.command.TargetableCommand#execute(com.rsa.command.CommandTarget)
     */
    public void execute(CommandTarget target) throws CommandException,
            SystemException {
        super.execute(target);
    }
	
	protected byte getCmdCategory() {
		return 66;
	}

	protected boolean hasReturnResult() {
		return false;
	}
    
    protected void performExecute() throws CommandException, SystemException {
        try {
        	IMSCacheConfigUtils.getAdministration().flushCaches(caches);
        } catch (InsufficientPrivilegeException e) {
            // The privilege error is wrapped as is, but a bad cache name loses its detail: callers
            // get a fixed message with the INVALID_GUID code.
            throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
        } catch (InvalidArgumentException e) {
            throw new com.rsa.command.exception.InvalidArgumentException("Invalid Cache Name specified", "INVALID_GUID");
        }
    }

}
