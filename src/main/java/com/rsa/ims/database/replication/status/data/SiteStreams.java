package com.rsa.ims.database.replication.status.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The class represents the streams capture process, apply process and network link between the
 * local streams process and the remote streams site.
 */
public class SiteStreams
{
    // local capture process streams
    private StreamsCapture localCapture;

    // local site name
    private String localSiteName;

    // streams status to each remote site 
    private List<LinkStreams> linkList = new ArrayList<LinkStreams>();

    /**
     * returns the local streams capture process
     * @return the local streams capture process
     */
    public StreamsCapture getLocalCapture()
    {
        // For a standalone site only the status is filled, and the other fields stay at their
        // defaults.
        return localCapture;
    }

    /**
     * sets the local streams capture process 
     * @param localCapture the local streams capture process
     */
    public void setLocalCapture(StreamsCapture localCapture)
    {
        this.localCapture = localCapture;
    }

    /**
     * gets the local streams site name
     * @return the local streams site name
     */
    public String getLocalSiteName()
    {
        // Holds the app server host name set by ReplicationStatusAccess.
        return localSiteName;
    }

    /**
     * sets the local streams site name 
     * @param localSiteName the local streams site name
     */
    public void setLocalSiteName(String localSiteName)
    {
        this.localSiteName = localSiteName;
    }

    /**
      * returns the network link streams list between the local streams process and the streams process 
      * to each remote site
      * @return the network link streams list between the local streams process and the streams process 
      * to each remote site
      */
    public List<LinkStreams> getLinkList()
    {
        // Returns the live list, not a copy, so changes made through it show up here.
        return this.linkList;
    }

    /**
     * adds the streams network link between the local streams process to the streams process for a
     * remote site
     * 
     * @param link the streams network link between the local streams process to the streams process for a
     * remote site
     */
    public void addLink(LinkStreams link)
    {
        // Keeps insertion order, which follows the row order of the status cursor. Duplicates are
        // not checked.
        this.linkList.add(link);
    }
}
