/*
 * Adds one token policy from a caller-filled TokenPolicyDTO and returns the GUID that the
 * administration service assigns. isReadyToCallExecute accepts the command only when the DTO, its
 * realm GUID and its name are set. performExecute hands the command to the nested Executive, which
 * fetches the TokenPolicyAdministration bean named by table entry 0, converts the DTO to a
 * TokenPolicy, adds it and writes the new GUID back into the command. Checked service exceptions
 * are rethrown as their com.rsa.command.exception counterparts.
 */
package com.rsa.authmgr.admin.tokenpolicy;

import com.rsa.authmgr.admin.tokenpolicy.converter.Converter;
import com.rsa.authmgr.admin.tokenpolicy.data.TokenPolicyDTO;
import com.rsa.authmgr.internal.admin.policymgt.TokenPolicyAdministration;
import com.rsa.authmgr.internal.admin.policymgt.dal.TokenPolicy;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.authn.policy.InvalidRuntimePolicyException;
import com.rsa.ims.components.ComponentUtils;

/**
 * This class implements the internal logic behind adding a Token Policy
 */
public final class AddTokenPolicyCommand extends TargetableCommand {
    static final long serialVersionUID = -873161372057996460L;

    /**
     * Input policy to add; its name is also attached to the error raised for an invalid runtime
     * policy.
     */
    private TokenPolicyDTO tokenPolicyDTO = null;

    /**
     * Output GUID, written by Executive.execute and by copyResult; it is null until a run succeeds
     * and again after reset.
     */
    private String guid;

    public AddTokenPolicyCommand() {
    }

    public AddTokenPolicyCommand(TokenPolicyDTO tokenPolicy) {
        setTokenPolicyDTO(tokenPolicy);
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getGuid() {
        return guid;
    }

    public void setTokenPolicyDTO(TokenPolicyDTO policy) {
        this.tokenPolicyDTO = policy;
    }

    public TokenPolicyDTO getTokenPolicyDTO() {
        return tokenPolicyDTO;
    }

    /**
     * Both execute overloads only delegate to TargetableCommand.
     */
    public void execute() throws CommandException, SystemException {
        super.execute();
    }

    public void execute(CommandTarget target) throws CommandException, SystemException {
        super.execute(target);
    }

    /**
     * Clears the input and the result, so isReadyToCallExecute returns false until a new DTO is
     * set.
     */
    public void reset() {
        tokenPolicyDTO = null;
        guid = null;
    }

    /**
     * A DTO with a null realm GUID or a null name is rejected here; no other field is checked, and
     * an empty name passes.
     */
    protected boolean isReadyToCallExecute() {
        if ((tokenPolicyDTO == null) || (tokenPolicyDTO.getRealmGuid() == null)
                || (tokenPolicyDTO.getName() == null))
            return false;

        return true;
    }

    /**
     * Copies only the GUID, which is the one output; the cast throws ClassCastException for any
     * other command type.
     */
    protected void copyResult(TargetableCommand command) {
        AddTokenPolicyCommand other = (AddTokenPolicyCommand) command;
        this.guid = other.getGuid();
    }

    protected void performExecute() throws CommandException, SystemException {
        Executive.execute(this);
    }

    private static final class Executive {
        private static final String[] encodedStrings = {
                "",
                ""        
        };

        // decode the obfuscated string table
        static {
            // Each entry goes through xorToChars and then decodeString and is written back to its
            // slot before execute reads entries 0 and 1.
            for(int ci=0; ci<encodedStrings.length; ci++)
                encodedStrings[ci] = decodeString(xorToChars(encodedStrings[ci]));
        }
        
        private static char[] xorToChars(final String s) {
            final char [] chars = s.toCharArray();
            final int first = 0;
            final int k = 118;
            // Only arrays shorter than two chars have their first char XORed with k; longer arrays
            // come back unchanged.
            if(chars.length < (first + 2))
                chars[first] ^= k;
            return chars;
        }
        
        private static String decodeString(char[] encodedChars) {
            final int prime = 5;
            final int[] encodeKeys = { 0x0c, 0x3c, 0x29, 0x60, 0x76 };
            char[] charOut = encodedChars;
            // Char i is XORed with encodeKeys[i % 5], so the keys cycle (index 7 uses
            // encodeKeys[2]); the array is changed in place.
            for (int i = 0, num = charOut.length; i < num; ++i)
                charOut[i] ^= encodeKeys[i % prime];
      
                return new String(charOut).intern();      
        }

        public static void execute(AddTokenPolicyCommand command) throws CommandException,
        SystemException {
            try {
                final TokenPolicyAdministration admin =
                        (TokenPolicyAdministration) ComponentUtils.getBean(encodedStrings[0]);
                final TokenPolicy tokenPolicy =
                        Converter.convertCmdToBizObject(command.getTokenPolicyDTO());
                // add returns the stored policy, and its typed GUID becomes the result, so guid
                // stays unset if any earlier step throws.
                command.setGuid(admin.add(tokenPolicy).getTypedGuid());
            } catch (InvalidArgumentException e) {
                throw new com.rsa.command.exception.InvalidArgumentException(e);
            } catch (DataNotFoundException e) {
                throw new com.rsa.command.exception.DataNotFoundException(e);
            } catch (InsufficientPrivilegeException e) {
                throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
            } catch (DuplicateDataException e) {
                throw new com.rsa.command.exception.DuplicateDataException(e);
            } catch (ConcurrentUpdateException e) {
                throw new com.rsa.command.exception.ConcurrentUpdateException(e);
            } catch (GUID.UnknownGUIDTypeException e) {
                // An unknown GUID type becomes an InvalidArgumentException keyed by table entry 1.
                throw new com.rsa.command.exception.InvalidArgumentException(e.getMessage(),
                        encodedStrings[1]);
            } catch (InvalidRuntimePolicyException e) {
                // Keeps the service's own message key and passes the policy name as the message
                // argument.
                throw new com.rsa.command.exception.InvalidArgumentException(e.getMessage(),
                        e.getMessageKey(), command.getTokenPolicyDTO().getName());
            }
        }        
    }
}
