/*
 * Adds one message count to the base process record; the primitive long reads 0 until set and
 * accepts any value, negatives included.
 */
package com.rsa.tools.common.replication.metadata;

public class StreamsPropagationInfo extends StreamsProcessInfo {
    private long propagationNumOfMsgs;
    
    public long getPropagationNumOfMsgs() {
        return propagationNumOfMsgs;
    }
    
    public void setPropagationNumOfMsgs(long propagationNumOfMsgs) {
        this.propagationNumOfMsgs = propagationNumOfMsgs;
    }    
}
