package com.rsa.command;

import com.rsa.common.SystemException;

/**
 * Command to contact a trusted authentication realm to perform some operation.
 */
public class ContactTrustedRealmCommand extends TargetableCommand {

	private static final long serialVersionUID = 6439785439579054244L;

	boolean realmContacted = false;
	
    @Override
    protected byte getCmdCategory() {
        // A fixed category; a composite containing this command reports at most this value as its
        // category.
        return 66;
    }
    
    @Override
    public void execute() throws CommandException, SystemException {
        super.execute();
    }
    
    @Override
    public void execute( CommandTarget target ) throws CommandException, SystemException {
        super.execute( target );
    }

    /**
     * Execute the cross-realm contact.  This method should be implemented so that
     * it initiates the contact then sets the 
     * {@link #setRealmContacted(boolean)} property once the contact is made.
     * 
     * @see com.rsa.command.TargetableCommand#performExecute()
     */
    @Override
    protected void performExecute() throws CommandException, SystemException {
        // The base behaviour only marks the realm as contacted; subclasses are expected to make
        // the contact first.
        realmContacted = true;
    }

    public void reset() {
        realmContacted = false;
    }

    @Override
    protected boolean isReadyToCallExecute() {
        return true;
    }

    @Override
    protected boolean hasReturnResult() {
        // The result is copied back, so realmContacted set on the server is visible to the
        // caller.
        return true;
    }

    // PROPERTIES
    
    /**
     * Return a value indicating whether or not the command was able to contact 
     * the realm.
     * 
     * @return  True if contact was made and false if there was an error.
     */
    public boolean isRealmContacted() {
        return realmContacted;
    }

    public void setRealmContacted( boolean realmContacted ) {
        this.realmContacted = realmContacted;
    }
}
