package com.rsa.authn;

import com.rsa.authn.data.PasswordDictionaryDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.authn.PasswordDictionaryAdministration;
import com.rsa.ims.components.ComponentUtils;

import java.util.Collection;
import java.util.Iterator;

/**
 * This command returns the current password dictionary information.
 *  
 */
public class GetPasswordDictionariesCommand extends TargetableCommand {
    //-------------------------------------------------------------------
    /**
     * Generated serialization ID.
     */
    static final long serialVersionUID = 5688674022371386654L;
    
    //-------------------------------------------------------------------
    /**
     * The passwordDictionary objects.
     */
    private PasswordDictionaryDTO[] passwordDictionaries;
    
    //-------------------------------------------------------------------
    /**
     * Get category of command class.
     * @return category index.
     */
    protected byte getCmdCategory() {
        // Category 66 and transaction option 0 are the same values the realm policy lookup
        // commands return.
        return 66;
    }
    
    //-------------------------------------------------------------------
    /**
     * Get transaction option of command class.
     * @return transaction option.
     */
    protected byte getTxOption() {
        return 0;
    }
    
    //-------------------------------------------------------------------
    /**
     * See super class for more information.
     */
    public void execute() throws InsufficientPrivilegeException, CommandException, SystemException {
        super.execute();
    }

    //-------------------------------------------------------------------
    /**
     * See super class for more information.
     */
    public void execute(final CommandTarget target) throws InsufficientPrivilegeException, CommandException,
        SystemException {
        super.execute(target);
    }
    
    //-------------------------------------------------------------------
    /**
     * See super class for more information.
     */
    protected void performExecute() throws InsufficientPrivilegeException {
        final PasswordDictionaryAdministration passwordDictionaryAdministration = (PasswordDictionaryAdministration) 
        	ComponentUtils.getBean("PasswordDictionaryAdministration");
        
        Collection collection = null;
        try {
        	// Only the privilege failure is caught here; any other failure from search()
        	// propagates unchanged.
        	collection = passwordDictionaryAdministration.search();
        } catch (final com.rsa.common.InsufficientPrivilegeException e) {
            throw new InsufficientPrivilegeException(e);
        }
        // The conversion happens outside the try block, so a fault during conversion is not mapped
        // to a command exception.
        passwordDictionaries = convertToCommandDTOs(collection);
    }
    
    //-------------------------------------------------------------------
    /**
     * Convert a IMS passwordDictionary DTO object to an command passwordDictionary DTO object. 
     * @param collection the collection of IMS passwordDictionary DTO.
     * @return an array of command passwordDictionary.
     */
    private PasswordDictionaryDTO[] convertToCommandDTOs(final Collection collection) {
    	PasswordDictionaryDTO[] dtos = new PasswordDictionaryDTO[collection.size()];
    	int index = 0;
    	final Iterator iterator = collection.iterator();
    	while (iterator.hasNext()) {
    		final PasswordDictionaryDTO dto = new PasswordDictionaryDTO();
    		final com.rsa.ims.authn.data.PasswordDictionaryDTO imsDto =
    			(com.rsa.ims.authn.data.PasswordDictionaryDTO) iterator.next(); 
    		// The GUID is sent as its typed string form, for example the form GUID.parse accepts
    		// elsewhere in this package.
    		dto.setGuid(imsDto.getGuid().getTypedGuid());
    		dto.setName(imsDto.getName());
    		// The IMS field is called notes and maps to the command DTO's note.
    		dto.setNote(imsDto.getNotes());
    		dtos[index++] = dto;
    	}
    	return dtos;
    }
    
    //-------------------------------------------------------------------
    /**
     * See super class for more information.
     */
    protected boolean isReadyToCallExecute() {
        return true;
    }
    
    //-------------------------------------------------------------------
    /**
     * See super class for more information.
     */
    protected void copyResult(final TargetableCommand command) {
        // Copies the result from the executed instance back to this caller-side one; the array is
        // shared, not cloned.
        passwordDictionaries = ((GetPasswordDictionariesCommand)command).passwordDictionaries;
    }

    //-------------------------------------------------------------------
    /**
     * See super class for more information.
     */
    protected boolean hasReturnResult() {
        // Returning true is what makes the base class call copyResult.
        return true;
    }

    //-------------------------------------------------------------------
    /**
     * See super class for more information.
     */
    public void reset() {
        this.passwordDictionaries = null;
    }
    
    //-------------------------------------------------------------------
    /**
     * getter of passwordDictionaries property.
     * @return an array of passwordDictionary objects
     */
    public PasswordDictionaryDTO[] getPasswordDictionaries() {
        return passwordDictionaries;
    }
    
    //-------------------------------------------------------------------
    /**
     * setter of passwordDictionaries property.
     * @param passwordDictionaries an array of passwordDictionary objects.
     */
    public void setPasswordDictionaries(final PasswordDictionaryDTO[] passwordDictionaries) {
        this.passwordDictionaries = passwordDictionaries;
    }
}
