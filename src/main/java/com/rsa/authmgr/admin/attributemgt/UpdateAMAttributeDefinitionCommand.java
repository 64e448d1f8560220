/*
 * Updates one attribute definition from a DTO. The command framework checks isReadyToCallExecute
 * and then calls performExecute. performExecute passes the command to the nested Executive, which
 * gets the AttributeDefinitionAdministration bean, looks up the definition by its parsed GUID,
 * converts the DTO with AttributeConverter and hands the result to update. Checked exceptions from
 * com.rsa.common are rethrown as the com.rsa.command exceptions of the same name, and a GUID that
 * cannot be parsed becomes an InvalidArgumentException. The command returns no result.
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

public class UpdateAMAttributeDefinitionCommand extends TargetableCommand
{




    private static final long serialVersionUID = -8583679307849957425L;
    
    /**
     * Carries the new field values. It stays null until set through the second constructor or the
     * setter, and reset puts it back to null.
     */
    private AMAttributeDefinitionDTO amAttributeDefinitionDTO = null;

    /**
     * Leaves the DTO null, so the command is not ready until setAmAttributeDefinitionDTO is
     * called.
     */
    public UpdateAMAttributeDefinitionCommand()
    {
        super();
    }
    public UpdateAMAttributeDefinitionCommand(
            AMAttributeDefinitionDTO amAttributeDefinitionDTO)
    {
        super();
        this.amAttributeDefinitionDTO = amAttributeDefinitionDTO;
    }
    @Override
    protected void performExecute() throws CommandException, SystemException
    {
        
        // Executive holds no instance state and reads all input from the command passed to it.
        Executive.execute(this);
    }

    @Override
    protected boolean isReadyToCallExecute()
    {
        boolean      ready = false;

        // Only the GUID and category are checked here, because the update parses the GUID and
        // looks up the category string. Other DTO fields, such as the security domain GUID, are
        // not checked, so problems with them only show up during execution.
        if ( (amAttributeDefinitionDTO != null)
            && (amAttributeDefinitionDTO.getGuid() != null)
            && (amAttributeDefinitionDTO.getCategory() != null) )            
        {
            ready = true;
        }

        return (ready);
    }

    @Override
    protected boolean hasReturnResult()
    {
        return false;
    }

    @Override
    public void reset()
    {
        
        // Clearing the DTO makes isReadyToCallExecute return false until a new DTO is set.
        amAttributeDefinitionDTO = null;
    }
    
    public AMAttributeDefinitionDTO getAmAttributeDefinitionDTO()
    {
        return amAttributeDefinitionDTO;
    }
    public void setAmAttributeDefinitionDTO(
            AMAttributeDefinitionDTO amAttributeDefinitionDTO)
    {
        this.amAttributeDefinitionDTO = amAttributeDefinitionDTO;
    }
    
    /**
     * Static helper that runs the update. Its catch blocks turn library exceptions into the
     * command-level types that execute declares.
     */
    private static final class Executive
    {
        private static final String invalidArgumentCode = xorDecode(toCharBuffer(""));
        public static void execute(UpdateAMAttributeDefinitionCommand parentObject) throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException, ConcurrentUpdateException, DuplicateDataException
        {
           
           AttributeDefinitionAdministration amAttrMgr =
                                   ComponentUtils.getBean(AttributeDefinitionAdministration.class);
           try
           {
               GUID attributeGuid = GUID.parse(parentObject.getAmAttributeDefinitionDTO().getGuid());
               // The returned definition is discarded. The call runs before conversion and update,
               // so any exception it raises stops the update before anything is written.
               amAttrMgr.lookup(attributeGuid);
               // The conversion parses the GUID a second time and resolves the category string
               // through AttributeConverter's shared category administration, which must be set
               // before this runs.
               AttributeDefinition attr = 
                   AttributeConverter.convertCmdToBizObject(parentObject.getAmAttributeDefinitionDTO());
               
               amAttrMgr.update(attr);
           
           } catch (GUID.UnknownGUIDTypeException e)
           {
               // Covers a bad GUID from any parse in the block: the definition GUID here, and the
               // definition, IMS attribute or security domain GUID inside the converter.
               throw new InvalidArgumentException(e.getMessage(),invalidArgumentCode, null);
           } catch (com.rsa.common.InsufficientPrivilegeException e)
           {
               // This catch and those below keep the original exception as the cause by passing it
               // to the command-level constructor.
               throw new InsufficientPrivilegeException(e);
           }
           catch (com.rsa.common.DataNotFoundException e)
           {
               throw new DataNotFoundException(e);
           }
           catch (com.rsa.common.ConcurrentUpdateException e)
           {
               throw new ConcurrentUpdateException(e);
           }
           catch (com.rsa.common.DuplicateDataException e)
           {
               throw new DuplicateDataException(e);
           }
           catch (com.rsa.common.InvalidArgumentException e)
           {
               throw new InvalidArgumentException(e);
           }
           
        }
        private static char[] toCharBuffer(String invalidArgumentCode2)
        {
            char[] toCharArray = invalidArgumentCode2.toCharArray();
            if(toCharArray.length<2)
            {
                toCharArray[0]=(char)(0x28^toCharArray[0]);
            }
            return toCharArray;
        }
        // Undoes the XOR masking of an encoded string constant.
        private static String xorDecode(char[] buffer)
        {
            final int key[] =
            {
                0x70, 0x35, 0x4E, 0x66, 0x28
            };
            for (int i = 0, n = buffer.length; i < n; i++)
            {
                buffer[i] = (char)(buffer[i] ^ key[i % key.length]);
            }

            return (new String(buffer).intern());
        }

    }

}
