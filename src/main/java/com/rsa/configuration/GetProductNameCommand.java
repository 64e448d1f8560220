/*
 * Reads the product name and product id from ProductInfo in a command that takes no input and
 * returns both strings. performExecute first asks the Authorization bean whether the caller is an
 * administrator and throws InsufficientPrivilegeException otherwise, leaving the outputs untouched
 * for other callers. Any failure while reading ProductInfo is rethrown as SystemException.
 * copyResult copies both strings from another instance of this command, and reset sets both to
 * null.
 */
package com.rsa.configuration;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.common.ProductInfo;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.da.Authorization;

/**
 * Command to get the product name and product id of the component.
 * Only administrators may execute it.
 */
public class GetProductNameCommand extends TargetableCommand {

    /**
     * The Serial Version ID.
     */
    private static final long serialVersionUID = 20120206L;
    private String productId;
    private String productName = null;

    public String getProductName() {
        return productName;
    }
    public void setProductName(String name) {
        productName = name;
    }
    public String getProductId() {
        return productId;
    }
    public void setProductId(String id) {
        productId = id;
    }


    @Override
    public void reset() {
        productName = null;
        productId = null;
    }

    @Override
    public void execute() throws DataNotFoundException,
                                 InsufficientPrivilegeException,
                                 UnexpectedDataStoreException,
                                 CommandException, SystemException {
        super.execute();
    }

    @Override
    public void execute(final CommandTarget cmdTarget)
            throws DataNotFoundException,
                   InsufficientPrivilegeException,
                   UnexpectedDataStoreException,
                   CommandException, SystemException {
        super.execute(cmdTarget);
    }

    @Override
    protected void performExecute() throws CommandException {
        // The privilege check must come before the reads so that a non-administrator never gets
        // product data.
        final boolean allow = ComponentUtils.getBean(Authorization.class).isAdmin();

        if (!allow) {
            throw new InsufficientPrivilegeException();
        }
        try {
            // If getProductName succeeds and getProductId then throws, productName already holds
            // the new name while productId keeps its previous value.
            productName = ProductInfo.getProductName();
            productId = ProductInfo.getProductId();
        } catch (Exception e) {
            // Catching Exception covers checked and unchecked failures alike and reports each as
            // SystemException.
            throw new SystemException(e);
        }
    }
    @Override
    protected boolean isReadyToCallExecute() {
        // This command just needs to be executed. No pre initialization is needed.
        return true;
    }
    // overrides TargetableCommand.copyResult
    @Override
    protected void copyResult(final TargetableCommand tc) {
        // tc must be a GetProductNameCommand, otherwise the cast throws ClassCastException.
        final GetProductNameCommand result = (GetProductNameCommand)tc;
        productName = result.getProductName();
        productId = result.getProductId();
    }

    @Override
    protected boolean hasReturnResult() {
        return true;
    }

    /**
     * Transaction option 0 and category 66 are the same values the other configuration commands
     * use.
     */
    @Override
    protected byte getTxOption() {
        return 0;
    }

    @Override
    protected byte getCmdCategory() {
        return 66;
    }
}
