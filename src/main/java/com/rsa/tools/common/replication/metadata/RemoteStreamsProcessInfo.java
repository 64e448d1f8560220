/*
 * Groups, under one remote site name, the process records tied to that remote site: a network link
 * record, the remote capture record, and local and remote propagation and apply records. Each
 * field is set and read on its own through a plain getter and setter with no checks, so any field
 * stays null until its setter runs, and setters accept null. Getters return the stored object
 * itself, so a change made through one reference is seen by every holder of it.
 */
package com.rsa.tools.common.replication.metadata;

public class RemoteStreamsProcessInfo { 
    private String remoteSiteName;
    /**
     * Typed as the common base StreamsProcessInfo rather than a subclass, so a base record or any
     * subclass record can be stored here.
     */
    private StreamsProcessInfo networkLinkInfo;
    private StreamsCaptureInfo remoteCaptureInfo;
    /**
     * Local and remote propagation share one type and differ only in which field holds them; the
     * apply pair below works the same way, so swapping the setters goes undetected.
     */
    private StreamsPropagationInfo localPropagationInfo;
    private StreamsPropagationInfo remotePropagationInfo;
    private StreamsApplyInfo localApplyInfo;
    private StreamsApplyInfo remoteApplyInfo;
    
    public String getRemoteSiteName() {
        return remoteSiteName;
    }
    
    public void setRemoteSiteName(String remoteSiteName) {
        this.remoteSiteName = remoteSiteName;
    }
    
    public StreamsProcessInfo getNetworkLinkInfo() {
        return networkLinkInfo;
    }
    
    public void setNetworkLinkInfo(StreamsProcessInfo networkLinkInfo) {
        this.networkLinkInfo = networkLinkInfo;
    }
    
    public StreamsCaptureInfo getRemoteCaptureInfo() {
        return remoteCaptureInfo;
    }
    
    public void setRemoteCaptureInfo(StreamsCaptureInfo remoteCaptureInfo) {
        this.remoteCaptureInfo = remoteCaptureInfo;
    }
    
    public StreamsPropagationInfo getLocalPropagationInfo() {
        return localPropagationInfo;
    }
    
    public void setLocalPropagationInfo(StreamsPropagationInfo localPropagationInfo) {
        this.localPropagationInfo = localPropagationInfo;
    }
    
    public StreamsPropagationInfo getRemotePropagationInfo() {
        return remotePropagationInfo;
    }
    
    public void setRemotePropagationInfo(StreamsPropagationInfo remotePropagationInfo) {
        this.remotePropagationInfo = remotePropagationInfo;
    }
    
    public StreamsApplyInfo getLocalApplyInfo() {
        return localApplyInfo;
    }
    
    public void setLocalApplyInfo(StreamsApplyInfo localApplyInfo) {
        this.localApplyInfo = localApplyInfo;
    }
    
    public StreamsApplyInfo getRemoteApplyInfo() {
        return remoteApplyInfo;
    }
    
    public void setRemoteApplyInfo(StreamsApplyInfo remoteApplyInfo) {
        this.remoteApplyInfo = remoteApplyInfo;
    }   
}
