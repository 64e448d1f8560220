/*
 * Links a list of tokens to one principal and can also collect a summary DTO for each token it
 * links. Inputs are the token GUID strings, the principal GUID string and the returnTokens flag;
 * isReadyToCallExecute requires the two GUID inputs to be non-null. performExecute hands the
 * command to the nested Executive, which looks up a TokenAdministration bean, converts the
 * principal GUID and calls linkPrincipal for each token in array order. When returnTokens is set,
 * each token is looked up after its link and converted to a ListTokenDTO. The collection is stored
 * back through setLinkedTokens once every token has succeeded, and service exceptions are rethrown
 * as command-package exceptions.
 */
package com.rsa.authmgr.admin.tokenmgt;

import com.rsa.authmgr.admin.tokenmgt.converter.Converter;
import com.rsa.authmgr.admin.tokenmgt.data.ListTokenDTO;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenAdministration;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

import java.util.Collection;
import java.util.Vector;

public class LinkTokensWithPrincipalCommand extends TargetableCommand {
    private static final long serialVersionUID = -6681115956963681395L;

    /**
     * Static-only worker; the bean name is decoded once in the static initializer and reused by
     * every execute call.
     */
    private static final class Executive {
        private static final String beanName;
        static {
            beanName = decodeString(toXorChars(""));
        }

        public static void execute(LinkTokensWithPrincipalCommand ltwpCmd) throws CommandException, SystemException {
            TokenAdministration delegate = (TokenAdministration) ComponentUtils.getBean(beanName);
            GUID principalGuid;
            try {
                // The principal id is converted before the loop, so a malformed principal fails
                // before any token is linked.
                principalGuid = Converter.convertGuid(ltwpCmd.getPrincipalGuid());
            } catch (InvalidArgumentException e) {
                throw new com.rsa.command.exception.InvalidArgumentException(e);
            }
            // A fresh Vector is built on every run; when returnTokens is false it stays empty and
            // is still stored on the command.
            Collection<ListTokenDTO> linkedTokens = new Vector<>();
            // There is no empty-array check here: zero token ids make no service calls and leave
            // an empty collection as the result.
            for (int i = 0; i < ltwpCmd.getTokenGuids().length; i++) {
                try {
                    GUID tokenGuid = Converter.convertGuid(ltwpCmd.getTokenGuids()[i]);
                    // Linking stops at the first exception, and tokens linked earlier in this loop
                    // are not unlinked.
                    delegate.linkPrincipal(tokenGuid, principalGuid);
                    // Each token is looked up only after its link call returns, e.g. three ids
                    // with returnTokens true give three DTOs in the same order.
                    if (ltwpCmd.isReturnTokens()) {
                        linkedTokens.add(Converter.convertToListTokenDTO(delegate.lookupToken(tokenGuid)));
                    }
                } catch (DataNotFoundException e) {
                    // Service exceptions are wrapped with the original as cause;
                    // DuplicateDataException is mapped too, unlike the soft-token profile command.
                    throw new com.rsa.command.exception.DataNotFoundException(e);
                } catch (DuplicateDataException e) {
                    throw new com.rsa.command.exception.DuplicateDataException(e);
                } catch (InsufficientPrivilegeException e) {
                    throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
                } catch (InvalidArgumentException e) {
                    throw new com.rsa.command.exception.InvalidArgumentException(e);
                } catch (ConcurrentUpdateException e) {
                    throw new com.rsa.command.exception.ConcurrentUpdateException(e);
                }
            }
            // Reached only when every token succeeds; on an exception linkedTokens keeps its
            // previous value, which is null for a new command.
            ltwpCmd.setLinkedTokens(linkedTokens);
        }

        /**
         * For input shorter than two chars the first char is XORed with 88, the same value as this
         * class's default mask.
         */
        private static char[] toXorChars(String str) {
            char[] chars = str.toCharArray();
            if (chars.length < 2) {
                chars[0] = (char) (chars[0] ^ 88);
            }
            return chars;
        }

        // XORs each character with a repeating five-value key
        private static String decodeString(char[] encodedChars) {
            for (int i = 0; encodedChars.length > i; i++) {
                encodedChars[i] = (char) (encodedChars[i] ^ toCharMask(i));
            }
            return new String(encodedChars).intern();
        }

        /**
         * Key by index % 5: index 3 gives 85, index 10 gives 0 and so 70, and indexes 4 and 9 give
         * the default, 88.
         */
        private static char toCharMask(int index) {
            int toXor;
            switch (index % 5) {
                case 0:
                    toXor = 70;
                    break;
                case 1:
                    toXor = 31;
                    break;
                case 2:
                    toXor = 79;
                    break;
                case 3:
                    toXor = 85;
                    break;
                default:
                    toXor = 88;
                    break;
            }
            return (char) toXor;
        }
    }

    private String[] tokenGuids;
    private String principalGuid;
    /**
     * Defaults to false, so DTOs are collected only when the caller opts in.
     */
    private boolean returnTokens;
    /**
     * Output field, filled by Executive after a fully successful run.
     */
    private Collection<ListTokenDTO> linkedTokens;

    public LinkTokensWithPrincipalCommand() {
        this.tokenGuids = null;
        this.principalGuid = null;
        this.returnTokens = false;
        this.linkedTokens = null;
    }

    /**
     * Inputs are stored by reference; returnTokens stays false until setReturnTokens is called.
     */
    public LinkTokensWithPrincipalCommand(String[] tokenGuids, String principalGuid) {
        this.tokenGuids = null;
        this.principalGuid = null;
        this.returnTokens = false;
        this.linkedTokens = null;
        this.tokenGuids = tokenGuids;
        this.principalGuid = principalGuid;
    }

    public String getPrincipalGuid() {
        return this.principalGuid;
    }

    public void setPrincipalGuid(String principalGuid) {
        this.principalGuid = principalGuid;
    }

    public String[] getTokenGuids() {
        return this.tokenGuids;
    }

    public void setTokenGuids(String[] tokenGuids) {
        this.tokenGuids = tokenGuids;
    }

    public boolean isReturnTokens() {
        return this.returnTokens;
    }

    public void setReturnTokens(boolean returnTokens) {
        this.returnTokens = returnTokens;
    }

    public Collection<ListTokenDTO> getLinkedTokens() {
        return this.linkedTokens;
    }

    public void setLinkedTokens(Collection<ListTokenDTO> linkedTokens) {
        this.linkedTokens = linkedTokens;
    }

    @Override
    protected void performExecute() throws CommandException, SystemException {
        Executive.execute(this);
    }

    @Override
    public void reset() {
        this.tokenGuids = null;
        this.principalGuid = null;
    }

    @Override
    protected boolean isReadyToCallExecute() {
        // Both GUID inputs must be present, while returnTokens has no bearing on readiness.
        if (this.tokenGuids == null || this.principalGuid == null) {
            return false;
        }
        return true;
    }

    @Override
    protected boolean hasReturnResult() {
        // Callers read the linked-token DTOs through getLinkedTokens rather than a framework
        // return value.
        return false;
    }
}
