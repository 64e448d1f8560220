/*
 * Adds an offline authentication policy from a DTO set on the command and records the GUID of the
 * stored policy. performExecute hands the whole command to Executive. Executive converts the DTO
 * to a business object, adds it through the administration bean and writes the returned typed GUID
 * into guid. copyResult takes that guid from another instance, and reset clears both fields.
 * Errors from the com.rsa.common package are rethrown as their com.rsa.command.exception
 * counterparts.
 */
package com.rsa.authmgr.admin.offlinepolicy;

import com.rsa.authmgr.admin.offlinepolicy.converter.Converter;
import com.rsa.authmgr.admin.offlinepolicy.data.OfflineAuthnPolicyDTO;
import com.rsa.authmgr.internal.admin.policymgt.OfflineAuthnPolicyAdministration;
import com.rsa.authmgr.internal.admin.policymgt.dal.OfflineAuthnPolicy;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.ims.authn.policy.InvalidRuntimePolicyException;
import com.rsa.ims.components.ComponentUtils;

public final class AddOfflineAuthnPolicyCommand extends TargetableCommand
{
    private static final long serialVersionUID = 185455677402281065L;
    
    private OfflineAuthnPolicyDTO offlineAuthnPolicyDTO;
    
    protected String guid;

    private static final class Executive
    {
        /**
         * Both names are built once, when Executive is first initialized, by running the two
         * helpers below. Element 1 is the bean name for the administration component; element 0 is
         * passed as the second argument when a GUID type is unknown.
         */
        private static final String []beanNames =
        { keyedCharsToString(stringToKeyedChars("")), 
          keyedCharsToString(stringToKeyedChars("")) };

        public static void execute(AddOfflineAuthnPolicyCommand cmd) throws DuplicateDataException, InvalidArgumentException, InsufficientPrivilegeException, DataNotFoundException, ConcurrentUpdateException
        {
            // The bean is fetched on every execute and cast directly, so a bean of another type
            // fails with ClassCastException.
            OfflineAuthnPolicyAdministration offlineAuthnPolicyMgr = (OfflineAuthnPolicyAdministration) ComponentUtils.getBean(beanNames[1]);
            
            // Declared outside the try so the InvalidRuntimePolicyException handler can read the
            // policy name.
            OfflineAuthnPolicy offlineAuthnPolicyInstance = null;
            try
            {
                offlineAuthnPolicyInstance = Converter.convertCmdToBizObject(cmd.getOfflineAuthnPolicyDTO());
                GUID addedOfflineAuthnPolicy = offlineAuthnPolicyMgr.add(offlineAuthnPolicyInstance);
                // Only the typed GUID string is kept; callers read it through getGuid or receive
                // it through copyResult.
                cmd.guid = addedOfflineAuthnPolicy.getTypedGuid();
            }
            catch (com.rsa.common.InvalidArgumentException e)
            {
                throw new InvalidArgumentException(e);
            }
            catch (com.rsa.common.DataNotFoundException e)
            {
                throw new DataNotFoundException(e);
            }
            catch (com.rsa.common.InsufficientPrivilegeException e)
            {
                throw new InsufficientPrivilegeException(e);
            }
            catch (com.rsa.common.DuplicateDataException e)
            {
                throw new DuplicateDataException(e);
            }
            catch (com.rsa.common.ConcurrentUpdateException e)
            {
                throw new ConcurrentUpdateException(e);
            }
            catch (GUID.UnknownGUIDTypeException e)
            {
                // An unknown GUID type becomes InvalidArgumentException carrying the original
                // message and beanNames[0].
                throw new InvalidArgumentException(e.getMessage(), beanNames[0]);
            }
            catch (InvalidRuntimePolicyException e)
            {
                // Keeps the runtime policy error's message key and adds the name of the policy
                // being added.
                throw new InvalidArgumentException(e.getMessage(), e.getMessageKey(), offlineAuthnPolicyInstance.getName());
            }
        }        
        
        // First step of decoding the stored strings: single characters get an extra XOR
        private static char[] stringToKeyedChars(String str) 
        {
            char[] chars = str.toCharArray();
            if (chars.length < 2) {
                chars[0] = (char)(chars[0] ^ '>');
            }

            return chars;
        }

        // Second step of decoding: XOR with a repeating five-character key
        private static String keyedCharsToString(char[] chars) 
        {
            char[] keyedChars = chars;
            // Each char is XORed with the key char at index i mod 5, so index 5 reuses key char 0.
            // The array passed in is changed in place, and the resulting string is interned.
            for (int i = 0, l = keyedChars.length; i < l; i++) {
                keyedChars[i] = (char)(keyedChars[i] ^ "_\u001a&R>".charAt(i % 5));
            }
            return (new String(keyedChars)).intern();
        }

    }
    
    public AddOfflineAuthnPolicyCommand()
    {
        
    }
    
    public AddOfflineAuthnPolicyCommand(OfflineAuthnPolicyDTO offlineAuthnPolicyDTO)
    {
        setOfflineAuthnPolicyDTO(offlineAuthnPolicyDTO);
    }

    @Override
    protected void performExecute() throws DuplicateDataException,
            InvalidArgumentException, InsufficientPrivilegeException,
            DataNotFoundException, ConcurrentUpdateException
    {
        Executive.execute(this);
    }

    @Override
    protected boolean isReadyToCallExecute()
    {
        // Only the DTO, its realm GUID and its name are checked; a DTO missing other fields still
        // counts as ready.
        boolean readyToCallExecute = false;
        
        if(offlineAuthnPolicyDTO != null && 
           offlineAuthnPolicyDTO.getRealmGuid() != null &&
           offlineAuthnPolicyDTO.getName() != null)
        {
            readyToCallExecute = true;
        }
        
        return readyToCallExecute;     
    }

    @Override
    protected void copyResult(TargetableCommand cmd)
    {
        // The cast throws ClassCastException for any other command type. Only guid is copied, so
        // this command keeps its own DTO.
        AddOfflineAuthnPolicyCommand addOfflineAuthnPolicyCmd = (AddOfflineAuthnPolicyCommand)cmd;
        
        this.guid = addOfflineAuthnPolicyCmd.getGuid();
        
    }
    
    public void setOfflineAuthnPolicyDTO(OfflineAuthnPolicyDTO offlineAuthnPolicyDTO)
    {
        this.offlineAuthnPolicyDTO = offlineAuthnPolicyDTO;
    }
    
    public OfflineAuthnPolicyDTO getOfflineAuthnPolicyDTO()
    {
        return this.offlineAuthnPolicyDTO;
    }

    @Override
    public void reset()
    {
        // Clearing guid as well stops a reused command from reporting the GUID of an earlier add.
        this.offlineAuthnPolicyDTO = null;
        this.guid = null;
    }

    public String getGuid()
    {
        return guid;
    }

    public void setGuid(String guid)
    {
        this.guid = guid;
    }
}
