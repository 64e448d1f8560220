package com.rsa.ims.consoleintegration.service.data;

import java.io.Serializable;

/**
 * A management console, with the console extensions registered to it.
 */
public class ManagementConsoleDTO extends BaseComponentDTO implements Serializable
{
    /**
     * Kept fixed so that instances serialized earlier still deserialize.
     */
    private static final long serialVersionUID = -3705361935102961318L;

    /** The console extensions ({@link ConsoleExtensionDTO}) registered to the console */
    private Object[] consoleExtensionList;

    /**
     * @return the console extensions ({@link ConsoleExtensionDTO}) registered to the console
     */
    public Object[] getConsoleExtensionList()
    {
        // Typed as Object[], but getNotifyClientsURLs casts every entry to ConsoleExtensionDTO, so
        // an entry of another type fails there.
        return this.consoleExtensionList;
    }

    /**
     * @param aConsoleExtensionList the console extensions ({@link ConsoleExtensionDTO}) registered to the console
     */
    public void setConsoleExtensionList(Object[] aConsoleExtensionList)
    {
        this.consoleExtensionList = aConsoleExtensionList;
    }
}
