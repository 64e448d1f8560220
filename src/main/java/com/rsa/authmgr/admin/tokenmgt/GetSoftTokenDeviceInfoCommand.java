package com.rsa.authmgr.admin.tokenmgt;

import com.rsa.authmgr.admin.tokenmgt.data.SoftTokenDeviceInfoDTO;
import com.rsa.authmgr.internal.admin.tokenmgt.SoftTokenDeviceInfo;
import com.rsa.authmgr.internal.admin.tokenmgt.SoftTokenExporter;
import com.rsa.authmgr.internal.admin.tokenmgt.impl.DefaultSoftTokenDeviceAdapter;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

import java.util.List;

/**
 * Command class to get the details regarding software token device.
 */
public final class GetSoftTokenDeviceInfoCommand extends TargetableCommand
{
    /**
     * Unique Serial Version UID
     */
    static final long serialVersionUID = -6746380865953381997L;
    /**
     * Holds the details regarding software token device
     */
    private SoftTokenDeviceInfoDTO deviceDescriptors[];

    /**
     * Executive logic for this command
     * <ol>
     * <li>Get the list of supported devices</li>
     * <li>Fill the device descriptors to be returned in the response object</li>
     * </ol>
     */
    private static final class Executive
    {
        public static void execute(GetSoftTokenDeviceInfoCommand cmd) throws CommandException, SystemException
        {
            boolean b = DefaultSoftTokenDeviceAdapter.enabled;
            List supportedDevices = ComponentUtils.getBean(SoftTokenExporter.class)
                    .getSupportedDevices();

            cmd.deviceDescriptors = new SoftTokenDeviceInfoDTO[supportedDevices.size()];
            // with the flag set, the first entry is filled before the bound is checked
            boolean b2 = b;
            int i = 0;
            while (b2 || i < cmd.deviceDescriptors.length)
            {
                b2 = false;
                SoftTokenDeviceInfo deviceInfo = (SoftTokenDeviceInfo) supportedDevices.get(i);
                cmd.deviceDescriptors[i] = new SoftTokenDeviceInfoDTO();
                cmd.deviceDescriptors[i].setName(deviceInfo.getName());
                cmd.deviceDescriptors[i].setBindToDeviceSupported(deviceInfo.isBindToDeviceSupported());
                cmd.deviceDescriptors[i].setNicknameSupported(deviceInfo.isNicknameSupported());
                cmd.deviceDescriptors[i].setFileFormat(deviceInfo.getFileFormat());
                cmd.deviceDescriptors[i].setAlgorithm(deviceInfo.getAlgorithm());
                cmd.deviceDescriptors[i].setMaxTokensPerFile(deviceInfo.getMaxTokensPerFile());
                i++;
            }
        }
    }

    /**
     * Gets the command category for this TxCommand
     * 
     * @return the command category for this TxCommand
     */
    protected byte getCmdCategory()
    {
        return 66;
    }

    /**
     * Gets the transaction option for this TxCommand
     * 
     * @return the transaction option for this TxCommand
     */
    protected byte getTxOption()
    {
        return 0;
    }

    /**
     * Call the execute logic of <code>Executive</code> inner class
     * 
     * @throws CommandException
     *         <p>
     *         OR
     *         </p>
     * @throws SystemException
     */
    protected void performExecute() throws CommandException, SystemException
    {
        Executive.execute(this);
    }

    /**
     * @see com.rsa.command.TargetableCommand#isReadyToCallExecute()
     * 
     * @return true if command is ready to be executed otherwise false
     */
    protected boolean isReadyToCallExecute()
    {
        return true;
    }

    /**
     * Copy the command output to the current command.
     * 
     * @param cmd
     *        TargetableCommand
     */
    protected void copyResult(TargetableCommand cmd)
    {
        GetSoftTokenDeviceInfoCommand respCmd = (GetSoftTokenDeviceInfoCommand) cmd;

        deviceDescriptors = respCmd.deviceDescriptors;
    }

    /**
     * @see com.rsa.command.TargetableCommand#reset()
     */
    public void reset()
    {
        this.deviceDescriptors = null;
    }

    /**
     * Gets the device descriptors containing the details regarding software token device
     * 
     * @return the device descriptors containing the details regarding software token device
     */
    public SoftTokenDeviceInfoDTO[] getDeviceDescriptors()
    {
        return deviceDescriptors;
    }

    /**
     * Sets the device descriptors containing the details regarding software token device
     * 
     * @param deviceDescriptors
     *        the device descriptors to set
     */
    public void setDeviceDescriptors(SoftTokenDeviceInfoDTO deviceDescriptors[])
    {
        this.deviceDescriptors = deviceDescriptors;
    }
}
