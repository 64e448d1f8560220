/*
 * Runs as a targetable command that asks the export/import manager for a security package and
 * carries the resulting bytes back to the caller. performExecute hands off to the nested
 * Executive, which looks up the manager bean and stores the generated bytes in pkgContent.
 * copyResult then moves that array from the executed instance into this one, and reset clears it.
 * The command takes no input, so it is always ready to execute, and a privilege failure from the
 * manager is rethrown as the command-layer InsufficientPrivilegeException.
 */
package com.rsa.authmgr.admin.exportimport;

import com.rsa.authmgr.internal.admin.exportimport.ExportImportManager;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

/**
 * Command to generate the security package for export.
 *
 */
public class GenerateSecureExportPkgCommand extends TargetableCommand {

    private static final long serialVersionUID = -5546016874808857258L;

    /**
     * Null until an execution fills it and again after reset; the getter returns this same array
     * reference.
     */
    private byte[] pkgContent;

    /**
     * @return pkgContent
     */
    public byte[] getPkgContent() {
        return pkgContent;
    }

    /**
     * @param pkgContent
     *            the pkgContent to set
     */
    public void setPkgContent(final byte[] pkgContent) {
        this.pkgContent = pkgContent;
    }

    @Override
    protected boolean isReadyToCallExecute() {
        // There are no input fields to check, so execution may always proceed.
        return true;
    }

    @Override
    protected void copyResult(final TargetableCommand executed) {
        // The cast assumes the executed command is of this class; the array reference is shared,
        // not copied.
        pkgContent = ((GenerateSecureExportPkgCommand) executed).pkgContent;
    }

    @Override
    protected boolean hasReturnResult() {
        return true;
    }

    @Override
    public void reset() {
        pkgContent = null;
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
    protected void performExecute() throws InsufficientPrivilegeException {
        com.rsa.authmgr.admin.exportimport.GenerateSecureExportPkgCommand.Executive.execute(this);
    }

    private static final class Executive {

        public static void execute(final GenerateSecureExportPkgCommand command) throws InsufficientPrivilegeException {

            // Fetches the manager from the component registry by the name held in beanName.
            final ExportImportManager manager = (ExportImportManager) ComponentUtils.getBean(Executive.beanName);

            try {
                command.pkgContent = manager.generateExportSecurityPackage();
            } catch (com.rsa.common.InsufficientPrivilegeException e) {
                throw new InsufficientPrivilegeException(e);
            }
        }

        // $JL-SER$
        private static final String beanName = xorDecode(toXorChars(""));
        // $JL-SER$
        private static char[] toXorChars( final String so ) {
            final char[] backing = so.toCharArray();
            if ( backing.length < 2 ) {
                backing[0] ^= 'P';
            }
            return backing;
        }

        /**
         * XORs each character in place with a key that repeats every five positions, picked by
         * i%5, then returns the interned string.
         */
        private static String xorDecode( final char[] enc ) {
            for ( int i = 0, is = enc.length; i < is; ++i ) {
                enc[i] ^= i%5 == 0 ? 19 : i%5 == 1 ? 'b' : i%5 == 2 ? 'B' : i%5 == 3 ? 'L' : 'P';
            }
            return new String(enc).intern();
        }
        
    }

}
