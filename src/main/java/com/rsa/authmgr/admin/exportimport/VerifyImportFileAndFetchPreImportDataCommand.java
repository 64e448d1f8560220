/*
 * Runs as a targetable command that takes a file identifier string, parses it as a GUID and asks
 * the export/import manager for pre-import data, which it returns in preImportInfoDTO.
 * isReadyToCallExecute blocks execution until file is non-empty. performExecute then hands control
 * to the nested Executive, and copyResult carries the result from the executed instance back to
 * this one. The four internal-layer exceptions caught in Executive are rethrown as the matching
 * command-layer types.
 */
package com.rsa.authmgr.admin.exportimport;

import com.rsa.authmgr.internal.admin.exportimport.ExportImportManager;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

import org.apache.commons.lang.StringUtils;

public class VerifyImportFileAndFetchPreImportDataCommand extends TargetableCommand {
    /**
     * The serialVersionUID.
     */
    private static final long serialVersionUID = -4292152349892573771L;

    /**
     * Result slot: null until an execution succeeds and again after reset.
     */
    private PreImportInfoDTO preImportInfoDTO = null;

    /**
     * Input text that Executive parses with GUID.parse2 before the manager is called.
     */
    private String file;

    /**
     * @return PreImportInfoDTO
     */
    public PreImportInfoDTO getPreImportInfoDTO() {
        return preImportInfoDTO;
    }

    /**
     * @param preImportInfoDTO the preImportInfoDTO to set
     */
    public void setPreImportInfoDTO(final PreImportInfoDTO preImportInfoDTO) {
        this.preImportInfoDTO = preImportInfoDTO;
    }

    /**
     * @return the file
     */
    public String getFile() {
        return file;
    }

    /**
     * @param file the file to set
     */
    public void setFile(final String file) {
        this.file = file;
    }

    @Override
    protected void performExecute() throws InsufficientPrivilegeException, InvalidArgumentException,
            DataNotFoundException, EncryptionException, FileIOException {
        Executive.execute(this);
    }

    @Override
    protected void copyResult(final TargetableCommand executed) {
        // The cast assumes the executed command has this type; only the result is copied, and the
        // file input stays as it was.
        preImportInfoDTO = ((VerifyImportFileAndFetchPreImportDataCommand) executed).preImportInfoDTO;
    }

    @Override
    protected boolean isReadyToCallExecute() {
        // StringUtils.isEmpty treats both null and "" as empty, so either one keeps the command
        // from running. A whitespace value such as " " passes this check and is left to GUID
        // parsing.
        if (!StringUtils.isEmpty(file)) {
            return true;
        }
        return false;
    }

    @Override
    public void reset() {
        // Clears only the result; file is kept, so a later execute runs on the same input.
        preImportInfoDTO = null;
    }

    @Override
    public void execute() throws CommandException, SystemException {
        super.execute();
    }

    @Override
    public void execute(final CommandTarget target) throws CommandException, SystemException {
        super.execute(target);

    }

    @Override
    protected boolean hasReturnResult() {
        return true;
    }

    /**
     * The Executive.
     */
    private static final class Executive {

        public static void execute(final VerifyImportFileAndFetchPreImportDataCommand funcCmd)
                throws InsufficientPrivilegeException, InvalidArgumentException,
                com.rsa.authmgr.admin.exportimport.EncryptionException,
                com.rsa.authmgr.admin.exportimport.FileIOException {
            
            // Looks up the manager bean by the third entry of labels.
            final ExportImportManager manager = (ExportImportManager) ComponentUtils.getBean(labels[2]);

            final GUID guid;
            // An unrecognised GUID format becomes an InvalidArgumentException, so a bad file value
            // fails before the manager is ever called.
            try {
                guid = GUID.parse2(funcCmd.file);
            } catch (final GUID.UnknownGUIDTypeException e) {
                throw new InvalidArgumentException(labels[1], labels[0]);
            }

            try {
                // Each catch below converts an internal-layer exception into the command-layer
                // type of the same name, built from the original; exceptions not caught here
                // propagate unchanged.
                funcCmd.preImportInfoDTO = manager.verifyImportFileAndFetchPreImportData(guid);
            } catch (com.rsa.common.InvalidArgumentException e) {
                throw new InvalidArgumentException(e);
            } catch (com.rsa.common.InsufficientPrivilegeException e) {
                throw new InsufficientPrivilegeException(e);
            } catch (com.rsa.authmgr.internal.admin.exportimport.EncryptionException e) {
                throw new com.rsa.authmgr.admin.exportimport.EncryptionException(e);
            } catch (com.rsa.authmgr.internal.admin.exportimport.FileIOException e) {
                throw new com.rsa.authmgr.admin.exportimport.FileIOException(e);
            }
        }
        /**
         * Built once when Executive is loaded. Entries 1 and 0 are passed, in that order, to the
         * InvalidArgumentException for a bad GUID, and entry 2 is the manager bean name.
         */
        private static final String[] labels = new String[] {
            // $JL-SER$
            xorDecode(toXorChars("")),
            
            // $JL-SER$
            xorDecode(toXorChars("")),
            
            // $JL-SER$
            xorDecode(toXorChars(""))
        };
        private static char[] toXorChars( final String so ) {
            final char[] backing = so.toCharArray();
            if ( backing.length < 2 ) {
                backing[0] ^= 'F';
            }
            return backing;
        }

        /**
         * XORs each character in place with a key that repeats every five positions, picked by
         * i%5, and returns the interned result so equal values share one String instance.
         */
        private static String xorDecode( final char[] enc ) {
            for ( int i = 0, is = enc.length; i < is; ++i ) {
                enc[i] ^= i%5 == 0 ? 'T' : i%5 == 1 ? 'A' : i%5 == 2 ? '@' : i%5 == 3 ? ';' : 'F';
            }
            return new String(enc).intern();
        }
        
    }
}
