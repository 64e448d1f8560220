/*
 * Deletes soft token profiles given as GUID strings, one at a time and in array order.
 * performExecute hands the command to the nested Executive, which fetches the token and token-type
 * administration beans, parses each string, refuses a profile that any token still references, and
 * only then deletes it. Common-layer failures are rethrown as the command-layer exceptions of the
 * same simple name, and a bad GUID string is reported with its text and array index. The first
 * failure ends the loop, so entries after it are never reached; the GUID array is the only state,
 * which reset clears and isReadyToCallExecute requires non-empty.
 */
package com.rsa.authmgr.admin.tokenmgt;

import com.rsa.authmgr.internal.admin.tokenmgt.TokenAdministration;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenTypesAdministration;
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
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.components.ComponentUtils;

public final class DeleteSoftTokenProfilesCommand extends TargetableCommand
{
    private static final long serialVersionUID = 1452160147970927410L;

    /**
     * Keeps the execution logic and its message-name table in static members, so the serialisable
     * command object carries only the GUID array.
     */
    private static final class Executive {

        public static void execute(final DeleteSoftTokenProfilesCommand command)
                throws CommandException, SystemException, InvalidArgumentException,
                ObjectInUseException, InsufficientPrivilegeException, DataNotFoundException,
                ConcurrentUpdateException, DuplicateDataException {
            // Both beans are looked up by names taken from fixed entries of the message table, on
            // every run rather than once.
            TokenAdministration tokenAdministration = (TokenAdministration) ComponentUtils
                    .getBean(profileMessageNames[2]);
            TokenTypesAdministration tokenTypeAdministration = (TokenTypesAdministration) ComponentUtils
                    .getBean(profileMessageNames[1]);

            // Declared outside the loop so the catch blocks can still name the entry that failed;
            // a bad third string, for example, is reported as that string with index 2.
            int i = 0;
            try {
                for (i = 0; i < command.softTokenProfileGuids.length; i++) {
                    // parse2 throws UnknownGUIDTypeException for a string it cannot read, which
                    // ends the loop before anything is checked or deleted for this entry.
                    GUID profileGuid = GUID.parse2(command.softTokenProfileGuids[i]);
                    // The usage check has to come before the delete; in the other order a profile
                    // that tokens still point to would already be gone when the check ran.
                    ensureProfileUnused(profileGuid, tokenAdministration, tokenTypeAdministration);
                    tokenTypeAdministration.deleteSoftTokenProfile(profileGuid);
                }
            } catch (GUID.UnknownGUIDTypeException e) {
                // The message arguments are the offending string followed by its index as text.
                throw new InvalidArgumentException(profileMessageNames[3],
                        profileMessageNames[0], new String[] {
                                command.softTokenProfileGuids[i],
                                String.valueOf(i) });
            } catch (com.rsa.common.InsufficientPrivilegeException e) {
                // Each catch below passes the common-layer exception to the command-layer class of
                // the same simple name, so callers only see command-layer types.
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
         * Searches for tokens whose field, named by table entry 6, equals the profile's id, and
         * throws ObjectInUseException when at least one comes back; a null or empty result means
         * the profile may be deleted.
         */
        private static void ensureProfileUnused(
                GUID profileGuid, TokenAdministration tokenAdministration,
                TokenTypesAdministration tokenTypesAdministration)
                throws com.rsa.common.InsufficientPrivilegeException, com.rsa.common.DataNotFoundException,
                com.rsa.common.InvalidArgumentException, com.rsa.common.ObjectInUseException,
                com.rsa.common.ConcurrentUpdateException, UnexpectedDataStoreException {
            Token[] tokens = tokenAdministration.searchToken(
                    Filter.equal(profileMessageNames[6], profileGuid.getId()), null, null, 0);
            if (tokens != null && tokens.length > 0) {
                throw new com.rsa.common.ObjectInUseException(profileMessageNames[4],
                        profileMessageNames[5], null);
            }
        }

        /**
         * Turns an encoded message string into its character array.
         */
        private static char[] toXorChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length < 2) {
                // A one-character input gets one extra XOR on its only character before
                // decodeString applies the rotating key; longer inputs pass through unchanged.
                chars[0] ^= 0x2c;
            }
            return chars;
        }

        /**
         * Decodes the characters with a rotating five-value XOR key.
         */
        private static String decodeString(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                // The key depends only on the position modulo 5, so index 7 uses the same key as
                // index 2 and the pattern repeats every five characters.
                switch (i % 5) {
                case 0:
                    key = 127;
                    break;
                case 1:
                    key = 43;
                    break;
                case 2:
                    key = 40;
                    break;
                case 3:
                    key = 41;
                    break;
                default:
                    key = 44;
                    break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            // Interning returns the pooled instance, so equal names built here are the same
            // object.
            return new String(chars).intern();
        }

        /**
         * Built once when Executive is first used; every entry is read by a fixed index, so
         * reordering them changes which bean name, message or search field each use receives.
         */
        private static final String[] profileMessageNames = new String[]
        { decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")) };
    }

    /**
     * Stays null until set; null or a zero-length array leaves the command not ready to run.
     */
    private String[] softTokenProfileGuids = null;

    /**
     * Constructor
     */
    public DeleteSoftTokenProfilesCommand()
    {
    }

    /**
     * Constructor with soft token profile guids
     * 
     * @param softTokenProfileGuids
     */
    public DeleteSoftTokenProfilesCommand(String[] softTokenProfileGuids)
    {
        // Stores the caller's array reference as is, so later changes to that array are what
        // execute sees.
        setSoftTokenProfileGuids(softTokenProfileGuids);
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
        if (softTokenProfileGuids != null && softTokenProfileGuids.length > 0) {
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
        softTokenProfileGuids = null;
    }

    /**
     * @return the softTokenProfileGuids
     */
    public String[] getSoftTokenProfileGuids()
    {
        return softTokenProfileGuids;
    }

    /**
     * @param softTokenProfileGuids
     *            the softTokenProfileGuids to set
     */
    public void setSoftTokenProfileGuids(String[] softTokenProfileGuids)
    {
        this.softTokenProfileGuids = softTokenProfileGuids;
    }

}
