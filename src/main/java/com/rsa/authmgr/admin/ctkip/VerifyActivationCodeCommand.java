/*
 * A serializable command that takes one activation code as input and returns a validity flag as
 * output. isReadyToCallExecute reports ready once a code is set. performExecute hands this same
 * instance to the nested Executive. Executive looks up a CTKIPAdministration bean, asks it whether
 * the code is valid and, in one mode, whether it is a duplicate, then stores the answer with
 * setValid. copyResult moves only that flag from an executed instance into this one.
 */
package com.rsa.authmgr.admin.ctkip;

import com.rsa.authmgr.internal.admin.ctkip.CTKIPAdministration;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.TokenType;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

public class VerifyActivationCodeCommand extends TargetableCommand
{
    private static final long serialVersionUID = -200361631727567019L;

    // Input
    private String activationCode;

    // Output
    private boolean isValid;

    // Constructors

    /**
     * Empty constructor.
     */
    public VerifyActivationCodeCommand()
    {
        super();
        // Leaves no code set, so isReadyToCallExecute reports false until setActivationCode is
        // called.
        activationCode = null; // reset
    }

    /**
     * @param activationCode the activation code to verify
     */
    public VerifyActivationCodeCommand(String activationCode)
    {
        // Goes through the setter, so an override of setActivationCode also applies during
        // construction.
        setActivationCode(activationCode);
    }

    // -- Getters and setters --

    public void setActivationCode(String activationCode)
    {
        this.activationCode = activationCode;
    }

    /**
     * @return The activation code
     * @amsName Activation Code
     */
    public String getActivationCode()
    {
        return activationCode;
    }

    public void setValid(boolean isValid)
    {
        this.isValid = isValid;
    }

    /**
     * False until performExecute or copyResult sets it; copyResult reads the outcome of the other
     * instance through this getter.
     */
    public boolean getValid()
    {
        return isValid;
    }


    // Overridden methods

    @Override
    public void execute() throws CommandException, SystemException
    {
        super.execute();
    }

    @Override
    public void execute(final CommandTarget target) throws CommandException, SystemException
    {
        super.execute(target);
    }

    @Override
    public void reset()
    {
        // Clears only the input; isValid keeps the last result until the next run or copyResult.
        activationCode = null;
    }

    @Override
    protected boolean isReadyToCallExecute()
    {
        // Only null blocks execution; an empty string still counts as ready.
        return activationCode != null;
    }

    @Override
    protected void copyResult(final TargetableCommand executedCommand)
    {
        // Copies just the output flag; the cast throws ClassCastException if the executed command
        // is of another class.
        this.isValid = ((VerifyActivationCodeCommand) executedCommand).getValid();
    }

    @Override
    protected void performExecute() throws CommandException, SystemException
    {
        Executive.execute(this);
    }

    /**
     * Performs the verification for the command.
     */
    private static final class Executive
    {
        /**
         * Computed once, when Executive is first loaded, and used as the bean name for every
         * CTKIPAdministration lookup.
         */
        private static final String BEAN_NAME = decode(stringToChars(""));

        public static void execute(
            final VerifyActivationCodeCommand command)
        {
            // Read once, so both flag checks below see the same value even if the static field
            // changes meanwhile.
            final int flag = TokenType.controlFlag;

            final CTKIPAdministration ctAdmin =
                (CTKIPAdministration)
                    ComponentUtils.getBean(BEAN_NAME);

            // User has entered a activation code
            boolean result = ctAdmin.isValidAuthcode(
                command.getActivationCode());

            // With flag 0, an invalid code ends the run with false, and a valid one replaces
            // result with the duplicate check. With any other flag, only the validity check
            // counts.
            if (flag == 0)
            {
                if (!result)
                {
                    command.setValid(false);
                    return;
                }

                result = ctAdmin.isDuplicateAuthcode(command.getActivationCode());
            }

            // Example with flag 0: a valid code whose duplicate check returns false becomes true;
            // a valid duplicate becomes false.
            if (flag == 0)
            {
                // A valid code is accepted only when it is not a duplicate
                result = !result;
            }

            command.setValid(result);
        }

        private static char[] stringToChars(final String string)
        {
            final char[] result = string.toCharArray();

            if (result.length < 2)
            {
                result[0] ^= 116;
            }

            return result;
        }

        /**
         * XORs each char in place, cycling the key by index mod 5 through 3, 11, 87, 41 and 116.
         * It changes the caller's array, since result is the same array, and returns an interned
         * String.
         */
        private static String decode(final char[] chars)
        {
            final char[] result = chars;

            for (int i = 0, length = result.length; i < length; i++)
            {
                switch (i % 5)
                {
                    case 0:
                       result[i] = (char) ((int) result[i] ^ (116 - 113));
                       break;
                    case 1:
                       result[i] = (char) ((int) result[i] ^ (116 - 105));
                       break;
                    case 2:
                       result[i] = (char) ((int) result[i] ^ (116 - 29));
                       break;
                    case 3:
                       result[i] = (char) ((int) result[i] ^ (116 - 75));
                       break;
                    default:
                       result[i] = (char) ((int) result[i] ^ (116 - 0));
                       break;
                }
            }

            return new String(result).intern();
        }
    }
}
