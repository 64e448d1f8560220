package com.rsa.riat.admin;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.security.certmanager.CertificateManager;
import com.rsa.ims.security.certmanager.StoredCertificate;

/**
 * The command for deleting multiple solutions.
 *
 */
public final class DeleteSolutionsCommand
extends TargetableCommand {
    private static final long serialVersionUID = -3816335170200728029L;

    /**
     * Holds typed GUID strings even though the field is named solutions; setGuids and getGuids
     * read and write it.
     */
    private String[] solutions;



    /**
     * {@inheritDoc}
     */
    @Override
    public void execute() throws InsufficientPrivilegeException,
            DataNotFoundException, InvalidArgumentException,
            ObjectInUseException, CommandException, SystemException {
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
            throws InsufficientPrivilegeException, DataNotFoundException,
            InvalidArgumentException, ObjectInUseException, CommandException,
            SystemException {
        super.execute(cmdTarget);
    }



    /**
     * Returns a list of guids.
     *
     * @return the list of guids
     */
    public String[] getGuids() {
        return this.solutions;
    }



    /**
     * Indicates whether this command has a result.
     *
     * @return <code>true</code> if a result exists, otherwise <code>false</code>
     */
    @Override
    protected boolean hasReturnResult() {
        return false;
    }



    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isReadyToCallExecute() {
        // An empty array counts as ready and just deletes nothing; only null is rejected.
        return (null != this.solutions);
    }



    /**
     * Handles executing the command.
     *
     * @throws InsufficientPrivilegeException if the caller has insufficient
     *                                        privilege
     * @throws DataNotFoundException if a solution cannot be found
     * @throws InvalidArgumentException if arguments do not satisfy validation
     *                                  requirements
     * @throws ObjectInUseException if a solution being deleted is in use
     */
    @Override
    protected void performExecute()
                    throws InsufficientPrivilegeException,
                           DataNotFoundException, InvalidArgumentException,
                           ObjectInUseException {
        final PrincipalAdministration principalAdmin =
                (PrincipalAdministration) ComponentUtils.getBean("PrincipalAdministration");

        // Ensure number of solutions does not exceed the limit
        if (this.solutions.length > principalAdmin.getMaxBatchSize()) {
            throw new InvalidArgumentException(
                    "Too many solutions to delete. Limit: "
                      + principalAdmin.getMaxBatchSize(),
                    "COREMGT_MAX_BATCH_SIZE_EXCEEDED",
                    Integer.toString(principalAdmin.getMaxBatchSize()));
        }
     // certificate manager
        final CertificateManager certManager = ComponentUtils.getBean(CertificateManager.class);
        
        try {
            for (int i = 0; i < this.solutions.length; i++) {
                final GUID solutionGuid;

                try {
                    // Each GUID is parsed just before its own deletion, so an invalid entry part
                    // way through the list stops the loop after the earlier ones are already
                    // deleted.
                    solutionGuid = GUID.parse2(this.solutions[i]);
                }
                catch (final GUID.UnknownGUIDTypeException e) {
                    throw new InvalidArgumentException(
                            "Invalid GUID specified in index: " + i,
                            "INVALID_GUID",
                            this.solutions[i]);
                }

                // delete solution
                principalAdmin.delete(Converter.DEFAULT_IDENTITY_SOURCE, solutionGuid);
                // lookup and delete cert
                Filter refIdFilter = Filter.equal("REF_ID", solutionGuid.getId());
        		StoredCertificate[] results = certManager.trustedSearch(Filter.and(refIdFilter, Converter.PURPOSE_FILTER));
        		if (results != null && results.length > 0) {
        			// Only the first certificate matching REF_ID and PRINCIPAL_CERT is removed,
        			// mirroring the single certificate that add stores.
        			certManager.trustedDelete(results[0].getGuid());
        		}
            }
        }
        catch (final com.rsa.common.InsufficientPrivilegeException ipe) {
            throw new InsufficientPrivilegeException(ipe);
        }
        catch (final com.rsa.common.DataNotFoundException onfe) {
            throw new DataNotFoundException(onfe);
        }
        catch (final com.rsa.common.InvalidArgumentException e) {
            throw new InvalidArgumentException(e);
        }
        catch (final com.rsa.common.ObjectInUseException e) {
            throw new ObjectInUseException(e);
        }
    }


    /**
     * Clears the list of guids.
     */
    public void reset() {
        this.solutions = null;
    }



    /**
     * Sets the list of guids.
     *
     * @param solutions
     *           the list of guids
     */
    public void setGuids(final String[] solutions) {
        this.solutions = solutions;
    }
}
