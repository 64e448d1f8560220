/*
 * Updates a stored token policy. The command holds a TokenPolicyDTO, and performExecute converts
 * it with Converter into a business object and passes it to a TokenPolicyAdministration component
 * fetched by name through ComponentUtils. Exceptions from the common layer and runtime policy
 * checks are turned into the matching command-layer exceptions. isReadyToCallExecute reports true
 * only while a non-null DTO is held, and reset clears it so the command can be reused.
 */
package com.rsa.authmgr.admin.tokenpolicy;

import com.rsa.authmgr.admin.tokenpolicy.converter.Converter;
import com.rsa.authmgr.admin.tokenpolicy.data.TokenPolicyDTO;
import com.rsa.authmgr.internal.admin.policymgt.TokenPolicyAdministration;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.authn.policy.InvalidRuntimePolicyException;
import com.rsa.ims.components.ComponentUtils;

public final class UpdateTokenPolicyCommand extends TargetableCommand
{
    /**
     * The policy to write; null until set through the constructor or setter, and null again after
     * reset.
     */
    private TokenPolicyDTO tokenPolicyDTO;

    // Holds the masked lookup keys; they are decoded when this class is first used.
    private static final class Keys
    {
        /**
         * Entry 0 names the administration component fetched in performExecute; entry 1 is the
         * message key used when a GUID type is not recognised.
         */
        private static final String[] lookupKeys = {
            unmask(toMaskedChars("")),
            unmask(toMaskedChars("")) };

        private static char[] toMaskedChars(String s)
        {
            char[] chars = s.toCharArray();
            if (chars.length < 2)
            {
                chars[0] ^= 0x58;
            }
            return chars;
        }

        // XORs each character with a repeating five-value key.
        private static String unmask(char[] chars)
        {
            for (int i = 0; i < chars.length; i++)
            {
                int key;
                switch (i % 5)
                {
                    case 0:
                        key = 27;
                        break;
                    case 1:
                        key = 79;
                        break;
                    case 2:
                        key = 32;
                        break;
                    case 3:
                        key = 106;
                        break;
                    default:
                        key = 88;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            // Interned, so equal keys share one String instance.
            return new String(chars).intern();
        }
    }

    /**
     * Leaves the command not ready; setTokenPolicyDTO must be called before it can execute.
     */
    public UpdateTokenPolicyCommand()
    {
        tokenPolicyDTO = null;
    }

    public UpdateTokenPolicyCommand(TokenPolicyDTO tokenPolicyDTO)
    {
        setTokenPolicyDTO(tokenPolicyDTO);
    }

    /**
     * Only checks that a DTO is present; its fields are not validated here.
     */
    protected boolean isReadyToCallExecute()
    {
        return tokenPolicyDTO != null;
    }

    /**
     * An update produces no value, so no result is kept.
     */
    protected boolean hasReturnResult()
    {
        return false;
    }

    protected void performExecute() throws CommandException, SystemException
    {
        try
        {
            // The component is looked up on every execution rather than stored in a field.
            TokenPolicyAdministration admin = (TokenPolicyAdministration)ComponentUtils
                .getBean(Keys.lookupKeys[0]);
            // Conversion runs inside the try, so failures from both conversion and update go
            // through the mappings below.
            admin.update(Converter.convertCmdToBizObject(getTokenPolicyDTO()));
        }
        catch (GUID.UnknownGUIDTypeException ex)
        {
            // An unrecognised GUID type becomes an argument error with the second lookup key and
            // one null message argument.
            throw new InvalidArgumentException(ex.getMessage(), Keys.lookupKeys[1], new Object[] { null });
        }
        catch (com.rsa.common.InsufficientPrivilegeException ex)
        {
            // This catch and the four after it wrap each common-layer exception in the
            // command-layer exception of the same name, built from the original.
            throw new InsufficientPrivilegeException(ex);
        }
        catch (com.rsa.common.DataNotFoundException ex)
        {
            throw new DataNotFoundException(ex);
        }
        catch (com.rsa.common.ConcurrentUpdateException ex)
        {
            throw new ConcurrentUpdateException(ex);
        }
        catch (com.rsa.common.DuplicateDataException ex)
        {
            throw new DuplicateDataException(ex);
        }
        catch (com.rsa.common.InvalidArgumentException ex)
        {
            throw new InvalidArgumentException(ex);
        }
        catch (InvalidRuntimePolicyException ex)
        {
            // A runtime policy rejection keeps its message and message key and adds the policy
            // name as the argument, so the error names the policy that failed.
            throw new com.rsa.command.exception.InvalidArgumentException(
                ex.getMessage(),
                ex.getMessageKey(),
                getTokenPolicyDTO().getName());
        }
    }

    /**
     * Puts the command back in the same state the no-argument constructor leaves it in.
     */
    public void reset()
    {
        tokenPolicyDTO = null;
    }

    public void setTokenPolicyDTO(TokenPolicyDTO tokenPolicyDTO)
    {
        this.tokenPolicyDTO = tokenPolicyDTO;
    }

    public TokenPolicyDTO getTokenPolicyDTO()
    {
        return tokenPolicyDTO;
    }

    /**
     * Overridden only to declare the specific exceptions callers may catch; the work is done by
     * the superclass.
     */
    public void execute()
        throws
        CommandException,
        SystemException,
        InsufficientPrivilegeException,
        ConcurrentUpdateException,
        DataNotFoundException,
        InvalidArgumentException,
        DuplicateDataException
    {
        super.execute();
    }

    /**
     * Same as execute(), but runs against the given target.
     */
    public void execute(CommandTarget target)
        throws
        CommandException,
        SystemException,
        InsufficientPrivilegeException,
        ConcurrentUpdateException,
        DataNotFoundException,
        InvalidArgumentException,
        DuplicateDataException
    {
        super.execute(target);
    }

    /**
     * Fixed, so the serialized form does not rely on the default identifier computed from the
     * class.
     */
    static final long serialVersionUID = -8295903876366420926L;
}
