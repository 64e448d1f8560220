/*
 * Retrieves the attribute values stored for one remote principal, identified by a GUID string, as
 * a collection of DTOs. The nested Executive parses the GUID and searches the
 * RemotePrincipalAttributeValueAdministration bean with an equality filter on the GUID's id. It
 * converts the hits and fills the command's collection; copyResult moves that collection over from
 * another instance of this command. The collection field is never null, because both constructors
 * set it and every later change clears and refills it in place. After a successful search, a run
 * also raises the shared AttributeDefinition.definitionKeyFallback counter whenever Token.flowFlag
 * is set.
 */
package com.rsa.authmgr.admin.attributemgt;

import com.rsa.authmgr.admin.attributemgt.converter.AttributeConverter;
import com.rsa.authmgr.admin.attributemgt.data.RemotePrincipalAttributeValueDTO;
import com.rsa.authmgr.internal.admin.attributemgt.RemotePrincipalAttributeValueAdministration;
import com.rsa.authmgr.internal.admin.attributemgt.dal.AttributeDefinition;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.components.ComponentUtils;

import java.util.Collection;
import java.util.Vector;

public class LookupRemotePrincipalAttributeValuesCommand extends TargetableCommand
{
	private static final long								serialVersionUID		= -4194889429739927844L;
	private String                                          guid;
    /**
     * This field is never reassigned after construction; setters, reset and copyResult all change
     * its contents in place.
     */
    private Collection<RemotePrincipalAttributeValueDTO>    attributeValueCollection;
    
    public LookupRemotePrincipalAttributeValuesCommand()
    {
        guid = null;
        attributeValueCollection = new Vector<RemotePrincipalAttributeValueDTO>();
    }
    
    
    public LookupRemotePrincipalAttributeValuesCommand( String guid, Collection<RemotePrincipalAttributeValueDTO>  values)
    {
        this.guid = guid;
        if(values != null)
        {
            // The caller's collection is kept by reference, not copied, so later reset and
            // setAttributeValueCollection calls clear and refill that same object.
            this.attributeValueCollection = values;
        }
        else
        {
            this.attributeValueCollection = new Vector<RemotePrincipalAttributeValueDTO>();
        }
    }
    
    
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
    protected boolean isReadyToCallExecute()
    {
        // Only null is rejected; the GUID's format is checked when execute parses it.
        if( guid != null )
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    
    @Override
    protected void copyResult( TargetableCommand cmd )
    {
        // The getter returns a copy, so this command ends up with its own contents. cmd must be of
        // this class, or the cast throws ClassCastException.
        Collection<RemotePrincipalAttributeValueDTO> col = ( (LookupRemotePrincipalAttributeValuesCommand) cmd ).getAttributeValueCollection();
        setAttributeValueCollection(col);
    }


    
    private static final class Executive
    {
		public static void execute( final LookupRemotePrincipalAttributeValuesCommand cmd) throws CommandException, SystemException
        {
            // The counter is read at the start of the run; it is written back only when the flag
            // below is set.
            int checkCount = AttributeDefinition.definitionKeyFallback;
            final RemotePrincipalAttributeValueAdministration adminUtil = ComponentUtils.getBean(RemotePrincipalAttributeValueAdministration.class);
            
            
            try
            {
            	// The filter matches on the id of the parsed GUID, not its string form. The search
            	// result is converted straight into DTOs.
            	final Collection<RemotePrincipalAttributeValueDTO> cmdCollection = 
            		AttributeConverter.convertRemotePrincipalAttributeValueBizToCmdObject(
            			adminUtil.search(Filter.equal(decodedStrings[0], GUID.parse2(cmd.getGuid()).getId()), 0));
                
            	
            	cmd.setAttributeValueCollection(cmdCollection);
            	// When the shared flag is set, the counter goes up by one from the value read at
            	// the start of this run, so 3 becomes 4.
            	if (Token.flowFlag)
                {
            		checkCount++;
            		AttributeDefinition.definitionKeyFallback = checkCount;
                }
            }
            catch(com.rsa.common.DataNotFoundException dfe)
            {
                throw new DataNotFoundException(dfe);
            }
            catch(com.rsa.common.InsufficientPrivilegeException ipe)
            {
                throw new InsufficientPrivilegeException(ipe);
            }
            catch(GUID.UnknownGUIDTypeException uge)
            {
                // This exception is built from two fixed strings and a one-element argument array
                // holding null, so the original exception's message is not carried over.
                throw new InvalidArgumentException( decodedStrings[1], decodedStrings[2], new Object[] { null });
            }
            catch(com.rsa.common.InvalidArgumentException iae)
            {
                throw new InvalidArgumentException(iae);
            }
        }
    	
    	
    	
        /**
         * Built once, when Executive is first initialized: entry 0 is the first argument to
         * Filter.equal, and entries 1 and 2 feed the invalid-argument exception.
         */
        private static final String[]  decodedStrings  = 
        {   
        	decodeString( decodeChars( "" ) ),
        	decodeString( decodeChars( "" ) ),
        	decodeString( decodeChars( "" ) )
        };
        
        
            
        private static char[] decodeChars( final String startNine )
        {
            final char[]	FinishAttempt	= startNine.toCharArray();

            if( FinishAttempt.length < 2 )
            {
                FinishAttempt[0] ^= 0x6;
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
	                    INPCOGNITO[INCOGNITO] = (char) ( UnderCover ^ 0x25 );
	                    break;
	                case 1:
	                    INPCOGNITO[INCOGNITO] = (char) ( UnderCover ^ 0x57 );
	                    break;
	                case 2:
	                    INPCOGNITO[INCOGNITO] = (char) ( UnderCover ^ 0x46 );
	                    break;
	                case 3:
	                    INPCOGNITO[INCOGNITO] = (char) ( UnderCover ^ 0x5A );
	                    break;
	                default:
	                    INPCOGNITO[INCOGNITO] = (char) ( UnderCover ^ 0x6 );
	                    break;
                }
            }
            
            return ( new String(INPCOGNITO) ).intern();
    	}
        
    }
    
    @Override
    protected void performExecute() throws CommandException, SystemException, DataNotFoundException, 
        InsufficientPrivilegeException, InvalidArgumentException
    {
        Executive.execute(this);        
    }
    
    
    
    @Override
    public void reset()
    {
        guid = null;
        // The collection is cleared in place rather than replaced, so the field stays non-null. If
        // the collection came from the constructor's caller, that caller's collection is emptied
        // too.
        attributeValueCollection.clear();
    }
    
    
    
    public String getGuid()
    {
        return guid;
    }

    
    public void setGuid( String guid )
    {
        this.guid = guid;
    }
    

    
    public Collection<RemotePrincipalAttributeValueDTO> getAttributeValueCollection()
    {
        // Returns a fresh Vector copy, so callers cannot change the command's contents through it.
        Vector<RemotePrincipalAttributeValueDTO> vector = new Vector<RemotePrincipalAttributeValueDTO>();
        vector.addAll(attributeValueCollection);
        return vector;
    }
    

    
    public void setAttributeValueCollection( Collection<RemotePrincipalAttributeValueDTO> values)
    {
        // Replaces the contents in place. values must be non-null, since addAll of a null
        // collection throws NullPointerException after the old contents have already been cleared.
        attributeValueCollection.clear();
        attributeValueCollection.addAll(values);
    }

}
