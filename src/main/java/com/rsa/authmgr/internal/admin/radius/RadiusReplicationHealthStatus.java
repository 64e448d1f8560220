/*
 * Mutable holder for one replica server's result from a replication health check: its name,
 * whether an error was found, a raw error status and a decorated status text. The constructor sets
 * only the name, and the other fields keep their defaults until their setters run.
 */
package com.rsa.authmgr.internal.admin.radius;

/**
 * 
 * an object to hold information relevant to a replication status check
 * 
 */
public class RadiusReplicationHealthStatus {
    /**
     * Defaults to false, so a status whose setErrorDetected was never called reads as no error.
     */
    private boolean errorDetected;

    private String replicaServerName;

    private String errorStatus;

    /**
     * Null until setDecoratedStatus runs, and stored separately from errorStatus.
     */
    private String decoratedStatus;
    
    /**
     * create an empty object and set the replica server name
     * @param replicaServerName
     */
    public RadiusReplicationHealthStatus( String replicaServerName ) {
        this.replicaServerName = replicaServerName;
    }

    public String getDecoratedStatus() {
        return decoratedStatus;
    }

    public void setDecoratedStatus( String decoratedStatus ) {
        this.decoratedStatus = decoratedStatus;
    }

    public boolean isErrorDetected() {
        return errorDetected;
    }

    public void setErrorDetected( boolean errorDetected ) {
        this.errorDetected = errorDetected;
    }

    public String getReplicaServerName() {
        return replicaServerName;
    }

    public void setReplicaServerName( String replicaServerName ) {
        this.replicaServerName = replicaServerName;
    }

    public String getErrorStatus() {
        return errorStatus;
    }

    public void setErrorStatus( String errorStatus ) {
        this.errorStatus = errorStatus;
    }
    
    
    /**
     * Joins all four fields into one bracketed line, and any string field that was never set
     * appears as null.
     */
    public String toString(){
    	StringBuilder sb = new StringBuilder();
    	sb.append("[RadiusReplicationHealthStatus: ");
    	sb.append("replicaServerName").append(this.replicaServerName).append(" ");
    	sb.append(",errorDetected: ").append(this.errorDetected).append(" ");
    	sb.append(",errorStatus: ").append(this.errorStatus).append(" ");
    	sb.append(",decoratedStatus: ").append(this.decoratedStatus);
    	sb.append("]");
    	return sb.toString();
    }

}
