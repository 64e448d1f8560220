/*
 * Looks up one token policy by its GUID string and returns it as a TokenPolicyDTO.
 * isReadyToCallExecute needs only a non-null GUID. performExecute hands the command to Executive,
 * which fetches the TokenPolicyAdministration bean named by table entry 0, parses the GUID, calls
 * lookupProxy and converts any policy it finds. copyResult carries the DTO over from another
 * instance, and reset clears both fields.
 */
package com.rsa.authmgr.admin.tokenpolicy;

import com.rsa.authmgr.admin.tokenpolicy.converter.Converter;
import com.rsa.authmgr.admin.tokenpolicy.data.TokenPolicyDTO;
import com.rsa.authmgr.internal.admin.policymgt.TokenPolicyAdministration;
import com.rsa.authmgr.internal.admin.policymgt.dal.TokenPolicy;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.ims.components.ComponentUtils;

public final class LookupTokenPolicyCommand extends TargetableCommand {
    static final long serialVersionUID = 1364358726545237529L;

    @Override
    protected byte getCmdCategory() {
        // Fixed command category, the same value that SearchTokenPoliciesCommand returns.
        return 66;
    }

    @Override
    protected byte getTxOption() {
        return 0;
    }

    @Override
    protected void performExecute() throws InsufficientPrivilegeException,
            DataNotFoundException, InvalidArgumentException {
        Executive.execute(this);
    }

    @Override
    protected boolean isReadyToCallExecute() {
        // Only presence is checked; a GUID that GUID.parse rejects with UnknownGUIDTypeException
        // fails later as an InvalidArgumentException.
        if (guid != null)
            return true;
        return false;
    }

    @Override
    protected void copyResult(TargetableCommand command) {
        LookupTokenPolicyCommand other = (LookupTokenPolicyCommand) command;
        // Copies only the output DTO reference; the cast throws ClassCastException for any other
        // command type.
        this.tokenPolicyDTO = other.getTokenPolicyDTO();
    }

    @Override
    public void reset() {
        guid = null;
        tokenPolicyDTO = null;
    }

    /**
     * Input GUID string, set by the constructor or by setTokenPolicyGuid.
     */
    private String guid;

    /**
     * Output, which is null on a fresh or reset command and stays unchanged when lookupProxy
     * returns null.
     */
    private TokenPolicyDTO tokenPolicyDTO = null;

    public LookupTokenPolicyCommand() {
    }

    public LookupTokenPolicyCommand(String guid) {
        this.guid = guid;
    }

    public TokenPolicyDTO getTokenPolicyDTO() {
        return this.tokenPolicyDTO;
    }

    public void setTokenPolicyDTO(TokenPolicyDTO tokenPolicyDTO) {
        this.tokenPolicyDTO = tokenPolicyDTO;
    }

    public void setTokenPolicyGuid(String guid) {
        this.guid = guid;
    }

    public String getTokenPolicyGuid() {
        return this.guid;
    }

    private static final class Executive {
        private static final String[] encodedStrings = {
                "",
                ""
        };

        // decode the obfuscated string table
        static {
            for (int ci = 0; ci < encodedStrings.length; ci++)
                encodedStrings[ci] = decodeString(xorToChars(encodedStrings[ci]));
        }

        private static char[] xorToChars(final String s) {
            final char [] chars = s.toCharArray();
            final int first = 0;
            final int k = 66;
            // Only arrays shorter than two chars get their first char XORed with 66; other arrays
            // are returned as they are.
            if(chars.length < (first + 2))
                chars[first] ^= k;
            return chars;
        }
        
        public static void execute(LookupTokenPolicyCommand command)
                throws InsufficientPrivilegeException, DataNotFoundException,
                InvalidArgumentException {
            final TokenPolicyAdministration admin = ((TokenPolicyAdministration) ComponentUtils
                    .getBean(encodedStrings[0]));
            TokenPolicy policy = null;
            try {
                policy = admin.lookupProxy(GUID.parse(command.guid));
                // A null lookup returns without error, so a missing policy shows up as a null
                // getTokenPolicyDTO rather than as an exception.
                if (policy == null) {
                    return;
                }

                command.tokenPolicyDTO = Converter.convertBizToCmdObject(policy);
            } catch (com.rsa.common.InsufficientPrivilegeException e) {
                throw new InsufficientPrivilegeException(e);
            } catch (com.rsa.common.DataNotFoundException e) {
                throw new DataNotFoundException(e);
            } catch (GUID.UnknownGUIDTypeException e) {
                // An unknown GUID type becomes an InvalidArgumentException keyed by table entry 1,
                // with no message argument.
                throw new InvalidArgumentException(e.getMessage(), encodedStrings[1], null);
            } catch (com.rsa.common.InvalidArgumentException e) {
                // Invalid arguments from the service keep their own message key.
                throw new InvalidArgumentException(e.getMessage(), e.getMessageKey(), null);
            }

        }

        private static String decodeString(char[] encodedChars) {
            final int prime = 5;
            final int[] encodeKeys =  {  0x78, 0x70, 0x24, 0x74, 0x42};
            char[] charOut = encodedChars;
            // Char i is XORed with encodeKeys[i % 5], so the five keys repeat along the array; the
            // array is modified in place and the result is interned.
            for (int i = 0, num = charOut.length; i < num; ++i)
                charOut[i] ^= encodeKeys[i % prime];

            return new String(charOut).intern();
        }
    }
}
