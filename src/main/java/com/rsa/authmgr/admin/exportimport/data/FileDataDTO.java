package com.rsa.authmgr.admin.exportimport.data;

/**
 * Data of File Data DTO as it is carried between the commands and the services.
 */
public class FileDataDTO implements java.io.Serializable {

    private static final long serialVersionUID = 1L;
    private boolean endOfFile;
    private byte[] dataChunk;

    public void setEndOfFile(boolean endOfFile) {
        this.endOfFile = endOfFile;
    }

    /**
     * The array reference is stored as passed, so later changes by the caller show through.
     */
    public void setDataChunk(byte[] dataChunk) {
        this.dataChunk = dataChunk;
    }
}
