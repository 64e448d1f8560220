/*
 * Links tokens to principals pairwise, token i to principal i, and can collect a ListTokenDTO for
 * each linked token. The command holds two parallel GUID string arrays, the returnTokens flag and
 * the output collection. isReadyToCallExecute requires both arrays to be non-null, and
 * performExecute passes the command to the nested Executive. Executive looks up a
 * TokenAdministration bean, checks that the arrays have equal length, then links each pair in
 * index order and optionally looks up each token. Service exceptions are rethrown as the command
 * exceptions imported at the top, and the collection is stored on the command only after every
 * pair succeeds.
 */
package com.rsa.authmgr.admin.tokenmgt;

import com.rsa.authmgr.admin.tokenmgt.converter.Converter;
import com.rsa.authmgr.admin.tokenmgt.data.ListTokenDTO;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenAdministration;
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

import java.util.Collection;
import java.util.Vector;

public final class LinkTokensWithPrincipalsCommand extends TargetableCommand {
    static final long serialVersionUID = 5869990973283882165L;

    private static final class Executive {
        /**
         * Three names decoded once: element 2 is the bean name, and elements 0 and 1 are the
         * arguments of the exception thrown on a length mismatch.
         */
        private static final String[] lookupNames;
        static {
            lookupNames = new String[]{decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))};
        }

        public static void execute(LinkTokensWithPrincipalsCommand ltwpsCmd) throws DataNotFoundException, DuplicateDataException, InsufficientPrivilegeException, InvalidArgumentException, ConcurrentUpdateException {
            // The bean is fetched before the length check, so lookup happens even for input that
            // is then rejected.
            TokenAdministration delegate = (TokenAdministration) ComponentUtils.getBean(lookupNames[2]);
            // The arrays must pair up exactly, e.g. three tokens with two principals fail here
            // before any link is made.
            if (ltwpsCmd.getTokenGuids().length != ltwpsCmd.getPrincipalGuids().length) {
                throw new InvalidArgumentException(lookupNames[0], lookupNames[1]);
            }
            Collection<ListTokenDTO> linkedTokens = new Vector<>();
            // Pairs are processed in index order, and the first failure stops the loop without
            // undoing earlier links.
            for (int i = 0; i < ltwpsCmd.getTokenGuids().length; i++) {
                try {
                    GUID tokenGuid = Converter.convertGuid(ltwpsCmd.getTokenGuids()[i]);
                    // Both ids of a pair are converted before linkPrincipal, so a bad principal at
                    // index i leaves pairs 0 to i-1 linked and none at i.
                    GUID principalGuid = Converter.convertGuid(ltwpsCmd.getPrincipalGuids()[i]);
                    delegate.linkPrincipal(tokenGuid, principalGuid);
                    // With returnTokens set, each DTO comes from a lookup made after that pair's
                    // link, in pair order.
                    if (ltwpsCmd.isReturnTokens()) {
                        linkedTokens.add(Converter.convertToListTokenDTO(delegate.lookupToken(tokenGuid)));
                    }
                } catch (com.rsa.common.DataNotFoundException e) {
                    throw new DataNotFoundException(e);
                } catch (com.rsa.common.DuplicateDataException e) {
                    throw new DuplicateDataException(e);
                } catch (com.rsa.common.InsufficientPrivilegeException e) {
                    throw new InsufficientPrivilegeException(e);
                } catch (com.rsa.common.InvalidArgumentException e) {
                    throw new InvalidArgumentException(e);
                } catch (com.rsa.common.ConcurrentUpdateException e) {
                    throw new ConcurrentUpdateException(e);
                }
            }
            // Reached only on full success; otherwise linkedTokens keeps its earlier value.
            ltwpsCmd.setLinkedTokens(linkedTokens);
        }

        /**
         * For input shorter than two chars the first char is XORed with 103, matching the default
         * case of toCharMask.
         */
        private static char[] toXorChars(String str) {
            char[] chars = str.toCharArray();
            if (chars.length < 2) {
                chars[0] = (char) (chars[0] ^ 103);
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
         * Key by index % 5: index 1 and index 6 both give 73, and index 4 gives the default, 103.
         */
        private static char toCharMask(int index) {
            int toXor;
            switch (index % 5) {
                case 0:
                    toXor = 3;
                    break;
                case 1:
                    toXor = 73;
                    break;
                case 2:
                    toXor = 124;
                    break;
                case 3:
                    toXor = 119;
                    break;
                default:
                    toXor = 103;
                    break;
            }
            return (char) toXor;
        }
    }

    /**
     * Token ids paired by position with principalGuids; both arrays start null because no
     * constructor sets them.
     */
    private String[] tokenGuids;
    private String[] principalGuids;
    private boolean returnTokens;
    private Collection<ListTokenDTO> linkedTokens;

    /**
     * Only the flag and the output are initialized, so both arrays must be supplied through
     * setters before the command is ready.
     */
    public LinkTokensWithPrincipalsCommand() {
        this.returnTokens = false;
        this.linkedTokens = null;
    }

    @Override
    protected void performExecute() throws CommandException, SystemException, DataNotFoundException, DuplicateDataException, InsufficientPrivilegeException, InvalidArgumentException, ConcurrentUpdateException {
        Executive.execute(this);
    }

    @Override
    protected boolean hasReturnResult() {
        return false;
    }

    @Override
    protected boolean isReadyToCallExecute() {
        if (this.tokenGuids == null || this.principalGuids == null) {
            return false;
        }
        return true;
    }

    @Override
    public void reset() {
        this.tokenGuids = null;
        this.principalGuids = null;
    }

    public String[] getTokenGuids() {
        return this.tokenGuids;
    }

    public void setTokenGuids(String[] tokenGuids) {
        this.tokenGuids = tokenGuids;
    }

    public String[] getPrincipalGuids() {
        return this.principalGuids;
    }

    public void setPrincipalGuids(String[] principalGuids) {
        this.principalGuids = principalGuids;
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
}
