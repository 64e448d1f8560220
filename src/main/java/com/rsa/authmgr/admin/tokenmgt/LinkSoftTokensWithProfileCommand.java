/*
 * Links each soft token in a list to one soft token profile, as a command whose work is done by a
 * nested static Executive. The caller supplies token GUID strings and a profile GUID string
 * through the constructor or setters, and isReadyToCallExecute requires both to be non-null.
 * performExecute passes the command to Executive.execute, which looks up a TokenAdministration
 * bean and converts the profile GUID. It then rejects an empty token array and calls
 * linkSoftTokenProfile once per token in array order. Checked service exceptions are rethrown as
 * the command-package exceptions of the same simple name, and the command returns no result.
 */
package com.rsa.authmgr.admin.tokenmgt;

import com.rsa.authmgr.admin.tokenmgt.converter.Converter;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenAdministration;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

public class LinkSoftTokensWithProfileCommand extends TargetableCommand {
    private static final long serialVersionUID = -5892253779643975804L;

    /**
     * Static-only worker for performExecute; its bean name is computed once, when the class is
     * first initialized, and reused by every execution.
     */
    private static final class Executive {
        private static final String beanName;
        static {
            beanName = decodeString(toXorChars(""));
        }

        public static void execute(LinkSoftTokensWithProfileCommand lstwpCmd) throws CommandException, SystemException {
            // The bean is fetched on each execution rather than held in a field.
            TokenAdministration delegate = (TokenAdministration) ComponentUtils.getBean(beanName);
            GUID spGuid;
            try {
                // The profile GUID is converted before any token is touched, so a malformed
                // profile id fails with no links made.
                spGuid = Converter.convertGuid(lstwpCmd.getSoftTokenProfileGuid());
            } catch (InvalidArgumentException e) {
                throw new com.rsa.command.exception.InvalidArgumentException(e);
            }
            // Null arrays are already stopped by isReadyToCallExecute; this check adds the empty
            // case, e.g. a zero-length array fails with no service call.
            if (lstwpCmd.getTokenGuids().length == 0) {
                throw new com.rsa.command.exception.InvalidArgumentException();
            }
            // The first failing token ends the loop, and this loop does not undo links already
            // made for earlier tokens.
            for (int i = 0; i < lstwpCmd.getTokenGuids().length; i++) {
                try {
                    // Converting inside the try lets a malformed token id surface as the
                    // command-level InvalidArgumentException below.
                    delegate.linkSoftTokenProfile(Converter.convertGuid(lstwpCmd.getTokenGuids()[i]), spGuid);
                } catch (DataNotFoundException e) {
                    // Each wrapper keeps the service exception as its cause.
                    throw new com.rsa.command.exception.DataNotFoundException(e);
                } catch (InsufficientPrivilegeException e) {
                    throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
                } catch (InvalidArgumentException e) {
                    throw new com.rsa.command.exception.InvalidArgumentException(e);
                } catch (ConcurrentUpdateException e) {
                    throw new com.rsa.command.exception.ConcurrentUpdateException(e);
                }
            }
        }

        /**
         * Returns the characters of str; when there are fewer than two, the first is also XORed
         * with 97 before decodeString applies its own per-index mask.
         */
        private static char[] toXorChars(String str) {
            char[] chars = str.toCharArray();
            if (chars.length < 2) {
                chars[0] = (char) (chars[0] ^ 97);
            }
            return chars;
        }

        // XORs each character with a repeating five-value key
        private static String decodeString(char[] encodedChars) {
            for (int i = 0; encodedChars.length > i; i++) {
                encodedChars[i] = (char) (encodedChars[i] ^ toCharMask(i));
            }
            // Interning makes equal decoded names share one String instance.
            return new String(encodedChars).intern();
        }

        /**
         * Picks the key by index % 5, e.g. index 7 gives 7 % 5 = 2 and so 14, while indexes 4 and
         * 9 fall to the default, 97.
         */
        private static char toCharMask(int index) {
            int toXor;
            switch (index % 5) {
                case 0:
                    toXor = 36;
                    break;
                case 1:
                    toXor = 77;
                    break;
                case 2:
                    toXor = 14;
                    break;
                case 3:
                    toXor = 125;
                    break;
                default:
                    toXor = 97;
                    break;
            }
            return (char) toXor;
        }
    }

    /**
     * Token ids as strings; each one is converted by Converter.convertGuid only at execution time.
     */
    private String[] tokenGuids;
    private String softTokenProfileGuid;

    public LinkSoftTokensWithProfileCommand() {
        this.tokenGuids = null;
        this.softTokenProfileGuid = null;
    }

    /**
     * The given array is stored as is, not copied, so caller changes made before execution are
     * what gets linked.
     */
    public LinkSoftTokensWithProfileCommand(String[] tokenGuids, String softTokenProfileGuid) {
        this.tokenGuids = null;
        this.softTokenProfileGuid = null;
        this.tokenGuids = tokenGuids;
        this.softTokenProfileGuid = softTokenProfileGuid;
    }

    public String getSoftTokenProfileGuid() {
        return this.softTokenProfileGuid;
    }

    public void setSoftTokenProfileGuid(String softTokenProfileGuid) {
        this.softTokenProfileGuid = softTokenProfileGuid;
    }

    public String[] getTokenGuids() {
        return this.tokenGuids;
    }

    public void setTokenGuids(String[] tokenGuids) {
        this.tokenGuids = tokenGuids;
    }

    @Override
    protected void performExecute() throws CommandException, SystemException {
        Executive.execute(this);
    }

    @Override
    public void reset() {
        this.tokenGuids = null;
        this.softTokenProfileGuid = null;
    }

    @Override
    protected boolean isReadyToCallExecute() {
        // Only nullness is checked here; an empty token array passes and is rejected later in
        // Executive.
        if (this.tokenGuids == null || this.softTokenProfileGuid == null) {
            return false;
        }
        return true;
    }

    @Override
    protected boolean hasReturnResult() {
        // Nothing is handed back; success is signalled only by the absence of an exception.
        return false;
    }
}
