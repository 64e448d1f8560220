package com.rsa.configuration;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.configuration.ConfigurationService;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * The configuration utilities used by IMS and its administration.
 */
public final class ConfigUtils {
    private static final String RADIUS_INI_FILE = "radius/radius.ini";
    private static final String IPv6_DISABLE_ON = "Enable = 0 ; disable IPv6 networking";
    private static final String IPv6_DISABLE_OFF = ";Enable = 0 ; disable IPv6 networking";
    private static final String IPv6_ENABLE_ON = "Enable = 1 ; enable IPv6 networking";
    private static final String IPv6_ENABLE_OFF = ";Enable = 1 ; enable IPv6 networking";


    public static final boolean ENABLE_RADIUS_IPv6 = true;
    public static final boolean DISABLE_RADIUS_IPv6 = false;

    /**
     * Reads the deployment-wide flag through the read-only configuration bean.
     */
    public static boolean getIPV6Enabled() throws InsufficientPrivilegeException, DataNotFoundException {
        final ConfigurationService config = (ConfigurationService) ComponentUtils.getBean("ReadOnlyConfigurationService");

        final Map<String, Object> properties = config.getConfiguration(IMSGUID.DEPLOYMENT_ID.getId(),
                                                                                            "ims.ipv6.enabled");

        // A missing or non-"true" value gives false; Boolean.valueOf(null) is false.
        return Boolean.valueOf((String) properties.get("ims.ipv6.enabled"));
    }

    /**
     * Set the RADIUS IPv6 configuration
     * @param enableIPv6 true to enable IPv6 networking, false to disable it
     * @throws IOException
     */
    public static void setRadiusIPv6Configuration(boolean enableIPv6) throws IOException {
        final File file = new File(getRadiusIniFilename());

        String content = FileUtils.readFileToString(file);

        if (enableIPv6) {
            // The file is changed only when the enable line is still commented out, so a repeat
            // call does nothing.
            if (content.contains(IPv6_ENABLE_OFF)) {
                // The literals hold no regex metacharacters, so replaceAll behaves like a plain
                // text replace.
                content = content.replaceAll(IPv6_DISABLE_ON, IPv6_DISABLE_OFF);
                // Replacing the enable line second matters: it is a prefix-free match of the
                // ";Enable = 1" form only, unlike the disable line handled first.
                content = content.replaceAll(IPv6_ENABLE_OFF, IPv6_ENABLE_ON);
                FileUtils.writeStringToFile(file, content);
            }
        } else {
            // The file is changed only when the disable line is commented out, so a repeat call
            // does nothing.
            if (content.contains(IPv6_DISABLE_OFF)) {
                content = content.replaceAll(IPv6_DISABLE_OFF, IPv6_DISABLE_ON);
                content = content.replaceAll(IPv6_ENABLE_ON, IPv6_ENABLE_OFF);
                FileUtils.writeStringToFile(file, content);
            }
        }
    }

    /**
     * Get the location of radius.ini file in deployment
     * @return the path of the radius.ini file
     */
    public static String getRadiusIniFilename() {
        return getRSAHome() + File.separator + RADIUS_INI_FILE;
    }

    /**
     * Get the RSA home folder location
     * @return the RSA home folder path
     */
    public static String getRSAHome() {
        // The properties.directory property must be set and at least two levels deep, or this
        // fails with NullPointerException.
        File utilEtcDir = new File(System.getProperty("properties.directory"));

        //Get parent of util/etc => rsa/
        String rsaHome = utilEtcDir.getParentFile().getParent();

        return rsaHome;
    }
}
