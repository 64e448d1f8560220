/*
 * Serializable holder for one replicated transaction: its index, raw byte payload, a replica Id
 * and a timestamp, all set once by the constructor and only read back through getters.
 */
package com.rsa.riat.replication.data;

import com.rsa.riat.replication.Id;

import java.io.Serializable;

public class ReplicatedTransactionDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long index;
    private final byte[] data;
    private final Id replicaId;
    private final long timeStamp;

    public ReplicatedTransactionDTO(final long index, final byte[] data, final Id replicaId, long timeStamp) {
        this.index = index;
        // The array reference is kept as passed and getData returns that same array.
        this.data = data;
        this.replicaId = replicaId;
        this.timeStamp = timeStamp;
    }

    public long getIndex() {
        return index;
    }

    public byte[] getData() {
        return data;
    }

    public Id getReplicaId() {
        return replicaId;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

}
