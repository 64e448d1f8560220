/*
 * Command that asks the LicenseService bean for license usage and keeps the result as a converted
 * LicenseReportDTO array. The cachedUsage flag goes straight into the service call. copyResult
 * carries the array from an executed command back into this one, and reset restores both fields to
 * their initial values.
 */
package com.rsa.license;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.license.LicenseReport;
import com.rsa.ims.license.LicenseService;

import java.util.Collection;

public final class GetLicenseUsageCommand extends TargetableCommand {

    private static final long serialVersionUID = -8895103369824883355L;

    /**
     * Null until performExecute or copyResult fills it.
     */
    private LicenseReportDTO[] usage = null;

    /**
     * Passed unchanged to getLicenseUsage; it is false unless a caller sets it.
     */
    private boolean cachedUsage = false;

    @Override
    protected byte getTxOption() {
        return 0;
    }

    @Override
    protected byte getCmdCategory() {
        return 66;
    }

    /**
     * @see com.rsa.command.TargetableCommand#execute()
     */
    @Override
    public void execute() throws InsufficientPrivilegeException, CommandException,
            SystemException {
        super.execute();
    }

    /**
     * @see com.rsa.command.TargetableCommand#execute(com.rsa.command.CommandTarget)
     */
    @Override
    public void execute(CommandTarget cmdTarget) throws InsufficientPrivilegeException,
            CommandException, SystemException {
        super.execute(cmdTarget);
    }

    /**
     * @see com.rsa.command.TargetableCommand#performExecute()
     */
    @Override
    protected void performExecute() throws CommandException, SystemException {
        LicenseService lms = (LicenseService) ComponentUtils
                .getBean("LicenseService");
        try {
            // Conversion runs only after the service returns. A service privilege failure is
            // rethrown as the command package's InsufficientPrivilegeException, the type that
            // execute declares.
            Collection<LicenseReport> data = lms.getLicenseUsage(cachedUsage);
            usage = Converter.convertLicenseReport(data);
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            throw new InsufficientPrivilegeException(e);
        }
    }

    /**
     * @see com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand)
     */
    @Override
    protected void copyResult(TargetableCommand tc) throws SystemException {
        // The cast assumes tc is a GetLicenseUsageCommand, and any other type throws
        // ClassCastException. Only usage is copied.
        usage = ((GetLicenseUsageCommand) tc).usage;
    }

    @Override
    public void reset() {
        this.usage = null;
        this.cachedUsage = false;
    }

    /**
     * @return the usage
     */
    public LicenseReportDTO[] getUsage() {
        return this.usage;
    }

    /**
     * @param usage
     *            the usage to set
     */
    public void setUsage(LicenseReportDTO[] usage) {
        this.usage = usage;
    }

    /**
     * @return the cachedUsage
     */
    public boolean isCachedUsage() {
        return cachedUsage;
    }

    /**
     * @param cachedUsage
     *            the cachedUsage to set
     */
    public void setCachedUsage(boolean cachedUsage) {
        this.cachedUsage = cachedUsage;
    }
}
