/*
 * Fetches a single attribute definition by its GUID string and returns it as a DTO. The caller
 * sets the GUID, and isReadyToCallExecute requires it to be non-null. The nested Executive parses
 * the GUID, asks the AttributeDefinitionAdministration bean for the matching definition, converts
 * it and stores the result with setDTO. Privilege, not-found and unknown-GUID-type errors are
 * rethrown as command-layer exceptions.
 */
package com.rsa.authmgr.admin.attributemgt;

import com.rsa.authmgr.admin.attributemgt.converter.AttributeConverter;
import com.rsa.authmgr.admin.attributemgt.data.AMAttributeDefinitionDTO;
import com.rsa.authmgr.internal.admin.attributemgt.AttributeDefinitionAdministration;
import com.rsa.authmgr.internal.admin.attributemgt.dal.AttributeDefinition;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

public class LookupAMAttributeDefinitionCommand extends TargetableCommand
{
	private static final long serialVersionUID = 7131496238458466507L;
	/**
	 * Input: the definition's GUID in string form, parsed only during execute.
	 */
	private String					guid	= null;
    /**
     * Output, filled by setDTO after a successful lookup.
     */
    private AMAttributeDefinitionDTO	dto		= null;
    
    
    public LookupAMAttributeDefinitionCommand()
    {}
    
    
    public LookupAMAttributeDefinitionCommand( String ipGUID )
    {
        guid = ipGUID;
    }
    
    
    private static final class Executive
    {
    	/**
    	 * Detail text used as the second argument of the InvalidArgumentException for an unknown
    	 * GUID type.
    	 */
    	private static final String	message	= decodeString( decodeChars( "" ) );

		public static void execute( final LookupAMAttributeDefinitionCommand ipCmd ) throws InsufficientPrivilegeException,
                DataNotFoundException, InvalidArgumentException
        {
        	final AttributeDefinitionAdministration attrAdmin = ComponentUtils.getBean(AttributeDefinitionAdministration.class);
            // A local result, separate from the field of the same name; the field is written only
            // through setDTO once the conversion succeeds.
            AMAttributeDefinitionDTO dto = null;

            
            try
            {
                // The string is parsed into a GUID before the lookup, so a bad GUID type fails
                // before the administration bean is called.
                final AttributeDefinition theAttributeDef = attrAdmin.lookup(GUID.parse2(ipCmd.getGuid()));
                
                
                dto = AttributeConverter.convertBizToCmdObject(theAttributeDef);
            }
            catch( com.rsa.common.InsufficientPrivilegeException ipe )
            {
                throw new InsufficientPrivilegeException(ipe);
            }
            catch( com.rsa.common.DataNotFoundException dfe )
            {
                throw new DataNotFoundException(dfe);
            }
            catch( GUID.UnknownGUIDTypeException e )
            {
                // An unknown GUID type becomes an invalid-argument error carrying the original
                // message plus the fixed detail text.
                throw new InvalidArgumentException( e.getMessage(), Executive.message , null);
            }
            
            
            // Skipped when any mapped exception is thrown, so the previous DTO stays in place.
            ipCmd.setDTO(dto);
        }

		
		
		private static char[] decodeChars( final String startNine )
        {
            final char[]	FinishAttempt	= startNine.toCharArray();

            if( FinishAttempt.length < 2 )
            {
                FinishAttempt[0] ^= 0xA;
            }

            return FinishAttempt;
        }



        /**
         * Each char is XORed in place with one of five fixed values chosen by index mod 5, and the
         * result is then interned.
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
	                    INPCOGNITO[INCOGNITO] = (char) ( UnderCover ^ 0x5 );
	                    break;
	                case 1:
	                    INPCOGNITO[INCOGNITO] = (char) ( UnderCover ^ 0x1E );
	                    break;
	                case 2:
	                    INPCOGNITO[INCOGNITO] = (char) ( UnderCover ^ 0x46 );
	                    break;
	                case 3:
	                    INPCOGNITO[INCOGNITO] = (char) ( UnderCover ^ 0x68 );
	                    break;
	                default:
	                    INPCOGNITO[INCOGNITO] = (char) ( UnderCover ^ 0xA );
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
        // Only the GUID is cleared; the DTO from the previous run stays readable through getDTO.
        guid = null;
    }
    
    
    
    public String getGuid()
    {
        return guid;
    }    

    
    public void setGuid( String ipGUID )
    {
        guid = ipGUID;
    }
    

    
    public AMAttributeDefinitionDTO getDTO()
    {
        return dto;
    }    

    
    public void setDTO( AMAttributeDefinitionDTO ipDTO )
    {
        dto = ipDTO;
    }
    
    
    @Override
    protected boolean isReadyToCallExecute()
    {
        // Only null is rejected here; the string's format is checked only when execute parses it.
        if( guid != null )
        {
            return true;
        }
        else
        {
            return false;
        }
    }
}
