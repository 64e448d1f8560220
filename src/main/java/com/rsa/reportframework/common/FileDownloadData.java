package com.rsa.reportframework.common;

import java.io.Serializable;

/**
 * One page of an exported report file, and whether it is the last one.
 */
public class FileDownloadData implements Serializable {

    private static final long serialVersionUID = 6409541797018735135L;

    private String data;

    /**
     * Defaults to false; only setEndOfData(true) marks a page as the final one.
     */
    private boolean endOfData;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public boolean isEndOfData() {
        return endOfData;
    }

    public void setEndOfData(boolean endOfData) {
        this.endOfData = endOfData;
    }
}
