/*
 * Builds a trust package for a named realm through TrustAdministration and holds the returned
 * bytes as the command's result. The realm name is the only input, and execution is delegated to
 * the nested Executive. copyResult moves the bytes from another instance into this one.
 * Business-tier exceptions are rewrapped as command-layer exceptions, and any other exception
 * becomes a SystemException.
 */
package com.rsa.admin;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.TrustAdministration;
import com.rsa.ims.components.ComponentUtils;

/**
 * Builds a trust package for the specified realm.
 *
 */
public final class BuildTrustPackageCommand extends TargetableCommand {
   
	private static final long serialVersionUID = 7070740715197566864L;
	
	
	/**
	 * Package bytes produced by execution; null before that and after reset.
	 */
	private byte[] fileContents;
	/**
	 * Required input. Only a null check is made, so an empty name still counts as ready.
	 */
	private String realmName;
	
	
    /* (non-Javadoc)
     * @see com.rsa.command.TargetableCommand#getCmdCategory()
     */
    @Override
	protected byte getCmdCategory()
    {
        return 66;
    }
    
    @Override
    protected byte getTxOption()
    {
    	return 0;
    }



    @Override
	public void execute() throws DataNotFoundException, InvalidArgumentException, InsufficientPrivilegeException, CommandException, SystemException 
    {
    	super.execute();
    }

    
    @Override
	public void execute(CommandTarget cmdTarget) throws DataNotFoundException, InvalidArgumentException, 										InsufficientPrivilegeException, CommandException, 									   	SystemException {
		super.execute(cmdTarget);
	}
	
 
	@Override
    protected void performExecute()
        throws InsufficientPrivilegeException, 
            InvalidArgumentException, DataNotFoundException
    {
		Executive.performExecute(this);
    }	


    
    @Override
    protected void copyResult(final TargetableCommand tc) {
        final BuildTrustPackageCommand results = (BuildTrustPackageCommand) tc;
        // Copies the array reference, so both instances share the same bytes.
        this.fileContents = results.fileContents;
    }

    

    @Override
    protected boolean isReadyToCallExecute() {
        if (realmName != null)
            return true;
        
        return false;
    }

    
    @Override
    public void reset() {
        this.fileContents = null;
        this.realmName = null;
    }


	/**
	 * @return Returns the fileContents.
	 */
	public byte[] getFileContents() {
		return fileContents;
	}
	
	
	/**
	 * @param fileContents The fileContents to set.
	 */
	public void setFileContents(byte[] fileContents) {
		this.fileContents = fileContents;
	}
	

	/**
     * @return Returns the realmName.
     */
    public String getRealmName() {
        return realmName;
    }

    /**
     * @param realmName The realmName to set.
     */
    public void setRealmName(String realmName) {
        this.realmName = realmName;
    }




    
    private static final class Executive 
    {
		private static void performExecute(BuildTrustPackageCommand cmd)
			throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException
		{
			final TrustAdministration trustAdmin = (TrustAdministration)
				ComponentUtils.getBean("TrustAdministration");

			try {
				// The realm name is passed through as given. The returned array becomes the result
				// only if the call completes.
				cmd.fileContents = trustAdmin.buildTrustPackage(cmd.realmName);
			} catch (com.rsa.common.InsufficientPrivilegeException ipe) {
				throw new InsufficientPrivilegeException(ipe);
			} catch (com.rsa.common.InvalidArgumentException iae) {
				throw new InvalidArgumentException(iae);
			} catch (com.rsa.common.DataNotFoundException dnfe) {
				throw new DataNotFoundException(dnfe);
			} catch (Exception e) {
				throw new SystemException(e);
			}
		}
    	    	
    }
}
