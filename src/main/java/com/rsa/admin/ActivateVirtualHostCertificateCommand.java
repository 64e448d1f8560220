/*
 * Activates a key and certificate pair, chosen by its key alias, through the
 * VirtualHostAdministration bean. The caller sets the alias and then runs either execute form;
 * both forms hand off to TargetableCommand. The activation itself happens in performExecute, which
 * forwards to the private Executive helper. Executive turns each business-layer exception from
 * com.rsa.common into the command-layer exception of the same simple name, and lets
 * SystemException through unchanged.
 */
package com.rsa.admin;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.VirtualHostAdministration;
import com.rsa.ims.components.ComponentUtils;

/**
 * Activate the private key / certificate pair with the given key alias, to be used as the virtual host credential.
 */
public class ActivateVirtualHostCertificateCommand extends TargetableCommand {

    private static final long serialVersionUID = 7126243595697128854L;

    /**
     * Alias handed to the administration bean as is. It is null until setKeyAlias is called and
     * again after reset, and nothing in this class checks it first.
     */
    private String keyAlias = null;

    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.command.Command#execute()
     */
    public void execute()
        throws InsufficientPrivilegeException,
            DuplicateDataException,
            InvalidArgumentException,
            ConcurrentUpdateException,
            DataNotFoundException,
            ObjectInUseException,
            CommandException,
            SystemException {
        // Pure delegation; the override adds only the throws clause that lists the command-layer
        // exceptions this command can surface.
        super.execute();
    }

    /**
     * Same delegation for a given CommandTarget.
     */
    public void execute( CommandTarget target )
        throws InsufficientPrivilegeException,
            DuplicateDataException,
            InvalidArgumentException,
            ConcurrentUpdateException,
            DataNotFoundException,
            ObjectInUseException,
            CommandException,
            SystemException {
        super.execute( target );
    }

    /**
     * Clears the only input; no result is kept on this command.
     */
    public void reset() {
        this.keyAlias = null;
    }

    /**
     * Forwards to the static helper, which reads the alias through the command passed in.
     */
    protected void performExecute()
        throws CommandException {
        ActivateVirtualHostCertificateCommand.Executive.performExecute( this );
    }

    /**
     * Holds no state; everything it uses comes from the cmd argument.
     */
    private static final class Executive {
        protected static void performExecute( ActivateVirtualHostCertificateCommand cmd )
            throws CommandException {
            // The bean is fetched by name on every execution rather than cached in a field.
            VirtualHostAdministration vhAdmin =
                    (VirtualHostAdministration) ComponentUtils.getBean("VirtualHostAdministration");
            try {
                vhAdmin.activateVirtualHostCertificate( cmd.keyAlias );
            } catch( SystemException se ) {
                // Caught ahead of the business exceptions and rethrown without wrapping.
                throw se;
            } catch( com.rsa.common.InsufficientPrivilegeException ipe ) {
                // From here on, each catch wraps the original exception by passing it to the
                // constructor of the command-layer class with the same simple name.
                throw new InsufficientPrivilegeException( ipe );
            } catch( com.rsa.common.DuplicateDataException doe ) {
                throw new DuplicateDataException( doe );
            } catch( com.rsa.common.InvalidArgumentException ire ) {
                throw new InvalidArgumentException( ire );
            } catch( com.rsa.common.ConcurrentUpdateException cue ) {
                throw new ConcurrentUpdateException( cue );
            } catch( com.rsa.common.DataNotFoundException dnfe ) {
                throw new DataNotFoundException( dnfe );
            } catch( com.rsa.common.ObjectInUseException e ) {
                throw new ObjectInUseException( e );
            }
        }
    }

    public String getKeyAlias() {
        return this.keyAlias;
    }

    public void setKeyAlias( String keyAlias ) {
        this.keyAlias = keyAlias;
    }

}
