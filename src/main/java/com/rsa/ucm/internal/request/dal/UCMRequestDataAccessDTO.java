package com.rsa.ucm.internal.request.dal;

/**
 * Data of UCM Request Data Access DTO as it is carried between the commands and the services.
 */
public class UCMRequestDataAccessDTO {
    /**
     * Not Serializable, unlike the other data classes; writing one to an object stream fails.
     */
    private String requestAttributeName;
    private String requestID;
    /**
     * Kept by reference; later edits to the passed array show here.
     */
    private Object[] values;

    public void setRequestAttributeName(String requestAttributeName) {
        this.requestAttributeName = requestAttributeName;
    }

    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }

    public void setValues(Object[] values) {
        this.values = values;
    }
}
