/*
 * Maps the integer status codes returned by the native library to named values with readable
 * messages; codes 0 to 8 are defined, and 0 means success.
 */
package com.rsa.ims.localis;

public enum LocalisStatus {

    LOCALIS_STATUS_SUCCESS(0, "Success"),
    LOCALIS_STATUS_FAILURE(1, "Generic unspecified error"),
    LOCALIS_STATUS_NO_MEMORY(2, "Memory allocation error"),
    LOCALIS_STATUS_NULL_PARAM(3, "Null parameter passed"),
    LOCALIS_STATUS_INVALID_PARAM(4, "Invalid parameter passed"),
    LOCALIS_STATUS_AUTHN_FAILURE(5, "Authentication failed"),
    LOCALIS_STATUS_INTERNAL(6, "Internal system error occurred"),
    LOCALIS_STATUS_FATAL(7, "Fatal internal error occurred"),
    LOCALIS_STATUS_NOT_FOUND(8, "Item queried for was not found");

    private final int status;
    private final String message;

    LocalisStatus(int status, String message) {
        this.status = status;
        this.message = message;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Linear search over values(); any other code, such as 9 or -1, throws
     * IllegalArgumentException rather than returning null.
     */
    public static LocalisStatus getStatus(int status) {
        LocalisStatus[] localisStatusArray = LocalisStatus.values();
        for (LocalisStatus localStatus: localisStatusArray) {
            if (localStatus.getStatus() == status) {
                return localStatus;
            }
        }
        throw new IllegalArgumentException("Status value " + status + " is not defined for this library");
    }
}
