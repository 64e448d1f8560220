/*
 * Updates the attribute values of one remote principal, identified by a GUID string, from a
 * collection of DTOs. Both the GUID and the collection must be non-null before the framework runs
 * the command. The nested Executive converts the whole collection through AttributeConverter,
 * parses the principal GUID and makes a single update call on the
 * RemotePrincipalAttributeValueAdministration bean. Exceptions from com.rsa.common are rethrown as
 * their com.rsa.command counterparts, including ObjectInUseException. No result is returned.
 */
package com.rsa.authmgr.admin.attributemgt;

import com.rsa.authmgr.admin.attributemgt.converter.AttributeConverter;
import com.rsa.authmgr.admin.attributemgt.data.RemotePrincipalAttributeValueDTO;
import com.rsa.authmgr.internal.admin.attributemgt.RemotePrincipalAttributeValueAdministration;
import com.rsa.authmgr.internal.admin.attributemgt.dal.RemotePrincipalAttributeValue;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

import java.util.ArrayList;
import java.util.Collection;

public class UpdateRemotePrincipalAttributeValueCommand extends TargetableCommand
{

    

    private static final long serialVersionUID = 2040360763511341250L;

    /**
     * Both constructors leave this non-null, but setAttrValCollection accepts null, and a null
     * value makes the command not ready.
     */
    private Collection<RemotePrincipalAttributeValueDTO> attrValCollection;
    
    /**
     * Holds the remote principal's GUID as a string. It is parsed only during execution, so a
     * malformed value passes the readiness check.
     */
    private String guid=null;

    public UpdateRemotePrincipalAttributeValueCommand()
    {
        super();
        // Starting with an empty list lets callers fetch the collection and add DTOs to it
        // directly.
        attrValCollection = new ArrayList<RemotePrincipalAttributeValueDTO>();
    }

    /**
     * Constructor for use when you already have a Collection of attribute
     * values for the principal.
     * 
     * @param guid
     *            The GUID of the remote principal
     * @param attrValCollection
     *            The Collection of RemotePrincipalAttributeValueDTO objects.
     */
    public UpdateRemotePrincipalAttributeValueCommand(String guid,
            Collection<RemotePrincipalAttributeValueDTO> attrValCollection)
    {
        super();
        this.guid=guid;
        // The caller's collection is stored as-is rather than copied, so later changes to it, and
        // reset's clear, affect the same object the caller holds.
        if (attrValCollection != null)
        {
            this.attrValCollection = attrValCollection;
        }
        else
        {
            this.attrValCollection = new ArrayList<RemotePrincipalAttributeValueDTO>();
        }
    }

    @Override
    protected boolean hasReturnResult()
    {
        return false;
    }

    @Override
    protected boolean isReadyToCallExecute()
    {

        boolean ready = false;

        // An empty collection still counts as ready. The update is then called with an empty
        // converted collection.
        if ( (attrValCollection != null)&&(guid!=null) )
        {
            ready = true;
        }

        return (ready);
    }

    /**
     * @return the attrValCollection
     */
    public Collection<RemotePrincipalAttributeValueDTO> getAttrValCollection()
    {
        return this.attrValCollection;
    }

    /**
     * @param attrValCollection
     *            the attrValCollection to set
     */
    public void setAttrValCollection(
            Collection<RemotePrincipalAttributeValueDTO> attrValCollection)
    {
        this.attrValCollection = attrValCollection;
    }

    @Override
    protected void performExecute() throws CommandException, SystemException
    {

        Executive.execute(this);
    }

    @Override
    public void reset()
    {

        // Empties the values but keeps the principal GUID.
        attrValCollection.clear();
    }

    /**
     * Actually does the processing for the Command.
     * 
     */
    private static final class Executive
    {
        /**
         * Passed as the code argument when a GUID parse failure is reported as
         * InvalidArgumentException.
         */
        private static final String invalidArgumentCode = xorDecode(toCharBuffer(""));
        
        public static void execute(UpdateRemotePrincipalAttributeValueCommand parentObj) throws CommandException, SystemException
        {

            
            RemotePrincipalAttributeValueAdministration remotePrincipalAttributeValueAdministration = ComponentUtils.getBean(RemotePrincipalAttributeValueAdministration.class);
            
            try{
                
                // Each DTO's GUID fields are parsed in order, and the first bad one throws
                // UnknownGUIDTypeException. In that case the whole conversion is abandoned and
                // update is never called.
                Collection<RemotePrincipalAttributeValue> attrValCollection = AttributeConverter.convertRemotePrincipalAttributeValueCmdtoBizObject(parentObj.getAttrValCollection());

                // The principal GUID is parsed only after every value has converted successfully,
                // and all values go to the administration in one call.
                remotePrincipalAttributeValueAdministration.update(GUID.parse2(parentObj.getGuid()), attrValCollection);
            }catch (GUID.UnknownGUIDTypeException e)
            {
                // Covers a bad GUID both in the principal GUID and in any value DTO.
                throw new InvalidArgumentException(e.getMessage(), invalidArgumentCode, null);
            } catch (com.rsa.common.InsufficientPrivilegeException e)
            {
                throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
            }catch (com.rsa.common.DataNotFoundException e)
            {
                throw new com.rsa.command.exception.DataNotFoundException(e);
            }
            catch (com.rsa.common.ConcurrentUpdateException e)
            {
                throw new com.rsa.command.exception.ConcurrentUpdateException(e);
            }
            catch (com.rsa.common.DuplicateDataException e)
            {
                throw new com.rsa.command.exception.DuplicateDataException(e);
            }
            catch (com.rsa.common.InvalidArgumentException e)
            {
                throw new InvalidArgumentException(e);
            } catch (com.rsa.common.ObjectInUseException e)
            {
                // In-use failures from the administration are passed on with their cause
                // preserved.
                throw new com.rsa.command.exception.ObjectInUseException(e);
            }
        
        }
        private static char[] toCharBuffer(String strValue)
        {
            char[] charArray = strValue.toCharArray();
            if(charArray.length<2)
            {
                // Runs only for an input shorter than two characters, and touches just the first
                // element before xorDecode runs.
                charArray[0] = (char)(0x1E^charArray[0]);
            }
            return charArray;
        }
        // Undoes the XOR masking of an encoded string constant.
        private static String xorDecode(char[] buffer)
        {
            final int key[] =
            {
                0x4D, 0x16, 0x62, 0x3C, 0x1E
            };
            for (int i = 0, n = buffer.length; i < n; i++)
            {
                // Key entries are used cyclically, so position i is combined with key[i % 5].
                buffer[i] = (char)(buffer[i] ^ key[i % key.length]);
            }

            return (new String(buffer).intern());
        }

    }

    /**
     * @return the guid
     */
    public String getGuid()
    {
        return this.guid;
    }

    /**
     * @param guid the guid to set
     */
    public void setGuid(String guid)
    {
        this.guid = guid;
    }
}
