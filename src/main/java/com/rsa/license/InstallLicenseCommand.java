/*
 * Command that installs a license XML string for one instance through the LicenseService bean and
 * records the GUID of the installed license. isReadyToCallExecute gates the input, and
 * performExecute hands the work to the nested Executive, which calls the service and stores the
 * returned GUID. copyResult moves only that GUID into the calling instance. Service-layer
 * exceptions are rewrapped into their command-package counterparts so callers see the types
 * execute declares.
 */
package com.rsa.license;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.license.LicenseService;

public final class InstallLicenseCommand extends TargetableCommand {

    private static final long serialVersionUID = -8864301315790903277L;

    /**
     * Output only: the typed GUID of the installed license, null until an install succeeds or a
     * result is copied.
     */
    private String guid = null;

    private String instanceGuid = null;

    private String license = null;

    /**
     * Default constructor.
     */
    public InstallLicenseCommand() {
    }

    /**
     * Sets the two inputs; guid stays null until execution.
     */
    public InstallLicenseCommand(String instanceGuid, String licenseXml) {
        this.instanceGuid = instanceGuid;
        this.license = licenseXml;
    }

    public void setGuid(final String id) {
        this.guid = id;
    }

    public String getGuid() {
        return this.guid;
    }

    public void setInstanceGuid(final String instance) {
        this.instanceGuid = instance;
    }

    public String getInstanceGuid() {
        return this.instanceGuid;
    }

    public void setLicense(final String license) {
        this.license = license;
    }

    public String getLicense() {
        return this.license;
    }

    /**
     * @see com.rsa.command.TargetableCommand#execute()
     */
    @Override
    public void execute() throws InvalidArgumentException, InsufficientPrivilegeException,
            DuplicateDataException, InvalidLicenseException, MixedLicenseTypesException,
            CommandException, SystemException {
        super.execute();
    }

    /**
     * @see
     * com.rsa.command.TargetableCommand#execute(com.rsa.command.CommandTarget)
     */
    @Override
    public void execute(CommandTarget cmdTarget) throws InvalidArgumentException,
            InsufficientPrivilegeException, DuplicateDataException,
            InvalidLicenseException, MixedLicenseTypesException, CommandException,
            SystemException {
        super.execute(cmdTarget);
    }

    @Override
    public void reset() {
        this.license = null;
        this.instanceGuid = null;
        this.guid = null;
    }

    /**
     * Only XML licenses of at most 50000 characters are accepted.
     *
     * @see com.rsa.command.TargetableCommand#isReadyToCallExecute()
     */
    @Override
    protected boolean isReadyToCallExecute() {
        // All three conditions must hold. A 50001-character string fails on length, and a string
        // starting "<?xml" with no trailing space, or with leading whitespace, fails the prefix
        // test. The instance GUID is not checked here.
        if (license != null && license.length() <= 50000
                && license.startsWith("<?xml ")) {
            return true;
        }
        return false;
    }

    /**
     * @see com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand)
     */
    @Override
    protected void copyResult(TargetableCommand tc) throws SystemException {
        InstallLicenseCommand results = (InstallLicenseCommand) tc;
        // The inputs of this command are left as they are; only the result is taken from tc, which
        // must be an InstallLicenseCommand.
        this.guid = results.guid;
    }

    /**
     * @see com.rsa.command.TargetableCommand#performExecute()
     */
    @Override
    protected void performExecute() throws CommandException, SystemException {
        Executive.execute(this);
    }

    private static final class Executive {

        public static void execute(InstallLicenseCommand cmd)
                throws CommandException, SystemException {
            LicenseService lms = (LicenseService) ComponentUtils
                    .getBean("LicenseService");
            // A missing bean is reported as a SystemException before any parsing or install work
            // starts.
            if (lms == null) {
                throw new SystemException("CANNOT OBTAIN LICENSE SERVICE BEAN");
            }
            try {
                // GUID.parse runs first, so an unrecognized instance ID becomes
                // InvalidArgumentException with key INVALID_GUID and nothing is installed.
                cmd.setGuid(lms.installLicense(GUID.parse(cmd.getInstanceGuid()),
                            cmd.getLicense()).getTypedGuid());
            } catch (com.rsa.common.InsufficientPrivilegeException e) {
                throw new InsufficientPrivilegeException(e);
            } catch (com.rsa.common.DuplicateDataException e) {
                throw new DuplicateDataException(e);
            } catch (com.rsa.ims.license.MixedLicenseTypesException e) {
                throw new MixedLicenseTypesException(e);
            } catch (com.rsa.ims.license.CustomerLicenseMismatchException e) {
                throw new CustomerLicenseMismatchException(e);
            } catch (com.rsa.common.InvalidArgumentException e) {
                throw new InvalidArgumentException(e);
            } catch (com.rsa.ims.license.InvalidLicenseException e) {
                throw new InvalidLicenseException(e);
            } catch (GUID.UnknownGUIDTypeException e) {
                throw new InvalidArgumentException("Invalid Instance ID.", "INVALID_GUID");
            }
        }
    }
}
