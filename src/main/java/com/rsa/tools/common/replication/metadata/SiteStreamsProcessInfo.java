/*
 * Pairs one local capture record with a growing list of per-remote-site records, appended through
 * addRemoteStreamsProcessInfo.
 */
package com.rsa.tools.common.replication.metadata;

import java.util.ArrayList;
import java.util.List;

public class SiteStreamsProcessInfo {
    private StreamsCaptureInfo localCaptureInfo;
    /**
     * Starts empty, so the getter never returns null; it hands out the live list, so callers and
     * the add method change the same list, keeping nulls and duplicates as given.
     */
    private List<RemoteStreamsProcessInfo> remoteStreamsProcessInfoList = new ArrayList<RemoteStreamsProcessInfo>();
   
    public StreamsCaptureInfo getCaptureInfo() {
        return localCaptureInfo;
    }

    public void setCaptureInfo(StreamsCaptureInfo captureInfo) {
        this.localCaptureInfo = captureInfo;
    }

    public List<RemoteStreamsProcessInfo> getRemoteStreamsProcessInfoList() {
        return remoteStreamsProcessInfoList;
    }
    
    public void addRemoteStreamsProcessInfo(RemoteStreamsProcessInfo remoteStreamsProcessInfo) {
        this.remoteStreamsProcessInfoList.add(remoteStreamsProcessInfo);
    }        
}
