package com.rsa.ims.database.replication.status.data;

/**
 * The class represents network link between two streams process site
 */
public class LinkStreams
{
    // remote site name
    private String remoteSiteName;

    // the network link status between the local streams process to the remote streams process
    private StreamsProcess network;

    // the remote streams capture process
    private StreamsCapture remoteCapture;

    // the local propagation process status
    private StreamsPropagation localPropagation;

    // the remote propagation process status
    private StreamsPropagation remotePropagation;

    // the local streams apply process
    private StreamsApply localApply;

    // the remote streams apply process
    private StreamsApply remoteApply;

    /**
     * gets the remote site name
     * @return remote site name
     */
    public String getRemoteSiteName()
    {
        // The loader stops at a remote name of "standalone" (ignoring case), so that name is never
        // stored here.
        return remoteSiteName;
    }

    /**
     * sets the remote site name
     * 
     * @param remoteSiteName the remote site name
     */
    public void setRemoteSiteName(String remoteSiteName)
    {
        this.remoteSiteName = remoteSiteName;
    }

    /**
     * gets the streams process for the network link to local streams process to the remote streams
     * process
     * 
     * @return the streams process for the network link to local streams process to the remote
     *         streams process
     */
    public StreamsProcess getNetwork()
    {
        // Only status and error are filled for the network link, because it is a plain
        // StreamsProcess.
        return network;
    }

    /**
     * sets the streams process for the network link to local streams process to the remote streams
     * process
     * 
     * @param network the streams process for the network link to local streams process to the
     *            remote streams process
     */
    public void setNetwork(StreamsProcess network)
    {
        this.network = network;
    }

    /**
     * gets the remote streams capture process 
     * @return the remote streams capture process
     */
    public StreamsCapture getRemoteCapture()
    {
        // The sizes read 0 when their columns were NULL, because getLong maps NULL to 0.
        return remoteCapture;
    }

    /**
     * sets the remote streams capture process 
     * @param remoteCapture the remote streams capture process
     */
    public void setRemoteCapture(StreamsCapture remoteCapture)
    {
        this.remoteCapture = remoteCapture;
    }

    /**
     * gets the local streams propagation process
     * @return the local streams propagation process
     */
    public StreamsPropagation getLocalPropagation()
    {
        // The message count is 0 when the source column was NULL.
        return localPropagation;
    }

    /**
     * sets the local streams propagation process
     * @param localPropagation the local streams propagation process
     */
    public void setLocalPropagation(StreamsPropagation localPropagation)
    {
        this.localPropagation = localPropagation;
    }

    /**
     * gets the remote streams propagation process
     * @return the remote streams propagation process
     */
    public StreamsPropagation getRemotePropagation()
    {
        return remotePropagation;
    }

    /**
     * sets the remote streams propagation info
     * @param remotePropagation the remote streams propagation process
     */
    public void setRemotePropagationInfo(StreamsPropagation remotePropagation)
    {
        // This is the setter for the value getRemotePropagation returns, even though the names
        // differ.
        this.remotePropagation = remotePropagation;
    }

    /**
     * gets the local streams apply process
     * @return the local streams apply process
     */
    public StreamsApply getLocalApply()
    {
        // Carries the local UTC time and zone read once from the site's capture row. Every link
        // shares the same values.
        return localApply;
    }

    /**
     * sets the local streams apply process
     * @param localApply the local streams apply process
     */
    public void setLocalApply(StreamsApply localApply)
    {
        this.localApply = localApply;
    }

    /**
     * gets the remote streams apply process
     * @return the remote streams apply process
     */
    public StreamsApply getRemoteApply()
    {
        // Carries the remote site's own UTC time and zone, taken from that link's row.
        return remoteApply;
    }

    /**
     * sets the remote streams apply process
     * @param remoteApply the remote streams apply process
     */
    public void setRemoteApply(StreamsApply remoteApply)
    {
        this.remoteApply = remoteApply;
    }

}
