/*
 * Puts each token named by a GUID string into new-PIN mode, one token at a time, through a
 * TokenAdministration bean. The GUIDs come from the constructor or setTokenGuids, and
 * isReadyToCallExecute requires a non-null, non-empty array. performExecute delegates to the
 * nested Executive, which validates and parses each entry, calls setNewPinMode on it, and turns
 * checked failures into com.rsa.command exceptions. The first failure stops the loop, and tokens
 * already handled stay changed.
 */
package com.rsa.authmgr.admin.tokenmgt;

import com.rsa.authmgr.internal.admin.tokenmgt.TokenAdministration;
import com.rsa.authmgr.internal.admin.tokenmgt.impl.DefaultSoftTokenDeviceAdapter;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

public class SetTokenNewPinModeCommand extends TargetableCommand {
	
    public SetTokenNewPinModeCommand(String[] tokenGuids) {

        this.tokenGuids = tokenGuids;
    }

    public SetTokenNewPinModeCommand() {
        
    }

    public String[] getTokenGuids() {

        return tokenGuids;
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

        // After reset, the command reports not ready until new GUIDs are set.
        this.tokenGuids = null;
    }

    @Override
    protected boolean isReadyToCallExecute() {

        return (this.tokenGuids != null) && (this.tokenGuids.length != 0);
    }

    @Override
    protected boolean hasReturnResult() {

        return false;
    }

    private String[] tokenGuids = null;

    private static final long serialVersionUID = 5563896644311977656L;
    private static final class Executive {
        private static char[] toChars(String s) {
            final char[] CS = s.toCharArray();
            if (CS.length < 2) {
                CS[0] ^= 13;
            }
            return CS;
        }

        /**
         * XORs each char with a key chosen by its position modulo five, so positions 4 and 9 share
         * the key 13. The result is interned so that identical names share one instance.
         */
        private static String decode(char[] CS) {
            for (int z = 0, len = CS.length; z < len; ++z) {
                CS[z] ^= z % 5 == 0 ? 29
                        : z % 5 == 1 ? 49
                        : z % 5 == 2 ? 21
                        : z % 5 == 3 ? 65
                        : 13;
            }
            return new String(CS).intern();
        }

        private static final String[] encodedNames =
                {
                        decode(toChars("")),
                        decode(toChars("")),
                        decode(toChars("")),
                        decode(toChars("")),
                        decode(toChars("")),
                        decode(toChars("")),
                        decode(toChars(""))
                };

        public static void execute(SetTokenNewPinModeCommand command) throws CommandException, SystemException {
            boolean clinit = DefaultSoftTokenDeviceAdapter.enabled;
            // The lookup key is the third decoded name; the other names serve only as exception
            // arguments.
            TokenAdministration tokenAdministration = (TokenAdministration) ComponentUtils.getBean(encodedNames[2]);
            // index is declared outside the try so that the UnknownGUIDTypeException handler can
            // report which entry was being processed.
            int index = 0;
            try {
                for (index = 0; index < command.tokenGuids.length; index++) {
                    String guid = command.tokenGuids[index];
                    // A null or blank entry is rejected with a com.rsa.common
                    // InvalidArgumentException thrown inside the try, so the last catch below
                    // rewraps it as the command-level exception. Entries before it have already
                    // been switched.
                    if (guid == null) {
                        throw new com.rsa.common.InvalidArgumentException(encodedNames[1], encodedNames[6]);
                    }
                    if ("".equals(guid.trim())) {
                        throw new com.rsa.common.InvalidArgumentException(encodedNames[5], encodedNames[0]);
                    }
                    // Whitespace-only strings never reach GUID.parse because of the trimmed check
                    // above.
                    GUID tokenGuid = GUID.parse(guid);
                    tokenAdministration.setNewPinMode(tokenGuid);
                }
            } catch (GUID.UnknownGUIDTypeException e) {
                // Reports the offending string and its position; a failure on the third entry
                // gives {tokenGuids[2], "2"}.
                throw new com.rsa.command.exception.InvalidArgumentException(encodedNames[4], encodedNames[3], new String[]{command.tokenGuids[index], String.valueOf(index)});
            } catch (InsufficientPrivilegeException e) {
                throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
            } catch (DataNotFoundException e) {
                throw new com.rsa.command.exception.DataNotFoundException(e);
            } catch (ConcurrentUpdateException e) {
                throw new com.rsa.command.exception.ConcurrentUpdateException(e);
            } catch (com.rsa.common.InvalidArgumentException e) {
                throw new com.rsa.command.exception.InvalidArgumentException(e);
            }
        }
    }
}
