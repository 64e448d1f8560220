package com.rsa.ims.database.replication.status.data;

/**
 *  The class represents propagation process.
 */
public class StreamsPropagation extends StreamsProcess
{
    // the number of the messages in the propagation queue
    private long propagationNumOfMsgs;


    /**
     * gets the number of the messages in the propagation queue
     * @return the number of the messages in the propagation queue
     */
    public long getPropagationNumOfMsgs()
    {
        // Reads 0 when the source column was NULL, because getLong maps SQL NULL to 0. An empty
        // queue and a missing count look the same.
        return propagationNumOfMsgs;
    }

    /**
     * sets the number of the messages in the propagation queue
     * @param numOfMsgs the number of the messages in the propagation queue
     */
    public void setPropagationNumOfMsgs(long numOfMsgs)
    {
        this.propagationNumOfMsgs = numOfMsgs;
    }
}
