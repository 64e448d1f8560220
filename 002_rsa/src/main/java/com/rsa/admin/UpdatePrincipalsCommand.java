/*
 * Carries an array of principal GUID strings and one ModificationDTO, and applies that single
 * modification to every listed principal in one batch call. isReadyToCallExecute gates the run:
 * both fields must be set, and no value of a non-password modification may contain any of the
 * characters <, >, &, % or backtick. performExecute hands the command to the nested Executive,
 * which parses every GUID string before building the Modification, so one bad GUID stops the batch
 * before the bean is called. Back-end exceptions from the batch update are rethrown as their
 * command-layer counterparts.
 */
package com.rsa.admin;

import com.rsa.admin.data.ModificationDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.common.validation.CompositeValidator;
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.components.ComponentUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*  This command is used to perform an update on one or more principals
*
* @see com.rsa.ims.admin.PrincipalAdministration#batchUpdate(com.rsa.common.GUID[], com.rsa.ims.admin.Modification)
*/

public class UpdatePrincipalsCommand extends TargetableCommand {

	private static final long serialVersionUID = 1099391680208820977L;
	private ModificationDTO principalModification;
	private String[] guids;
	/**
	 * Compiled pattern shared by all instances; it is built on first use in hasInvalidCharacters
	 * and then reused.
	 */
	private static Pattern regexExp = null;

	public UpdatePrincipalsCommand(){
		super();
	}

	public UpdatePrincipalsCommand( String[] guids, ModificationDTO principalModification ) {
		super();
		this.guids = guids;
		this.principalModification = principalModification;
	}

	public void setGuids( String[] guids ) {
		this.guids = guids;
	}


	/**
	 * The GUIDs of the principals to update
	 * 
	 * @ims.imscommand.field.desc=A list of principal GUIDs are required to perform a batch update
	 * @ims.imscommand.field.required.cli=true
	 * 
	 */
	@NullValidator
	public String[] getGuids() {
		return guids;
	}


	public void setPrincipalModification( ModificationDTO principalModification ) {
		this.principalModification = principalModification;
	}



	/**
	 * details of which field should be updated in the principal.
	 * 
	 * @ims.imscommand.field.desc=A property modification used to change a specific value in the Principal or uID record(s)
	 * @ims.imscommand.field.required.cli=true
	 * 
	 */
	@CompositeValidator( excludeFields = { "" } )
	@NullValidator
	public ModificationDTO getPrincipalModification() {
		return principalModification;

	}

	/**
	 * 
	 * @return true if guids and principalModification aren't null and the values contain no invalid characters
	 */
	@Override
	public boolean isReadyToCallExecute() {
		// Order matters here: hasInvalidCharacters dereferences principalModification, so the null
		// checks must short-circuit before it is reached.
		return (  null != guids && null != principalModification && ! hasInvalidCharacters() );
	}

	@Override
	public void execute() throws CommandException, SystemException {
		super.execute();
	}

	@Override
	public void execute( CommandTarget commandTarget ) throws CommandException, SystemException {
    	super.execute(commandTarget);
	}

	/**
	 * After reset both fields are null, so isReadyToCallExecute returns false until they are set
	 * again.
	 */
	public void reset() {
		this.guids = null;
		this.principalModification = null;
	}

	@Override
    protected boolean hasReturnResult() {
    	return false;
    }
    
	@Override
	protected void performExecute() throws CommandException, SystemException {
    	Executive.execute(this);
    }
    
    
    private static final class Executive {

        public static void execute( UpdatePrincipalsCommand dto ) throws CommandException, SystemException {
            PrincipalAdministration bean =
                    (PrincipalAdministration)ComponentUtils.getBean("PrincipalAdministration");
            String[] guids = dto.getGuids();
            // The parsed array has the same length as the input, so an empty guids array reaches
            // batchUpdate as an empty batch.
            GUID[] parsedGuids = new GUID[guids.length];
            try {
                for( int i=0; i < parsedGuids.length; i++ ) {
                    parsedGuids[i] = GUID.parse( guids[i] );
                }
            } catch( GUID.UnknownGUIDTypeException e ) {
                throw new com.rsa.command.exception.InvalidArgumentException(
                        "Invalid GUID.", "INVALID_GUID" );
            }

            ModificationDTO modDTO = dto.getPrincipalModification();

            // Operation, attribute name and values are copied field by field from the DTO into the
            // back-end Modification type.
            Modification modification = new Modification( modDTO.getOperation(), modDTO.getName(), modDTO.getValues() );
            // update the users
            try
            {
            	bean.batchUpdate( parsedGuids, modification );
            }
            catch( com.rsa.common.InsufficientPrivilegeException e)
            {
            	throw new InsufficientPrivilegeException(e);
            }
            catch(com.rsa.common.DataNotFoundException e)
            {
            	throw new DataNotFoundException(e);
            }
            catch(com.rsa.common.InvalidArgumentException e)
            {
            	throw new com.rsa.command.exception.InvalidArgumentException(e);
            }
        }

    }     


	private boolean hasInvalidCharacters( ) {
		if( regexExp == null ) {
			// The pattern matches a whole string made only of characters other than <, >, &, % and
			// backtick; for example "" and "Smith" match, while "a<b" does not.
			String includeWhiteListTestString = "^[^<>&%`]*$";		   
			regexExp = Pattern.compile( includeWhiteListTestString );											
		}

		/** password values are not checked */ 
		if ("PASSWORD".equals(principalModification.getName()) ||
				principalModification.getValues() == null ) { 
			// A modification with a null values array is treated as having no invalid characters,
			// so it passes this check.
			return false;
		}
		for(int j=0;j<principalModification.getValues().length ; j++)
		{
			// Each value is checked through toString; a null element is skipped.
			if (principalModification.getValues()[j] == null) {
				continue;
			}
			// The first value that fails the match ends the loop with true; for example a value
			// "50%" fails because % is excluded, and execution is blocked.
			Matcher m = regexExp.matcher( principalModification.getValues()[j].toString() );
			if (!m.matches()) {
				return true;
			}
		}
		
		return false;
	}
}
