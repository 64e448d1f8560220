/*
 * Adds an authentication-manager principal with its aliases through the AMPrincipalAdministration
 * bean, then optionally clears its bad passcodes. Callers set the principal DTO, by constructor or
 * setAmp, and the alias array. isReadyToCallExecute requires a principal with a GUID,
 * performExecute hands off to the nested Executive, and copyResult pulls the principal and aliases
 * back from the executed clone. Executive converts the command DTO to the data-layer form, merges
 * the aliases into it, and maps each caught service-layer exception to a command-layer one.
 */
package com.rsa.authmgr.admin.principalmgt;

import com.rsa.authmgr.admin.principalmgt.converter.Converter;
import com.rsa.authmgr.admin.principalmgt.data.AMPrincipalAliasDTO;
import com.rsa.authmgr.admin.principalmgt.data.AMPrincipalDTO;
import com.rsa.authmgr.internal.admin.principalmgt.AMPrincipalAdministration;
import com.rsa.authmgr.internal.admin.principalmgt.dal.AMPrincipal;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.components.ComponentUtils;

/**
 * This command adds an RSA Principal object along with its alias(es).
 * returns the RSA Principal object
 * 
 */
public class AddAMPrincipalCommand extends TargetableCommand{
   
	
	private static final long serialVersionUID = 2709033379297201458L;
	/**
	 * Input principal; after execution copyResult overwrites it with the clone's value.
	 */
	private AMPrincipalDTO amp;
	/**
	 * Optional aliases, merged into the converted principal before the add.
	 */
	private AMPrincipalAliasDTO principalAliasDTOs[];
    
	public AddAMPrincipalCommand(){
    }
	
    public AddAMPrincipalCommand(AMPrincipalDTO amp){
        this.amp = amp;
    }
    

    
    /**
     * Override the copyResult method to preserve results of command execution
     */
    @Override
    protected void copyResult(TargetableCommand cloneCommand) {
        // The clone must be an AddAMPrincipalCommand, or this cast throws ClassCastException.
        AddAMPrincipalCommand clone = (AddAMPrincipalCommand)cloneCommand;
        this.amp = clone.getAmp();
        this.principalAliasDTOs = clone.getPrincipalAliasDTOs();
    }

    @Override
    protected boolean isReadyToCallExecute() {
        // Executive reads amp and its GUID directly, so both must be present before execution.
        if (this.amp == null)
            return false;
        if (this.amp.getGuid() == null)
            return false;
        return true;
    }

    /**
     * Calls <code>AMPrincipalAdministration.add()</code>
     * @throws CommandException 
     * @throws SystemException 
     */
    @Override
    protected void performExecute() throws CommandException, SystemException {
    	Executive.execute(this);
    }

    @Override
    public void reset() {
        // Clears both inputs so the instance can be reused for another add.
        this.amp = null;
        this.principalAliasDTOs = null;
    }

    public AMPrincipalDTO getAmp() {
        return amp;
    }

    public void setAmp(AMPrincipalDTO amp) {
        this.amp = amp;
    }
    
    public void setPrincipalAliasDTOs(AMPrincipalAliasDTO[] principalAliasDTOs) {
    	this.principalAliasDTOs = principalAliasDTOs;
    }
    
    public AMPrincipalAliasDTO[] getPrincipalAliasDTOs() {
        return principalAliasDTOs;
    }
    
    private static final class Executive {

        public static void execute(AddAMPrincipalCommand command) throws CommandException, SystemException {
            // Bean name is taken from entry 3 of the names table.
            AMPrincipalAdministration admin = (AMPrincipalAdministration) ComponentUtils.getBean(names[3]);
            try {
                AMPrincipal amPrincipal = Converter.convertCmdDTO2DalDTO(command.getAmp(), null);
                GUID guid = (amPrincipal.getId());
                // Checks the id of the converted data-layer object, separate from the DTO GUID
                // check in isReadyToCallExecute.
                if (guid == null)
                	throw new InvalidArgumentException(names[2], names[0]);
                admin.add(Converter.convertCmdAliasesToNewDalPrincipalDTO(command.getPrincipalAliasDTOs(), amPrincipal));
                // Runs only after add returns; each of the three exceptions caught here from
                // clearBadPasscodes becomes a SystemException carrying names[1].
                if (command.amp.isClearBadPasscodes()) {
                	try {
                		admin.clearBadPasscodes(command.amp);
                	}
                	catch (UnexpectedDataStoreException e1) {
                		throw new SystemException(names[1]);
                	} catch (ObjectInUseException e1) {
                		throw new SystemException(names[1]);
                	} catch (ConcurrentUpdateException e1) {
                		throw new SystemException(names[1]);
                	}
                }
            } catch (DuplicateDataException e) {
                // Service-layer exceptions are rethrown as command-layer types of the same simple
                // name, wrapping the original.
                throw new com.rsa.command.exception.DuplicateDataException(e);
            } catch (InsufficientPrivilegeException e) {
                throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
            } catch (com.rsa.common.InvalidArgumentException e) {
                throw new InvalidArgumentException(e);
            } catch (GUID.UnknownGUIDTypeException e) {
                // An unknown GUID type becomes an argument error carrying its message and
                // names[0].
                throw new InvalidArgumentException(e.getMessage(), names[0], null);
            } catch (DataNotFoundException e) {
                throw new com.rsa.command.exception.DataNotFoundException(e);
            }
        }
        
        /**
         * Built once when Executive is initialized; entries serve as error arguments (0, 1, 2) and
         * the bean name (3).
         */
        private static final String[] names = 
        			{decodeString(toMaskedChars("")), 
        			 decodeString(toMaskedChars("")), 
        			 decodeString(toMaskedChars("")), 
        			 decodeString(toMaskedChars(""))};
        
        /**
         * Input of two or more chars passes through unchanged; a single char is first XORed with
         * 60.
         */
        private static char[] toMaskedChars(String str) {
    		char[] chars = str.toCharArray();
    		if (chars.length < 2) {
    			chars[0] ^= 60;
    		}
    		return chars;
    	}
    	
    	/**
    	 * Rewrites the given array in place, XORing each char with one of five masks chosen by i %
    	 * 5; for example index 7 falls in case 2. Every remainder has a case, so the initial 60 is
    	 * always replaced. The result is interned.
    	 */
    	private static String decodeString(char chars[]) {
    		for (int i=0, len=chars.length; i<len; i++) {
    			int mask = 60;
    			switch(i%5) {
    			case 0:
    				mask = 50;
    				break;
    			case 1:
    				mask = 98;
    				break;
    			case 2:
    				mask = 29;
    				break;
    			case 3:
    				mask = 99;
    				break;
    			case 4:
    				mask = 60;
    				break;
    			}
    			chars[i] ^= mask;
    		}
    		return new String(chars).intern();
        }
      }
}
