/*
 * Runs an application trust search for a filter and a result limit, and keeps the found trusts as
 * TrustDTO objects on the command. A caller sets the filter and a limit of at least 1.
 * performExecute passes the work to the nested Executive, which gets the TrustAdministration bean,
 * searches with those two values, converts each Trust and stores the array through setTrusts.
 * copyResult takes that array from another instance of this command, and reset clears the inputs
 * and the result so the instance can be set up again.
 */
package com.rsa.admin;

import com.rsa.admin.data.TrustDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.Trust;
import com.rsa.ims.admin.TrustAdministration;
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.common.validation.NumberRangeValidator;
import com.rsa.ims.components.ComponentUtils;

/**
 * Searches application trusts.
 * 
 */
public class SearchApplicationTrustsCommand extends TargetableCommand {

    private static final long serialVersionUID = -4231898206118641712L;
    /**
     * Starts at 0, so the command is not ready to run until setLimit is given a positive value.
     */
    private int limit = 0;
    /**
     * Null until a search stores a result or after reset; a completed search always stores a
     * non-null array, even when nothing matches.
     */
    private TrustDTO[] trusts = null;
    private Filter filter = Filter.empty();

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    protected byte getTxOption() {
        return 1;
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    protected byte getCmdCategory() {
        return 66;
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public void execute() throws InvalidArgumentException, CommandException, SystemException {
        super.execute();
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public void execute(CommandTarget cmdTarget) throws InvalidArgumentException, CommandException, SystemException {
        super.execute(cmdTarget);
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    protected void performExecute()
            throws InvalidArgumentException, UnexpectedDataStoreException, InsufficientPrivilegeException, DataNotFoundException {
        Executive.performExecute(this);
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    protected void copyResult(TargetableCommand tc) {
        SearchApplicationTrustsCommand search = (SearchApplicationTrustsCommand) tc;
        // Only the array reference is assigned, so both command instances share the same array
        // object afterwards.
        trusts = search.trusts;
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public void reset() {
        // Restores the same values as the field initializers, so setLimit must be called again
        // before the command counts as ready.
        this.filter = Filter.empty();
        this.trusts = null;
        this.limit = 0;
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    protected boolean isReadyToCallExecute() {
        // Both conditions must hold: for example, limit 0 (the default and the value after reset)
        // or a filter set to null makes this return false.
        if (limit <= 0 ||
                filter == null) {
            return false;
        }
        return true;
    }

    /**
     * Sets the filter.
     * 
     * @param filter filter specified
     */
    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    /**
     * Returns filter.
     * 
     * @return filter
     */
    @NullValidator
    public Filter getFilter() {
        return filter;
    }

    /**
     * Sets the limit property.
     * 
     * @param limit value to set limit
     */
    public void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * Returns limit.
     * 
     * @return limit
     */
    @NumberRangeValidator(minimumValue = 1)
    public int getLimit() {
        return limit;
    }

    /**
     * Returns trusts.
     * 
     * @return trusts
     */
    public TrustDTO[] getTrusts() {
        return this.trusts;
    }

    /**
     * Sets trusts.
     * 
     * @param trusts trusts found
     */
    public void setTrusts(TrustDTO[] trusts) {
        this.trusts = trusts;
    }

    /**
     * Implements the actual functionality of the command. The performExecute
     * method should be called from the enclosing command.
     */
    private static final class Executive {

        private static void performExecute(SearchApplicationTrustsCommand searchCmd)
                throws UnexpectedDataStoreException, InsufficientPrivilegeException,
                DataNotFoundException, InvalidArgumentException {

            try {
                TrustAdministration trustAdmin = (TrustAdministration) ComponentUtils.getBean("TrustAdministration");
                // The limit is handed to the service and not applied again here, so the stored
                // array has whatever length the service returns.
                Trust[] trusts = trustAdmin.searchApplicationTrust(searchCmd.getFilter(), searchCmd.getLimit());
                // A null and an empty answer are both stored as an empty array, so getTrusts never
                // returns null after this method completes.
                if (trusts == null || trusts.length == 0) {
                    searchCmd.setTrusts(new TrustDTO[0]);
                } else {
                    // The result has the same length and order as the service answer: element i of
                    // trusts becomes element i of result.
                    TrustDTO[] result = new TrustDTO[trusts.length];
                    for (int i = 0; i < trusts.length; i++) {
                        result[i] = Converter.convert(trusts[i]);
                    }
                    searchCmd.setTrusts(result);
                }

            } catch (com.rsa.common.InsufficientPrivilegeException ipe) {
                // Each common-layer exception becomes the command-layer exception of the same
                // simple name, built from the original exception; other exceptions are not caught
                // here.
                throw new InsufficientPrivilegeException(ipe);
            } catch (com.rsa.common.DataNotFoundException dnfe) {
                throw new DataNotFoundException(dnfe);
            } catch (com.rsa.common.InvalidArgumentException iae) {
                throw new InvalidArgumentException(iae);
            }
        }
    }
}
