package com.rsa.riat.admin;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.common.validation.GUIDValidator;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.security.certmanager.CertificateManager;
import com.rsa.riat.admin.data.SolutionDTO;

/**
 * The command for looking up a solution.
 *
 */
public final class LookupSolutionCommand
extends TargetableCommand {
    private static final long serialVersionUID = 2892858295981551963L;

    private SolutionDTO solution;
    private String guid;

    /**
     * When set, the cached principal entry is flushed before the lookup so the read is fresh;
     * reset clears it back to false.
     */
    private boolean flushEntry;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void copyResult(final TargetableCommand tc) {
        // Only the looked-up solution is copied back from the executed instance.
        final LookupSolutionCommand results = (LookupSolutionCommand)tc;
        this.solution = results.getSolution();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute() throws InvalidArgumentException,
            DataNotFoundException, InsufficientPrivilegeException,
            CommandException, SystemException {
        super.execute();
    }


    /**
     * Executes the command for the given target.
     *
     * @param cmdTarget
     *            the command target
     */
    @Override
    public void execute(final CommandTarget cmdTarget)
            throws InvalidArgumentException, DataNotFoundException,
            InsufficientPrivilegeException, CommandException, SystemException {
        super.execute(cmdTarget);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected byte getCmdCategory() {
        return 66;
    }

    /**
     * Returns the guid.
     *
     * @return the guid
     */
    @GUIDValidator
    public String getGuid() {
        return this.guid;
    }


    /**
     * Returns the solution.
     *
     * @return the solution
     */
    public SolutionDTO getSolution() {
        return this.solution;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected byte getTxOption() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
     @Override
    protected boolean hasReturnResult() {
         return true;
    }


    /**
     * Returns the flushEntry.
     *
     * @return the flushEntry
     */
    public boolean isFlushEntry() {
        return this.flushEntry;
    }



    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isReadyToCallExecute() {
        return (null != this.guid);
    }


    /**
     * Handles executing the command.
     *
     * @throws InvalidArgumentException if any part of the check fails
     * @throws DataNotFoundException if no solution exists for the specified guid
     * @throws InsufficientPrivilegeException if the caller has insufficient
     *                                        privileges to perform the operation
     */
    @Override
    protected void performExecute()
                    throws InvalidArgumentException, DataNotFoundException,
                           InsufficientPrivilegeException {
        final CertificateManager certManager =
            ComponentUtils.getBean(CertificateManager.class);

        final PrincipalAdministration principalAdmin =
                (PrincipalAdministration) ComponentUtils.getBean("PrincipalAdministration");

        try {
            // parse2 throws UnknownGUIDTypeException for an unrecognised GUID type, which is
            // mapped to INVALID_GUID below.
            final GUID solutionGuid = GUID.parse2(this.guid);

            if (this.flushEntry) {
                principalAdmin.flushEntry(solutionGuid.getId());
            }

            // The lookup uses the same default identity source that add assigns, so a principal
            // stored under another source would not be found this way.
            final Principal prinBiz = principalAdmin.lookup(Converter.DEFAULT_IDENTITY_SOURCE, solutionGuid);
            this.solution = Converter.convert(prinBiz);
            // This runs after convert so that the certificate, if one is stored, replaces the
            // subject name on the returned solution.
            Converter.populateCertificate(certManager, solutionGuid, this.solution);
        }
        catch (final com.rsa.common.InvalidArgumentException iae) {
            throw new InvalidArgumentException(iae);
        }
        catch (final com.rsa.common.InsufficientPrivilegeException ipe) {
            throw new InsufficientPrivilegeException(ipe);
        }
        catch (final com.rsa.common.DataNotFoundException onfe) {
            throw new DataNotFoundException(onfe);
        }
        catch (final GUID.UnknownGUIDTypeException ugex) {
            throw new InvalidArgumentException(ugex.getMessage(), "INVALID_GUID");
        }
    }


    /**
     * Clears the guid, the solution and the flushEntry flag.
     */
    public void reset() {
        this.guid = null;
        this.solution = null;
        this.flushEntry = false;
    }


    /**
     * Sets the flushEntry.
     *
     * @param flushEntry
     *            the flushEntry
     */
    public void setFlushEntry(final boolean flushEntry) {
        this.flushEntry = flushEntry;
    }


    /**
     * Sets the guid.
     *
     * @param guid
     *            the guid
     */
    @GUIDValidator
    public void setGuid(final String guid) {
        this.guid = guid;
    }


    /**
     * Sets the solution.
     *
     * @param solution
     *            the solution
     */
    public void setSolution(final SolutionDTO solution) {
        this.solution = solution;
    }
}
