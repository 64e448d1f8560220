package com.rsa.ims.smtp;

import com.rsa.common.InvalidArgumentException;
import com.rsa.smtp.data.SMTPConfigurationDTO;

import java.util.HashMap;
import java.util.Map;

/**
 * Converts between the SMTP settings of an instance's configuration (the keys under the
 * "ims.mail." section that the SMTP service reads, stored as strings) and the SMTP configuration
 * DTO of the admin commands.
 */
public final class SMTPConfigConverter {

    private static final String SMTP_SECTION = "ims.mail."; //$NON-NLS-1$

    private static final String HOST = SMTP_SECTION + "smtp.host"; //$NON-NLS-1$

    private static final String PORT = SMTP_SECTION + "smtp.port"; //$NON-NLS-1$

    private static final String AUTHENTICATE = SMTP_SECTION + "smtp.auth"; //$NON-NLS-1$

    private static final String USER = SMTP_SECTION + "smtp.user"; //$NON-NLS-1$

    private static final String PASSWORD = SMTP_SECTION + "smtp.password"; //$NON-NLS-1$

    private SMTPConfigConverter() {
    }

    /**
     * Builds the DTO from the "ims.mail." configuration values. A missing port reads as 0 (the
     * mail transport's default port) and a missing auth flag as false.
     *
     * @throws InvalidArgumentException
     *             If the stored port is not a number.
     */
    public static SMTPConfigurationDTO convertToDTO(Map<String, Object> configValues)
            throws InvalidArgumentException {
        SMTPConfigurationDTO dto = new SMTPConfigurationDTO();
        dto.setHost(getString(configValues, HOST));
        String port = getString(configValues, PORT);
        try {
            // Surrounding blanks are trimmed, so " 25 " gives 25; null, "" and "   " all give 0.
            dto.setPort(port == null || port.trim().length() == 0 ? 0 : Integer.parseInt(port.trim()));
        } catch (NumberFormatException e) {
            throw new InvalidArgumentException("SMTP port is not a number: " + port, //$NON-NLS-1$
                    "INVALID_SMTP_CONFIGURATION", port); //$NON-NLS-1$
        }
        // Only "true", in any letter case, reads as true; "yes", "1" and a missing value all give
        // false.
        dto.setAuthenticate(Boolean.parseBoolean(getString(configValues, AUTHENTICATE)));
        dto.setUser(getString(configValues, USER));
        dto.setPassword(getString(configValues, PASSWORD));
        return dto;
    }

    /**
     * The reverse of {@link #convertToDTO(Map)}: a port of 0 or less is stored as no value, so the
     * mail transport uses its default port.
     */
    public static Map<String, Object> convertToConfigValues(SMTPConfigurationDTO dto) {
        Map<String, Object> configValues = new HashMap<String, Object>();
        configValues.put(HOST, dto.getHost());
        // A port of 0 or less is stored as a null value under the port key, not left out of the
        // map.
        configValues.put(PORT, dto.getPort() > 0 ? Integer.toString(dto.getPort()) : null);
        // The auth flag is always written as "true" or "false", never left out, so a stored
        // configuration always carries an explicit flag.
        configValues.put(AUTHENTICATE, Boolean.toString(dto.isAuthenticate()));
        configValues.put(USER, dto.getUser());
        configValues.put(PASSWORD, dto.getPassword());
        return configValues;
    }

    private static String getString(Map<String, Object> configValues, String key) {
        // A null map yields a DTO whose fields are all null, with port 0 and authenticate false.
        Object value = configValues == null ? null : configValues.get(key);
        // Values are read through toString, so a stored Integer 25 is read as "25".
        return value == null ? null : value.toString();
    }
}
