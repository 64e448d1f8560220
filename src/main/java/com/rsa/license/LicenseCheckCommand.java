/*
 * Command that asks the LicenseService bean whether a product is licensed and stores the integer
 * result along with any messages. Callers set the inputs through the constructor or setters.
 * performExecute calls the service and fills result and messages, and copyResult carries both from
 * the executed instance into this one. Service exceptions are rewrapped into the command-package
 * types that execute declares.
 */
package com.rsa.license;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.NameValuePair;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.license.LicenseCheckResult;
import com.rsa.ims.license.LicenseService;

public final class LicenseCheckCommand extends TargetableCommand {

    private static final long serialVersionUID = 5708086619567365770L;

    /**
     * Result codes for the service's answer; this class and LicenseCheckFeatureCommand test only
     * CHECK_PASS.
     */
    public static final int CHECK_PASS = 0;

    public static final int CHECK_FAIL = 1;

    public static final int CHECK_WARN = 2;

    private String instanceGuid = null;

    private String productId = null;

    private String productVersion = null;

    /**
     * Holds the service's result code. Before any execution it defaults to 0, which equals
     * CHECK_PASS.
     */
    private int result;

    /**
     * Null before execution. Afterwards it holds an empty array on a pass, or the service's
     * messages otherwise.
     */
    private NameValuePair[] messages = null;

    /**
     * Default Constructor.
     */
    public LicenseCheckCommand() {
        super();
    }

    public LicenseCheckCommand(String instanceGuid, String productId,
            String productVer) {
        super();
        this.instanceGuid = instanceGuid;
        this.productId = productId;
        this.productVersion = productVer;
    }

    @Override
    protected byte getTxOption() {
        return 0;
    }

    @Override
    protected byte getCmdCategory() {
        return 66;
    }

    /**
     * @see com.rsa.command.TargetableCommand#isReadyToCallExecute()
     */
    @Override
    protected boolean isReadyToCallExecute() {
        // Only productId is required; instanceGuid and productVersion may still be null when
        // execution starts.
        if (productId != null) {
            return true;
        }
        return false;
    }

    /**
     * @see com.rsa.command.TargetableCommand#execute()
     */
    @Override
    public void execute() throws InvalidArgumentException, DataNotFoundException,
            CommandException, SystemException {
        super.execute();
    }

    /**
     * @see com.rsa.command.TargetableCommand#execute(com.rsa.command.CommandTarget)
     */
    @Override
    public void execute(CommandTarget cmdTarget) throws InvalidArgumentException,
            DataNotFoundException, CommandException, SystemException {
        super.execute(cmdTarget);
    }

    /**
     * @see com.rsa.command.TargetableCommand#performExecute()
     */
    @Override
    protected void performExecute() throws InvalidArgumentException,
            DataNotFoundException, SystemException {
        LicenseService lms = (LicenseService) ComponentUtils
                .getBean("LicenseService");
        if (lms != null) {
            try {
                // GUID.parse runs before the check, so an unrecognized instance ID fails with
                // INVALID_GUID before the service is asked.
                LicenseCheckResult val = lms.checkLicense(
                        GUID.parse(instanceGuid), productId, productVersion);
                this.result = val.getResult();
                // Any non-pass code gets messages. A result of 2 (CHECK_WARN) converts the
                // service's message map, while 0 yields an empty array, so messages is non-null
                // after a successful run.
                if (result != CHECK_PASS) {
                    messages = NameValuePair.fromMap(val.getMessages());
                } else {
                    messages = new NameValuePair[0];
                }
            } catch (com.rsa.common.InvalidArgumentException e) {
                throw new InvalidArgumentException(e);
            } catch (com.rsa.common.DataNotFoundException e) {
                throw new DataNotFoundException(e);
            } catch (GUID.UnknownGUIDTypeException e) {
                throw new InvalidArgumentException("Invalid Instance ID.", "INVALID_GUID");
            }
        } else {
            // A missing bean is reported as a SystemException rather than a command exception.
            throw new SystemException("CANNOT OBTAIN LICENSE SERVICE BEAN");
        }
    }

    /**
     * @see com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand)
     */
    @Override
    protected void copyResult(TargetableCommand tc) throws SystemException {
        // tc must be a LicenseCheckCommand, and any other type throws ClassCastException. Only the
        // outputs are copied; the inputs stay.
        LicenseCheckCommand cmd = (LicenseCheckCommand) tc;
        this.result = cmd.result;
        this.messages = cmd.messages;
    }

    @Override
    public void reset() {
        // The inputs and messages are cleared, but result keeps its last value until the next
        // execution overwrites it.
        this.instanceGuid = null;
        this.productId = null;
        this.productVersion = null;
        this.messages = null;
    }

    /**
     * @param instance
     *            the instanceGuid to set
     */
    public void setInstanceGuid(String instance) {
        this.instanceGuid = instance;
    }

    /**
     * @return the instanceGuid
     */
    public String getInstanceGuid() {
        return instanceGuid;
    }

    /**
     * @param id
     *            the productId to set
     */
    public void setProductId(String id) {
        this.productId = id;
    }

    /**
     * @return the productId
     */
    public String getProductId() {
        return productId;
    }

    /**
     * @param version
     *            the productVersion to set
     */
    public void setProductVersion(String version) {
        this.productVersion = version;
    }

    /**
     * @return the productVersion
     */
    public String getProductVersion() {
        return productVersion;
    }

    /**
     * @return the result
     */
    public int getResult() {
        return result;
    }

    /**
     * @param result
     *            the result to set
     */
    public void setResult(int result) {
        this.result = result;
    }

    /**
     * @return the messages
     */
    public NameValuePair[] getMessages() {
        return messages;
    }

    /**
     * @param messages
     *            the messages to set
     */
    public void setMessages(NameValuePair[] messages) {
        this.messages = messages;
    }

}
