/*
 * Holds two arrays of GUID strings, remote principals and trusted user groups, and links every
 * principal to every group through a trusted-user-group administration bean. performExecute hands
 * the command to the nested Executive, which checks both arrays, parses each string into a GUID,
 * then makes one link call per principal and group pair. The command counts as ready only once
 * both arrays are set, returns no result, and reset clears both arrays. Failures from the bean
 * come back as the matching command-level exception types.
 */
package com.rsa.authmgr.admin.crossrealm;

import com.rsa.authmgr.internal.admin.crossrealm.TrustedUserGroupAdministration;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.ims.components.ComponentUtils;

public final class LinkTrustedUserGroupsToRemotePrincipalsCommand extends TargetableCommand {
    private static final long serialVersionUID = -8999428850635386140L;

    /**
     * Both arrays stay null until set through the constructor or setters, and isReadyToCallExecute
     * depends on that.
     */
    protected String[] principals = null;
    protected String[] groups = null;

    public LinkTrustedUserGroupsToRemotePrincipalsCommand() {
    }

    public LinkTrustedUserGroupsToRemotePrincipalsCommand(String[] principalGuids, String[] groupGuids) {
        setPrincipalGuids(principalGuids);
        setGroupGuids(groupGuids);
    }

    @Override
    protected void performExecute() throws InvalidArgumentException, InsufficientPrivilegeException, DataNotFoundException, ConcurrentUpdateException,
                                           DuplicateDataException {
        // The nested helper reads the fields directly, so set values are used as they stand,
        // without copying.
        Executive.execute(this);
    }

    @Override
    protected boolean isReadyToCallExecute() {
        // This checks only for null; empty arrays still pass and are rejected later in
        // Executive.execute.
        return (this.principals != null) && (this.groups != null);
    }

    @Override
    protected boolean hasReturnResult() {
        return false;
    }

    @Override
    public void reset() {
        this.principals = null;
        this.groups = null;
    }

    public String[] getPrincipalGuids() {
        return this.principals;
    }

    public void setPrincipalGuids(String[] principalGuids) {
        this.principals = principalGuids;
    }

    public String[] getGroupGuids() {
        return this.groups;
    }

    public void setGroupGuids(String[] groupGuids) {
        this.groups = groupGuids;
    }

    /**
     * Holds the messages table and does the validation, parsing and linking for the command.
     */
    private static final class Executive {
        /**
         * The entry at index 0 names the bean to look up, and the other entries supply the message
         * text and keys passed to InvalidArgumentException.
         */
        private static final String[] messages = { xorDecode(toKeyedChars("")), xorDecode(toKeyedChars("")), xorDecode(toKeyedChars("")),
                                                   xorDecode(toKeyedChars("")), xorDecode(toKeyedChars("")), xorDecode(toKeyedChars("")),
                                                   xorDecode(toKeyedChars("")) };

        public static void execute(LinkTrustedUserGroupsToRemotePrincipalsCommand command)
                throws InvalidArgumentException, InsufficientPrivilegeException, DataNotFoundException, DuplicateDataException, ConcurrentUpdateException {
            // An empty or null principal array fails before any parsing or bean lookup, so nothing
            // is linked.
            if (command.principals == null || command.principals.length == 0) {
                throw new InvalidArgumentException(messages[5], messages[3]);
            }
            if (command.groups == null || command.groups.length == 0) {
                throw new InvalidArgumentException(messages[5], messages[1]);
            }
            try {
                // Every string is parsed before any link is made, so one bad GUID in either array
                // stops the whole command with no link calls made.
                GUID[] principalGuids = new GUID[command.principals.length];
                for (int i = 0; i < command.principals.length; i++) {
                    try {
                        principalGuids[i] = GUID.parse(command.principals[i]);
                    } catch (GUID.UnknownGUIDTypeException e) {
                        throw new InvalidArgumentException(e.getMessage(), messages[4]);
                    }
                    // GUID.parse may return null without throwing, and that result is treated as
                    // an invalid argument too.
                    if (principalGuids[i] == null) {
                        throw new InvalidArgumentException(messages[6], messages[4]);
                    }
                }

                GUID[] groupGuids = new GUID[command.groups.length];
                for (int j = 0; j < command.groups.length; j++) {
                    try {
                        groupGuids[j] = GUID.parse(command.groups[j]);
                    } catch (GUID.UnknownGUIDTypeException e) {
                        throw new InvalidArgumentException(e.getMessage(), messages[4]);
                    }
                    if (groupGuids[j] == null) {
                        throw new InvalidArgumentException(messages[2], messages[4]);
                    }
                }

                TrustedUserGroupAdministration tugaBean = (TrustedUserGroupAdministration) ComponentUtils.getBean(messages[0]);

                // Link every principal with every group
                for (int i1 = 0; i1 < principalGuids.length; i1++) {
                    // This is a full cross product: for example, 2 principals and 3 groups make 6
                    // link calls, principal by principal. If a call throws, the calls already made
                    // are not undone here.
                    for (int k = 0; k < groupGuids.length; k++) {
                        tugaBean.linkTrustedUserGroupToRemotePrincipal(principalGuids[i1], groupGuids[k]);
                    }
                }
            } catch (com.rsa.common.InsufficientPrivilegeException e) {
                throw new InsufficientPrivilegeException(e);
            } catch (com.rsa.common.DataNotFoundException e) {
                throw new DataNotFoundException(e);
            } catch (com.rsa.common.ConcurrentUpdateException e) {
                throw new ConcurrentUpdateException(e);
            } catch (com.rsa.common.DuplicateDataException e) {
                throw new DuplicateDataException(e);
            } catch (com.rsa.common.InvalidArgumentException e) {
                // Unlike the other four translations, this one rebuilds the exception from the
                // message and message key instead of wrapping the cause.
                throw new InvalidArgumentException(e.getMessage(), e.getMessageKey(), null);
            }
        }

        private static char[] toKeyedChars(String text) {
            char[] chars = text.toCharArray();
            // A string of length one has its only char XORed with 0x10 before decoding, and longer
            // strings pass through unchanged.
            if (chars.length < 2) {
                chars[0] = (char) (chars[0] ^ 0x10);
            }
            return chars;
        }

        private static String xorDecode(char[] chars) {
            for (int i = 0, l = chars.length; l > i; i++) {
                // The key repeats every five positions based on i % 5; for example, index 7 gives
                // 7 % 5 = 2, so it is XORed with 0x62.
                switch (i % 5) {
                    case 0:
                        chars[i] = (char) (chars[i] ^ 0x1F);
                        break;
                    case 1:
                        chars[i] = (char) (chars[i] ^ 0x2A);
                        break;
                    case 2:
                        chars[i] = (char) (chars[i] ^ 0x62);
                        break;
                    case 3:
                        chars[i] = (char) (chars[i] ^ 0x70);
                        break;
                    default:
                        chars[i] = (char) (chars[i] ^ 0x10);
                }
            }
            // The array is changed in place and then interned, so equal decoded texts share one
            // String instance.
            return new String(chars).intern();
        }
    }
}
