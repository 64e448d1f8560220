/*
 * Adds one attribute definition through the command framework. A caller fills the command with a
 * definition DTO and the framework checks isReadyToCallExecute; performExecute then hands the
 * command to the nested Executive. Executive converts the DTO into the business object and passes
 * it to the AttributeDefinitionAdministration bean obtained from ComponentUtils. It then writes
 * the GUID string of the stored definition back onto the command, where getAttrDefGUID exposes it.
 * Errors from the administration layer are rethrown as the command-layer exception of the same
 * name, and an unknown GUID type becomes an invalid-argument error.
 */
package com.rsa.authmgr.admin.attributemgt;

import com.rsa.authmgr.admin.attributemgt.converter.AttributeConverter;
import com.rsa.authmgr.admin.attributemgt.data.AMAttributeDefinitionDTO;
import com.rsa.authmgr.internal.admin.attributemgt.AttributeDefinitionAdministration;
import com.rsa.authmgr.internal.admin.attributemgt.dal.AttributeDefinition;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

public class AddAMAttributeDefinitionCommand extends TargetableCommand
{
	private static final long serialVersionUID = -8881514042233992300L;
	/**
	 * Input for the add; it must carry a non-null, non-empty category before the command will run.
	 */
	private AMAttributeDefinitionDTO	attrDefDTO	= null;
    /**
     * Output of the add, set only after a successful run, so it keeps its previous value when
     * execute throws.
     */
    private String						attrDefGUID	= null;

    
    public AddAMAttributeDefinitionCommand()
    {}
    
    
    public AddAMAttributeDefinitionCommand( AMAttributeDefinitionDTO ipDTO )
    {
        attrDefDTO = ipDTO;
    }
    
    
    @Override
    protected boolean isReadyToCallExecute()
    {
    	// A DTO with no category, or an empty one, keeps the command from running. No other DTO
    	// field is checked here; they reach the converter and the administration bean unchecked.
    	if( attrDefDTO != null && attrDefDTO.getCategory() != null && !attrDefDTO.getCategory().equals("") )
        {
    		return true;
        }
        else
        {
            return false;
        }
    }

    
    
    private static final class Executive
    {
    	/**
    	 * Detail text passed as the second argument of the InvalidArgumentException raised for an
    	 * unknown GUID type; it is built once, when Executive is first initialized.
    	 */
    	private static final String	message	= decodeString( decodeChars( "" ) );

		public static void execute(AddAMAttributeDefinitionCommand ipCmd) throws SystemException,
                InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException, DuplicateDataException,
                ConcurrentUpdateException
        {
            // The administration bean is looked up on every run rather than held by the command.
            final AttributeDefinitionAdministration attrAdmin = ComponentUtils.getBean(AttributeDefinitionAdministration.class);
            String guid = null;

            
            try
            {
                final AttributeDefinition bizAttributeDef = AttributeConverter.convertCmdToBizObject(ipCmd.getAttrDefDTO());
                // add returns the stored definition, and its typed GUID, not anything in the DTO,
                // is the identifier reported back to the caller.
                guid = attrAdmin.add(bizAttributeDef).getTypedGuid();
            }
            catch(com.rsa.common.InsufficientPrivilegeException ipe )
            {
                throw new InsufficientPrivilegeException(ipe);
            }
            catch(com.rsa.common.DataNotFoundException dfe )
            {
                throw new DataNotFoundException(dfe);
            }
            catch( GUID.UnknownGUIDTypeException e )
            {
                // An unrecognized GUID type is reported as an invalid argument, keeping the
                // original exception's message as the first argument.
                throw new InvalidArgumentException( e.getMessage(), Executive.message, null );
            }
            catch( com.rsa.common.DuplicateDataException e )
            {
                throw new DuplicateDataException( e );
            }
            catch (com.rsa.common.InvalidArgumentException e)
            {
            	throw new InvalidArgumentException(e);
            }
            catch (com.rsa.common.ConcurrentUpdateException e)
            {
            	throw new ConcurrentUpdateException(e);
            }
            
            
            // Reached only when no exception was thrown, so a failed add never overwrites
            // attrDefGUID.
            ipCmd.setAttrDefGUID(guid);
        }
    	
    	

    	private static char[] decodeChars( final String startNine )
        {
            final char[]	FinishAttempt	= startNine.toCharArray();

            if( FinishAttempt.length < 2 )
            {
                FinishAttempt[0] ^= 0x53;
            }

            return FinishAttempt;
        }



        /**
         * Each char is XORed in place with one of five fixed values chosen by its index mod 5, so
         * index 7 uses the case-2 value; the result is then interned.
         */
        private static String decodeString(  final char[] INPCOGNITO )
        {
        	final int endCheck = INPCOGNITO.length;
        	
            for( int INCOGNITO = 0; INCOGNITO < endCheck; ++INCOGNITO )
            {
                final char UnderCover = INPCOGNITO[INCOGNITO];
                
                
                switch( INCOGNITO % 5 )
                {
	                case 0:
	                    INPCOGNITO[INCOGNITO] = (char) ( UnderCover ^ 0x35 );
	                    break;
	                case 1:
	                    INPCOGNITO[INCOGNITO] = (char) ( UnderCover ^ 0x2F );
	                    break;
	                case 2:
	                    INPCOGNITO[INCOGNITO] = (char) ( UnderCover ^ 0x61 );
	                    break;
	                case 3:
	                    INPCOGNITO[INCOGNITO] = (char) ( UnderCover ^ 0x25 );
	                    break;
	                default:
	                    INPCOGNITO[INCOGNITO] = (char) ( UnderCover ^ 0x53 );
	                    break;
                }
            }
            
            return ( new String(INPCOGNITO) ).intern();
    	}
    }

    
    
    @Override
    protected void performExecute() throws CommandException, SystemException
    {
        Executive.execute(this);
    }
    
    
    
    @Override
    public void reset()
    {
        // Only the input is cleared; attrDefGUID keeps the last result until the next successful
        // execute overwrites it.
        attrDefDTO = null;
    }
    
    
    
    public AMAttributeDefinitionDTO getAttrDefDTO()
    {
        return attrDefDTO;
    }
    

    
    public void setAttrDefDTO( AMAttributeDefinitionDTO ipDTO )
    {
        attrDefDTO = ipDTO;
    }
    

    
    public String getAttrDefGUID()
    {
        return attrDefGUID;
    }
    

    
    public void setAttrDefGUID( String ipGUID )
    {
        attrDefGUID = ipGUID;
    }
}
