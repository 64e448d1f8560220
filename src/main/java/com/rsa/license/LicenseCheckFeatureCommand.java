/*
 * Command that asks the LicenseService bean whether one feature of a product is licensed and
 * stores the integer result with any messages. It follows LicenseCheckCommand but also sends a
 * featureId to the four-argument checkLicense, and it compares against that class's CHECK_PASS
 * constant. copyResult carries result and messages from the executed instance into this one.
 * Service exceptions are rewrapped into the command-package types that execute declares.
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

public final class LicenseCheckFeatureCommand extends TargetableCommand {

    private static final long serialVersionUID = 9138809919119908871L;

    private String instanceGuid = null;

    private String productId = null;

    private String productVersion = null;

    private String featureId = null;

    /**
     * Defaults to 0, equal to LicenseCheckCommand.CHECK_PASS, until an execution or setResult
     * changes it.
     */
    private int result;

    private NameValuePair[] messages = null;

    /**
     * Default Constructor.
     */
    public LicenseCheckFeatureCommand() {
        super();
    }

    /**
     * Fills all four inputs; result and messages stay unset until execution.
     */
    public LicenseCheckFeatureCommand(String instanceGuid, String productId,
            String productVersion, String featureId) {
        super();
        this.instanceGuid = instanceGuid;
        this.productId = productId;
        this.productVersion = productVersion;
        this.featureId = featureId;
    }

    /**
     * Only the command category is overridden here; the transaction option comes from
     * TargetableCommand.
     */
    @Override
    protected byte getCmdCategory() {
        return 66;
    }

    /**
     * @see com.rsa.command.TargetableCommand#isReadyToCallExecute()
     */
    @Override
    protected boolean isReadyToCallExecute() {
        // Both productId and featureId are required, so a command with only a product ID is not
        // ready. instanceGuid and productVersion may be null.
        if (productId != null && featureId != null) {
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
        LicenseService lms = (LicenseService) ComponentUtils.getBean("LicenseService");
        if (lms != null) {
            try {
                // The instance ID is parsed first, so an unrecognized one fails with INVALID_GUID
                // before the service is called.
                LicenseCheckResult val = lms.checkLicense(GUID.parse(instanceGuid),
                        productId, productVersion, featureId);
                this.result = val.getResult();
                // A non-pass result such as 1 (CHECK_FAIL) converts the service's message map. A
                // pass stores an empty array, so messages is non-null after any successful run.
                if (result != LicenseCheckCommand.CHECK_PASS) {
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
        // tc must be a LicenseCheckFeatureCommand, and any other type throws ClassCastException.
        // Only result and messages are copied.
        LicenseCheckFeatureCommand cmd = (LicenseCheckFeatureCommand) tc;
        this.result = cmd.result;
        this.messages = cmd.messages;
    }

    @Override
    public void reset() {
        // All four inputs and messages are cleared, but result keeps its last value until the next
        // execution.
        this.instanceGuid = null;
        this.productId = null;
        this.productVersion = null;
        this.featureId = null;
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
     * @param productVersion
     *            the productVersion to set
     */
    public void setProductVersion(String productVersion) {
        this.productVersion = productVersion;
    }

    /**
     * @return the productVersion
     */
    public String getProductVersion() {
        return productVersion;
    }

    /**
     * @param id
     *            the featureId to set
     */
    public void setFeatureId(String id) {
        this.featureId = id;
    }

    /**
     * @return the featureId
     */
    public String getFeatureId() {
        return featureId;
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
