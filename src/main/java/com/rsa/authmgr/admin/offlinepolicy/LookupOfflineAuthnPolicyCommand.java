/*
 * Looks up one offline authentication policy by GUID string and exposes it as a DTO.
 * performExecute hands the command to Executive, which parses the guid and fetches the policy with
 * the administration bean's lookupProxy. When a policy comes back, Executive stores a converted
 * DTO on the command. The guid field is hidden from XML serialization and is read and written
 * through the offlineAuthnPolicyGuid accessors or the deprecated getGuid. copyResult takes only
 * the DTO from another instance, and reset clears both fields.
 */
package com.rsa.authmgr.admin.offlinepolicy;

import com.rsa.authmgr.admin.offlinepolicy.converter.Converter;
import com.rsa.authmgr.admin.offlinepolicy.data.OfflineAuthnPolicyDTO;
import com.rsa.authmgr.internal.admin.policymgt.OfflineAuthnPolicyAdministration;
import com.rsa.authmgr.internal.admin.policymgt.dal.OfflineAuthnPolicy;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.webservice.encoding.XMLSerializerHiddenProperties;

@XMLSerializerHiddenProperties(hiddenProperties={"guid"})
public final class LookupOfflineAuthnPolicyCommand extends TargetableCommand
{
    private static final long serialVersionUID = 4506536505508562431L;

    protected String guid;
    protected OfflineAuthnPolicyDTO offlineAuthnPolicyDTO;

    private static final class Executive
    {
        /**
         * Built once, when Executive is first initialized, through the helpers below. Element 1
         * names the administration bean; element 0 is the second argument of the unknown-GUID-type
         * error.
         */
        private static final String []beanNames =
        { keyedCharsToString(stringToKeyedChars("")),
          keyedCharsToString(stringToKeyedChars("")) };


        public static void execute(LookupOfflineAuthnPolicyCommand cmd) throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException
        {
            OfflineAuthnPolicyAdministration offlineAuthnPolicyMgr = (OfflineAuthnPolicyAdministration) ComponentUtils.getBean(beanNames[1]);
            
            OfflineAuthnPolicy offlineAuthnPolicy;
            try
            {
                // GUID.parse throws UnknownGUIDTypeException for a string it cannot type, and that
                // exception is mapped below.
                offlineAuthnPolicy = offlineAuthnPolicyMgr.lookupProxy(GUID.parse(cmd.getGuid()));
                
                // A null lookup result is not an error: the DTO stays as it was, which is null on
                // a new or reset command.
                if(offlineAuthnPolicy != null){               
                    cmd.offlineAuthnPolicyDTO = Converter.convertBizToCmdObject(offlineAuthnPolicy);                
                }
            }
            catch (com.rsa.common.InsufficientPrivilegeException e)
            {
                throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
            }
            catch (com.rsa.common.DataNotFoundException e)
            {
                throw new com.rsa.command.exception.DataNotFoundException(e);
            } 
            catch (GUID.UnknownGUIDTypeException e)
            {
                // Unknown GUID types become InvalidArgumentException with the message,
                // beanNames[0] and a null third argument.
                throw new com.rsa.command.exception.InvalidArgumentException(e.getMessage(), beanNames[0], null);
            }
            catch (com.rsa.common.InvalidArgumentException e)
            {
                // Keeps the original message key; the third argument is null because no policy
                // name is known here.
                throw new com.rsa.command.exception.InvalidArgumentException(e.getMessage(), e.getMessageKey(), null);
            }

        }            
        
        // First step of decoding the stored strings: single characters get an extra XOR
        private static char[] stringToKeyedChars(String str)
        {
            char[] chars = str.toCharArray();
            if (chars.length < 2)
            {
                // XORs a lone char with '#' before the five-char key step; an array of two or more
                // chars skips this.
                chars[0] = (char)(chars[0] ^ '#');
            }

            return chars;
        }

        // Second step of decoding: XOR with a repeating five-character key
        private static String keyedCharsToString(char[] chars)
        {
            char[] keyedChars = chars;
            for (int i = 0, l = keyedChars.length; i < l; i++)
            {
                // Key index is i mod 5, so index 5 reuses key char 0; the array passed in is
                // overwritten in place and the result interned.
                keyedChars[i] = (char)(keyedChars[i] ^ "Jw3V#".charAt(i % 5));
            }
            return (new String(keyedChars)).intern();
        }
    }
    
    public LookupOfflineAuthnPolicyCommand()
    {
        
    }
    
    public LookupOfflineAuthnPolicyCommand(String offlineAuthnPolicyGuid)
    {
        this.guid = offlineAuthnPolicyGuid;
    }

    @Override
    protected byte getCmdCategory()
    {
        return 66;
    }
    
    @Override
    protected void performExecute() throws InsufficientPrivilegeException,
            DataNotFoundException, InvalidArgumentException
    {
        Executive.execute(this);
    }

    @Override
    protected boolean isReadyToCallExecute()
    {
        boolean readyToCallExecute = false;
        
        // Only null is rejected here; a malformed guid passes this check and fails later in
        // GUID.parse.
        if(guid != null)
        {
            readyToCallExecute = true;
        }
        
        return readyToCallExecute;
    }

    @Override
    protected void copyResult(TargetableCommand cmd)
    {
        // Any other command type throws ClassCastException here.
        LookupOfflineAuthnPolicyCommand lookupCmd = (LookupOfflineAuthnPolicyCommand)cmd;        
        // Only the DTO is copied; this command keeps its own guid.
        this.offlineAuthnPolicyDTO = lookupCmd.getOfflineAuthnPolicyDTO();                
    }
    
    @Override
    public void reset()
    {
        this.guid = null;        
        this.offlineAuthnPolicyDTO = null;
    }

    public OfflineAuthnPolicyDTO getOfflineAuthnPolicyDTO()
    {
        return offlineAuthnPolicyDTO;
    }

    public void setOfflineAuthnPolicyDTO(OfflineAuthnPolicyDTO offlineAuthnPolicyDTO)
    {
        this.offlineAuthnPolicyDTO = offlineAuthnPolicyDTO;
    }

    public void setOfflineAuthnPolicyGuid(String offlineAuthnPolicyGuid)
    {
        this.guid = offlineAuthnPolicyGuid;
    }

    public String getOfflineAuthnPolicyGuid()
    {
        return this.guid;
    }

    @Deprecated
    public String getGuid()
    {
        // Returns the same field as getOfflineAuthnPolicyGuid.
        return this.guid;
    }

}
