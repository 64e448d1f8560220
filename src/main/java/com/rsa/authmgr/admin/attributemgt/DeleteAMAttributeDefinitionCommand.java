/*
 * Deletes attribute definitions named by an array of GUID strings. The caller sets the array, and
 * the framework runs the command once isReadyToCallExecute accepts it. The nested Executive then
 * parses each string and asks the AttributeDefinitionAdministration bean to delete it, in array
 * order. Administration-layer exceptions are rethrown as their command-layer counterparts, and the
 * command reports nothing beyond success or the exception.
 */
package com.rsa.authmgr.admin.attributemgt;

import com.rsa.authmgr.internal.admin.attributemgt.AttributeDefinitionAdministration;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

public class DeleteAMAttributeDefinitionCommand extends TargetableCommand
{
	private static final long serialVersionUID = 3274285864818865858L;
	/**
	 * Input for the delete; it must be non-null with at least one entry for the command to run.
	 */
	private String[] guids = null;

    @Override
    protected void performExecute() throws CommandException, SystemException
    {
        // All work, including the bean lookup, happens in the nested Executive.
        Executive.execute(this);
    }

    
    
    @Override
    public void reset()
    {
        // Clearing to null makes isReadyToCallExecute reject the command until new GUIDs are set.
        guids = null;
    }
    
    
    @Override
    protected boolean isReadyToCallExecute()
    {
    	// Only the array itself is checked; null or malformed entries inside it are found during
    	// execute.
    	if(guids != null && guids.length > 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    

    public String[] getGuids()
    {
        return guids;
    }
    

    
    /**
     * The array is stored as given, not copied, so changes the caller makes to it before execute
     * are seen by the loop.
     */
    public void setGuids( String[] GUIDCollection )
    {
        guids = GUIDCollection;
    }
    

    
    private static final class Executive
    {
    	/**
    	 * Detail text used as the second argument of the InvalidArgumentException for an unknown
    	 * GUID type.
    	 */
    	private static final String	message	= decodeString( decodeChars( "" ) );

		public static void execute(DeleteAMAttributeDefinitionCommand ipCmd) throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException,
        	ObjectInUseException, ConcurrentUpdateException, DuplicateDataException
        {
        	final AttributeDefinitionAdministration attrAdmin = ComponentUtils.getBean(AttributeDefinitionAdministration.class);

        	try
            {
                // The loop stops at the first failure. With {a, b, c} where b fails, delete has
                // already been called for a, the exception propagates, and c is never attempted;
                // this loop does not itself undo a. A GUID listed twice gets two delete calls.
                for(String lsLoopGuid : ipCmd.getGuids())
                {
                	attrAdmin.delete(GUID.parse2(lsLoopGuid));
                }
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
                throw new InvalidArgumentException( e.getMessage(), Executive.message, null );
            }
            catch (com.rsa.common.InvalidArgumentException e)
            {
            	throw new InvalidArgumentException(e);
            }
            catch (com.rsa.common.ObjectInUseException e)
            {
            	throw new ObjectInUseException(e);
            }
            catch (com.rsa.common.ConcurrentUpdateException e)
            {
            	throw new ConcurrentUpdateException(e);
            }
            catch (com.rsa.common.DuplicateDataException e)
            {
            	throw new DuplicateDataException(e);
            }
        	
        }
    	
    	

    	private static char[] decodeChars( final String startNine )
        {
            final char[]	FinishAttempt	= startNine.toCharArray();

            if( FinishAttempt.length < 2 )
            {
                FinishAttempt[0] ^= 0x48;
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
	                    INPCOGNITO[INCOGNITO] = (char) ( UnderCover ^ 0x33 );
	                    break;
	                case 1:
	                    INPCOGNITO[INCOGNITO] = (char) ( UnderCover ^ 0x1D );
	                    break;
	                case 2:
	                    INPCOGNITO[INCOGNITO] = (char) ( UnderCover ^ 0x34 );
	                    break;
	                case 3:
	                    INPCOGNITO[INCOGNITO] = (char) ( UnderCover ^ 0x1A );
	                    break;
	                default:
	                    INPCOGNITO[INCOGNITO] = (char) ( UnderCover ^ 0x48 );
	                    break;
                }
            }
            
            return ( new String(INPCOGNITO) ).intern();
    	}
    }

}
