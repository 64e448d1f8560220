/*
 * Updates one existing trust: it holds a TrustDTO, and performExecute passes the command to the
 * nested Executive, which converts the DTO with Converter and hands the result to the trust
 * administration bean's update. Readiness requires only a non-null TrustDTO, and reset clears it.
 * Back-end exceptions are rewrapped as command-layer exceptions, while a SystemException is
 * rethrown unchanged.
 */
package com.rsa.admin;

import com.rsa.admin.data.TrustDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.TrustAdministration;
import com.rsa.ims.components.ComponentUtils;

/**
 * UpdateTrust command
 * 
 * @ims.imscommand.command.desc=UpdateTrustCommand is used to update an existing trust
 * 
 */

public final class UpdateTrustCommand extends TargetableCommand {

    private TrustDTO trustDTO = null;

    private static final long serialVersionUID = 1072686765478554414L;

    public UpdateTrustCommand(){
    	super();
    }


	@Override
    public void execute () throws ConcurrentUpdateException, DataNotFoundException, DuplicateDataException,
            InsufficientPrivilegeException, InvalidArgumentException, CommandException, SystemException {
		super.execute();
    }

	@Override
    public void execute ( CommandTarget commandTarget ) throws ConcurrentUpdateException, DataNotFoundException, DuplicateDataException,
            InsufficientPrivilegeException, InvalidArgumentException, CommandException, SystemException {
		super.execute(commandTarget);
    }

	@Override
    protected void performExecute () throws CommandException {
    	Executive.performExecute(this);
    }
    
    private static final class Executive {

    	protected static final void performExecute( UpdateTrustCommand instance ) throws CommandException {
            TrustAdministration bean = (TrustAdministration)ComponentUtils.getBean("TrustAdministration");

            // Conversion and update share the try, so an UnknownGUIDTypeException from either call
            // is reported as InvalidArgumentException with code INVALID_GUID.
            try {
                bean.update(Converter.convert(instance.getTrust()));
            } catch (SystemException e) {
            	// SystemException is caught ahead of the other clauses and rethrown as is, so it
            	// reaches the caller without being wrapped.
            	throw e;
			} catch (com.rsa.common.InsufficientPrivilegeException e) {
				throw new InsufficientPrivilegeException(e);
			} catch (com.rsa.common.DuplicateDataException e) {
				throw new DuplicateDataException(e);
			} catch (com.rsa.common.InvalidArgumentException e) {
				throw new InvalidArgumentException(e);
			} catch (com.rsa.common.ConcurrentUpdateException e) {
				throw new ConcurrentUpdateException(e);
			} catch (com.rsa.common.DataNotFoundException e) {
				throw new DataNotFoundException(e);
			} catch (GUID.UnknownGUIDTypeException e) {
                throw new com.rsa.command.exception.InvalidArgumentException(e.getMessage(), "INVALID_GUID");
			}

    	}
    }

 	@Override
    protected boolean hasReturnResult() {
    	return false;
    }
    
	@Override
    protected boolean isReadyToCallExecute () {
        // Only the presence of the DTO is checked here; its contents are left to the conversion
        // and the bean.
        return (null != this.trustDTO);
    }

    public void reset () {
        this.trustDTO = null;
    }

    /**
     * TrustDTO for the specified trust
     * 
     * @ims.imscommand.field.desc=The updated TrustDTO object must be present
     * @ims.imscommand.field.required.cli=true
     * 
     */
    public TrustDTO getTrust () {
        return this.trustDTO;
    }

    public void setTrust ( TrustDTO trustDTO ) {
        this.trustDTO = trustDTO;
    }

}
