package com.rsa.common;

/**
 * A TableSpaceReadonlyLocalizableException is thrown when some operation is not allowed because a tablespace is marked as read-only.
 * 
 */
public class TableSpaceReadonlyLocalizableException extends LocalizableSystemException
{
    /**
     * Shares its serialVersionUID with TableSpaceReadonlyException; the class names keep them
     * apart.
     */
    private static final long serialVersionUID = 7536429541743254999L;

    /**
     * Constructs a new TableSpaceReadonlyLocalizableException with an associated description.
     * 
     * @param detailSummaryKey
     *            key value of the summary of the exception.
     * @param detailMessage
     *            The detail message detailing the problem that caused the exception
     */
    public TableSpaceReadonlyLocalizableException(String detailSummaryKey, String detailMessage)
    {
        // The summary key goes first and the message second, the reverse of the usual
        // message-first order.
        super(detailSummaryKey, detailMessage);
    }

}
