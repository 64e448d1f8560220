package com.rsa.authmgr.admin.tokenmgt;

import com.rsa.authmgr.admin.tokenmgt.data.DistributeSoftTokenRequest;
import com.rsa.command.TargetableCommand;

/**
 * Command class to generate TSF file.
 */
public class GenerateSoftTokenTSFCommand extends TargetableCommand
{
    /**
     * Unique Serial Version UID
     */
    private static final long serialVersionUID = -4539526349761178978L;
    /**
     * TSF file generated
     */
    private String tsf = "";
    /**
     * Distribute request
     */
    private DistributeSoftTokenRequest softTokenRequest = null;

    /**
     * @see com.rsa.command.TargetableCommand#reset()
     */
    @Override
    public void reset()
    {
        tsf = "";
        softTokenRequest = null;
    }

    /**
     * Gets the TSF file generated after executing the TxCommand
     * 
     * @return the TSF file generated after executing the TxCommand
     */
    public String getTsf()
    {
        return tsf;
    }

    /**
     * Sets the TSF file generated after executing the TxCommand
     * 
     * @param tsf
     *        the TSF file generated after executing the TxCommand to set
     */
    public void setTsf(String tsf)
    {
        this.tsf = tsf;
    }

    /**
     * Gets the software token distribution request
     * 
     * @return the software token distribution request
     */
    public DistributeSoftTokenRequest getSoftTokenRequest()
    {
        return softTokenRequest;
    }

    /**
     * Sets the software token distribution request
     * 
     * @param softTokenRequest
     *        the software token distribution request to set
     */
    public void setSoftTokenRequest(DistributeSoftTokenRequest softTokenRequest)
    {
        this.softTokenRequest = softTokenRequest;
    }
}
