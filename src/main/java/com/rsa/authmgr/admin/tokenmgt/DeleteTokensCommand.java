/*
 * Deletes a batch of tokens given as GUID strings. The nested Executive first rejects a batch
 * larger than the token administration's maximum batch size, then for each entry in order parses
 * the GUID, removes any CTKIP authcode tied to that token's serial number, and deletes the token.
 * Common-layer failures are rethrown as matching command-layer exceptions, a bad GUID string is
 * reported with its text and index, and the first failure stops the loop. isReadyToCallExecute
 * requires a non-empty array and reset clears it.
 */
package com.rsa.authmgr.admin.tokenmgt;

import com.rsa.authmgr.internal.admin.ctkip.CTKIPAdministration;
import com.rsa.authmgr.internal.admin.ctkip.dal.CTKIPAuthcode;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenAdministration;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

public final class DeleteTokensCommand extends TargetableCommand
{

    static final long serialVersionUID = 780863873734604264L;

    private static final class Executive {

        public static void execute(final DeleteTokensCommand command) throws CommandException,
                SystemException, InvalidArgumentException, ObjectInUseException,
                InsufficientPrivilegeException, DataNotFoundException, ConcurrentUpdateException,
                DuplicateDataException {
            // The token administration bean is looked up by the name in table entry 0.
            final TokenAdministration tokenAdministration = (TokenAdministration) ComponentUtils
                    .getBean(tokenMessageNames[0]);

            int i = 0;
            // i briefly holds the batch size for the limit check and is set back to 0 before the
            // loop uses it as the index.
            i = command.tokenGuids.length;
            // Only strictly larger batches are rejected: with a maximum of 100, a batch of 100
            // GUIDs passes and 101 fails before any token is touched.
            if (i > tokenAdministration.getMaxBatchSize()) {
                // The message joins entry 5, the actual count, entry 2 and the maximum; the
                // maximum is also the single message argument, and getMaxBatchSize is called again
                // for each use.
                throw new InvalidArgumentException(
                        new StringBuilder(tokenMessageNames[5])
                                .append(command.tokenGuids.length)
                                .append(tokenMessageNames[2])
                                .append(tokenAdministration.getMaxBatchSize())
                                .toString(), tokenMessageNames[1],
                        Integer.toString(tokenAdministration.getMaxBatchSize()));
            }

            i = 0;
            try {
                for (i = 0; i < command.tokenGuids.length; i++) {
                    // GUID.parse throws UnknownGUIDTypeException for a string it cannot read,
                    // which ends the loop at that index.
                    GUID tokenGuid = GUID.parse(command.tokenGuids[i]);
                    // The authcode step runs first because it reads the token through lookupToken
                    // to get its serial number, so it must run while the token still exists.
                    deleteCtkipAuthcode(tokenGuid, tokenAdministration);
                    tokenAdministration.delete(tokenGuid);
                }
            } catch (GUID.UnknownGUIDTypeException e) {
                // The arguments are the offending string and its index, so a bad first entry is
                // reported with index 0.
                throw new InvalidArgumentException(tokenMessageNames[4],
                        tokenMessageNames[3], new String[] { command.tokenGuids[i],
                                String.valueOf(i) });
            } catch (com.rsa.common.InsufficientPrivilegeException e) {
                // Each catch below hands the common-layer exception to the command-layer class of
                // the same simple name.
                throw new InsufficientPrivilegeException(e);
            } catch (com.rsa.common.DataNotFoundException e) {
                throw new DataNotFoundException(e);
            } catch (com.rsa.common.ConcurrentUpdateException e) {
                throw new ConcurrentUpdateException(e);
            } catch (com.rsa.common.ObjectInUseException e) {
                throw new ObjectInUseException(e);
            } catch (com.rsa.common.InvalidArgumentException e) {
                throw new InvalidArgumentException(e);
            } catch (com.rsa.common.DuplicateDataException e) {
                throw new DuplicateDataException(e);
            }
        }

        /**
         * Delete ctkip authcode in the case there is one
         * 
         * @param tokenGuid
         *            guid of token
         * @param tokenAdmin
         *            token admin
         * @throws InsufficientPrivilegeException
         * @throws DataNotFoundException
         * @throws ObjectInUseException
         * @throws InvalidArgumentException
         */
        private static void deleteCtkipAuthcode(GUID tokenGuid, TokenAdministration tokenAdmin)
                throws com.rsa.common.InsufficientPrivilegeException,
                com.rsa.common.DataNotFoundException, InsufficientPrivilegeException,
                InvalidArgumentException, ObjectInUseException, com.rsa.common.ObjectInUseException,
                com.rsa.common.InvalidArgumentException {
            try {
                // A token that cannot be found throws DataNotFoundException here, which the outer
                // catch passes on unchanged.
                Token token = tokenAdmin.lookupToken(tokenGuid);
                // Tokens that are not CTKIP-capable skip the authcode step and go straight to
                // deletion.
                if (token.isCtkipCapable()) {
                    CTKIPAdministration ctkipAdmin = ComponentUtils
                            .getBean(CTKIPAdministration.class);
                    CTKIPAuthcode authcode = null;
                    try {
                        // A not-found result means the token has no authcode; it is swallowed so
                        // authcode stays null and the token delete still goes ahead.
                        authcode = ctkipAdmin.lookupByTokenSerialNumber(token.getSerialNumber());
                    } catch (com.rsa.common.DataNotFoundException e) {
                        // no associated CTKIP authcode
                        // continue running this delete token command
                    }

                    try {
                        // Deletes by the authcode's own id; unlike the lookup, a not-found error
                        // from this delete is rethrown and stops the batch.
                        if (authcode != null)
                            ctkipAdmin.delete(authcode.getId());
                    } catch (com.rsa.common.DataNotFoundException e) {
                        throw e;
                    }
                }
            } catch (com.rsa.common.DataNotFoundException e) {
                throw e;
            }
        }

        /**
         * Turns an encoded message string into its character array.
         */
        private static char[] toXorChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length < 2) {
                // A one-character input gets one extra XOR on its only character before the
                // rotating key is applied.
                chars[0] ^= 0x63;
            }
            return chars;
        }

        /**
         * Decodes the characters with a rotating five-value XOR key.
         */
        private static String decodeString(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                // The key depends only on the position modulo 5, so index 8 shares its key with
                // index 3.
                switch (i % 5) {
                case 0:
                    key = 100;
                    break;
                case 1:
                    key = 38;
                    break;
                case 2:
                    key = 39;
                    break;
                case 3:
                    key = 29;
                    break;
                default:
                    key = 99;
                    break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            // Interning returns the pooled instance, so equal results are the same object.
            return new String(chars).intern();
        }

        /**
         * Read by fixed index: entry 0 is the bean name, entries 1, 2 and 5 build the batch-size
         * error, and entries 3 and 4 build the bad-GUID error.
         */
        private static final String[] tokenMessageNames = new String[]
        { decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars(""))
        };
    }

    /**
     * execute reads its length directly, so it has to be non-null before the command runs.
     */
    private String[] tokenGuids = null;

    /**
     * Constructor
     */
    public DeleteTokensCommand()
    {
    }

    /**
     * Constructor with array of tokens
     * 
     * @param tokenGuids
     */
    public DeleteTokensCommand(String[] tokenGuids)
    {
        // Stores the caller's array reference without copying it.
        setTokenGuids(tokenGuids);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void performExecute() throws CommandException, SystemException, InvalidArgumentException,
            ObjectInUseException, InsufficientPrivilegeException, DataNotFoundException, ConcurrentUpdateException,
            DuplicateDataException
    {
        Executive.execute(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean hasReturnResult()
    {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isReadyToCallExecute()
    {
        // Ready only with at least one entry; null and a zero-length array both give false.
        if (tokenGuids != null && tokenGuids.length > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reset()
    {
        // Returns the command to the same state as the no-argument constructor.
        tokenGuids = null;
    }

    /**
     * @return the tokenGuids
     */
    public String[] getTokenGuids()
    {
        return tokenGuids;
    }

    /**
     * @param tokenGuids
     *            the tokenGuids to set
     */
    public void setTokenGuids(String[] tokenGuids)
    {
        this.tokenGuids = tokenGuids;
    }

}
