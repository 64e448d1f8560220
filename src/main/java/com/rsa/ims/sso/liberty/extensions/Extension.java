package com.rsa.ims.sso.liberty.extensions;

import java.io.Serializable;

/**
 * Common interface for extension elements.
 */
public interface Extension extends Serializable
{
    /**
     * Gets the extension ID representing this particular extension.
     * 
     * @return the extension ID of this extension element.
     */
    public String getExtensionID();
}
