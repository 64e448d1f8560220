/*
 * Deletes the CT-KIP activation codes named by an array of string GUIDs. The command counts as
 * ready once the array is set to a non-null value, and performExecute hands the command to the
 * nested Executive. Executive looks up the CTKIPAdministration bean, then parses and deletes each
 * GUID in turn. Administration-layer exceptions are rethrown as their command-layer counterparts.
 * No result is returned, so copyResult is empty.
 */
package com.rsa.authmgr.admin.ctkip;

import com.rsa.authmgr.internal.admin.ctkip.CTKIPAdministration;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.common.GUID;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.SystemException;

/**
 * DeleteCTKIPActivationCodesCommand does the deletion of one or more ctkip activation codes
 * 
 */
public class DeleteCTKIPActivationCodesCommand extends TargetableCommand {
		
	private static final long serialVersionUID = -2868853912476051589L;
	
	// Guid of activation codes to be deleted
	private String[] guids;
	
	/** {@inheritDoc} */
    protected void performExecute() throws CommandException, SystemException {
   		Executive.execute( this );
	}

    /** {@inheritDoc} */
	protected void copyResult( TargetableCommand tc ) {
	}
	
    /** {@inheritDoc} */
	protected boolean hasReturnResult() {
		return false;
	}
	
    /** {@inheritDoc} */
	protected boolean isReadyToCallExecute() {
		// Only null is rejected here; an empty array passes this check and is refused later by
		// Executive.
		return (guids != null);
	}
	
    /** {@inheritDoc} */
	public void reset() {
		guids = null;
	}	
	
	/**
	 * @return array of guids of ctkip activation codes to be deleted
	 */
	public String[] getGuids() {
		return guids;
	}
	
	/**
	 * Sets array of guids of ctkip activation codes to be deleted
	 * @param guids
	 */
	public void setGuids(String[] guids) {
		this.guids = guids;
	}
	
	private static final class Executive
	{		
		
		private Executive() {}
		
		public static void execute( DeleteCTKIPActivationCodesCommand cmd )
				  throws CommandException, SystemException
		{
		
			// There is no null check at this point, so Executive relies on isReadyToCallExecute
			// having run first; an empty array fails with INSUFFICIENT_DATA before any bean
			// lookup.
			if(cmd.guids.length == 0)
			{
				throw new com.rsa.command.exception.InvalidArgumentException(
							   "No host GUID found to delete.",
							   "INSUFFICIENT_DATA", new Object[] {});
			}
			else {
				try {
					CTKIPAdministration ctkipAdmin = (CTKIPAdministration)com.rsa.ims.components.ComponentUtils.getBean( "CTKIPAdministration");
										
					// Deletions run in array order and are not undone on failure: if the third
					// GUID cannot be parsed, the first two are already deleted when the exception
					// ends the loop.
					for(int i=0;i<cmd.guids.length; ++i)
					{
						ctkipAdmin.delete(GUID.parse(cmd.guids[i]));
					}

				} catch( com.rsa.common.InsufficientPrivilegeException ipe ) {
					throw new com.rsa.command.exception.InsufficientPrivilegeException( ipe );
				} catch( com.rsa.common.DataNotFoundException exc ) {
					throw new com.rsa.command.exception.DataNotFoundException( exc );
				} catch(GUID.UnknownGUIDTypeException ugex) {
					// A GUID of unknown type is reported with key INVALID_GUID and the parser's
					// own message.
					throw new com.rsa.command.exception.InvalidArgumentException(ugex.getMessage(),
							   "INVALID_GUID", (Object[])null);
				} catch(  ObjectInUseException iex ) {
					throw new com.rsa.command.exception.ObjectInUseException(iex);
				} catch (com.rsa.common.InvalidArgumentException invalidArg) {
					throw new com.rsa.command.exception.InvalidArgumentException( invalidArg );
				} 	
			}			
		}
	}
}
