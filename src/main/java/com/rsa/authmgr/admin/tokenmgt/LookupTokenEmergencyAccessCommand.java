/*
 * Fetches the emergency-access settings of one token, named by a GUID string, and holds them for
 * the caller. performExecute gets the TokenAdministration bean, validates and parses the GUID
 * through CmdValidatorUtil, asks for the emergency access info, and maps each service-layer
 * failure to its command-layer counterpart. Before returning, it sets the temporary fixed
 * tokencode on the result to null. copyResult takes over only the result object, and reset clears
 * both the GUID and the result.
 */
package com.rsa.authmgr.admin.tokenmgt;

import com.rsa.authmgr.admin.tokenmgt.data.TokenEmergencyAccessDTO;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenAdministration;
import com.rsa.authmgr.internal.common.util.CmdValidatorUtil;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.InvalidConfigurationException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

/**
 * The command to retrieve the emergency access.
 *
 */
public final class LookupTokenEmergencyAccessCommand extends TargetableCommand {


    static final long serialVersionUID = -1L;

    /**
     * Token GUID as a string; it must be non-null before execution, but its format is checked only
     * when performExecute parses it.
     */
    private String guid;

    /**
     * Result of the lookup; null until performExecute succeeds, and null again after reset.
     */
    private TokenEmergencyAccessDTO tokenEmergencyAccess;

    /*
     * Holds the encoded string constants; they are decoded when the class is
     * first used.
     */
    private static final class Strings {
        private static final String[] VALUES = {decode(toChars("")), decode(toChars(""))};

        private static char[] toChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length < 2) {
                chars[0] ^= 0x19;
            }
            return chars;
        }

        /**
         * Each char is XORed in place with a key picked by its index modulo 5, and the decoded
         * string is interned.
         */
        private static String decode(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 10;
                        break;
                    case 1:
                        key = 55;
                        break;
                    case 2:
                        key = 78;
                        break;
                    case 3:
                        key = 31;
                        break;
                    default:
                        key = 25;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    }

    @Override
    protected byte getCmdCategory() {
        return 66;
    }
    @Override
    protected byte getTxOption() {
        return 0;
    }

    @Override
    protected void performExecute() throws CommandException, SystemException, InsufficientPrivilegeException,
            DataNotFoundException, InvalidArgumentException, InvalidConfigurationException {

        TokenAdministration tokenAdministrator = (TokenAdministration) ComponentUtils.getBean(Strings.VALUES[0]);
        // Parsing happens before the try, so any exception CmdValidatorUtil raises for a malformed
        // GUID reaches the caller directly, without going through the mapping below.
        GUID tokenGuid = CmdValidatorUtil.guidParse(getGuid(), Strings.VALUES[1]);
        // Each common-package exception is wrapped in the command-package exception of the same
        // simple name, with the original passed to its constructor.
        try {
            tokenEmergencyAccess = tokenAdministrator.lookupTokenEmergencyAccessInfo(tokenGuid);
        } catch (com.rsa.common.DataNotFoundException e) {
            throw new DataNotFoundException(e);
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            throw new InsufficientPrivilegeException(e);
        } catch (com.rsa.common.InvalidConfigurationException e) {
            throw new InvalidConfigurationException(e);
        } catch (com.rsa.common.InvalidArgumentException e) {
            throw new InvalidArgumentException(e);
        }
        // Reached only when the lookup returned without throwing, so the tokencode is blanked on
        // the success path alone.
        tokenEmergencyAccess.setTemporaryFixedTokencode(null);
    }

    @Override
    protected boolean isReadyToCallExecute() {
        // Only the GUID is required before execution; nothing else has to be set.
        return getGuid() != null;
    }

    @Override
    protected void copyResult(TargetableCommand fromExecutedCommand) {
        LookupTokenEmergencyAccessCommand cmdObject = (LookupTokenEmergencyAccessCommand) fromExecutedCommand;
        // Copies the reference, so this command and the executed one share the same DTO instance.
        tokenEmergencyAccess = cmdObject.tokenEmergencyAccess;
    }

    @Override
    public void reset() {
        // Clears both input and output, unlike copyResult, which touches only the output.
        guid = null;
        tokenEmergencyAccess = null;

    }

    /**
     * @return the tokenEmergencyAccess
     */
    public TokenEmergencyAccessDTO getTokenEmergencyAccess() {
        return tokenEmergencyAccess;
    }

    /**
     * @param tokenEmergencyAccess
     *            the tokenEmergencyAccess to set
     */
    public void setTokenEmergencyAccess(TokenEmergencyAccessDTO tokenEmergencyAccess) {
        this.tokenEmergencyAccess = tokenEmergencyAccess;
    }

    /**
     * @return the guid
     */
    public String getGuid() {
        return guid;
    }

    /**
     * @param guid
     *            the guid to set
     */
    public void setGuid(String guid) {
        this.guid = guid;
    }

}
