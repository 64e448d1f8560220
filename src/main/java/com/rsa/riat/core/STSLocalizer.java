/*
 * Resolves message keys to localized text by searching an ordered list of resource bundles, then
 * fills the placeholders with MessageFormat. The constructor builds the list once: optional custom
 * STS bundle, default STS bundle, optional custom general bundle, default general bundle. Earlier
 * bundles therefore override later ones for the same key. Both getLocalizedMessage overloads read
 * the key and parameters from an exception and pass them to getMessage.
 */
package com.rsa.riat.core;

import com.rsa.common.LocalizableException;
import com.rsa.common.LocalizableSystemException;

import java.text.FieldPosition;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Purpose: Localizes all STS messages.
 */
public class STSLocalizer
{
    private static final String STS_CUSTOM_RESOURCE_BUNDLE = "resources.STSMessages_i18n";

    private static final String STS_DEFAULT_RESOURCE_BUNDLE = "STSMessages_i18n";

    private static final String CUSTOM_RESOURCE_BUNDLE = "resources.Messages_i18n";

    private static final String DEFAULT_RESOURCE_BUNDLE = "Messages_i18n";

    /**
     * Search order for lookups; only the constructor adds to it.
     */
    private LinkedList<ResourceBundle> resourceBundleList = new LinkedList<ResourceBundle>();

    public STSLocalizer()
    {
        try
        {
            // Custom bundles are optional: if one is absent, its MissingResourceException is
            // swallowed and the list simply skips it.
            this.resourceBundleList.add(ResourceBundle.getBundle(STS_CUSTOM_RESOURCE_BUNDLE));

        }
        catch (MissingResourceException e)
        {

        }
        // Default bundles are loaded for Locale.US and are not caught, so a missing one makes
        // construction fail.
        this.resourceBundleList.add(ResourceBundle.getBundle(STS_DEFAULT_RESOURCE_BUNDLE, Locale.US));

        try
        {
            this.resourceBundleList.add(ResourceBundle.getBundle(CUSTOM_RESOURCE_BUNDLE));
        }
        catch (MissingResourceException e)
        {

        }
        this.resourceBundleList.add(ResourceBundle.getBundle(DEFAULT_RESOURCE_BUNDLE, Locale.US));

    }

    public String getLocalizedMessage(LocalizableException ex)
    {
        return getMessage(ex.getMessageKey(), ex.getParameters());
    }

    public String getMessage(String messageKey, Object[] parameters)
    {
        String localizedMessage = getMessageFromResourceBundle(messageKey);

        if (localizedMessage == null || localizedMessage.equals(""))
        {
            // Fallback when no bundle has the key; for key X with parameters a and b this gives
            // "Unknown message key: X [a, b]", which still goes through MessageFormat.
            localizedMessage = "Unknown message key: " + messageKey + ' ' + Arrays.asList(parameters);
        }

        MessageFormat messageFormat = new MessageFormat(localizedMessage);
        localizedMessage = messageFormat.format(parameters, new StringBuffer(), new FieldPosition(0)).toString();

        return localizedMessage;
    }

    /**
     * Returns an empty string, never null, when no bundle has the key.
     */
    private String getMessageFromResourceBundle(String messageKey)
    {
        // Try to get message from the different resource bundles
        ListIterator<ResourceBundle> itr = resourceBundleList.listIterator();
        // Walks the bundles in list order and returns the first hit; a bundle lacking the key
        // throws MissingResourceException, which is ignored so the next bundle is tried.
        while (itr.hasNext())
        {
            ResourceBundle resourceBundle = itr.next();
            try
            {
                return (resourceBundle.getString(messageKey));
            }
            catch (MissingResourceException e)
            {

            }
        }

        // If no resource bundle has that key..
        return "";
    }

    public String getLocalizedMessage(LocalizableSystemException ex)
    {
        return getMessage(ex.getMessageKey(), ex.getParameters());
    }

}
