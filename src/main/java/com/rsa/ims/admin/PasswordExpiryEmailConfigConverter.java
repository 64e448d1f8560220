package com.rsa.ims.admin;

import com.rsa.admin.data.PasswordExpiryEmailConfigurationDTO;
import com.rsa.common.InvalidArgumentException;

import java.util.HashMap;
import java.util.Map;

/**
 * Converts the settings of the password expiry e-mail between their DTO and the configuration
 * values kept under {@link #PASSWORD_EXPIRY_SECTION}.
 */
public final class PasswordExpiryEmailConfigConverter {

    /** Section (key prefix) of the password expiry e-mail settings in the configuration */
    public static final String PASSWORD_EXPIRY_SECTION = "ims.password_expiry_email.";

    static final String ENABLED = PASSWORD_EXPIRY_SECTION + "enabled";
    static final String FROM = PASSWORD_EXPIRY_SECTION + "from";
    static final String SUBJECT = PASSWORD_EXPIRY_SECTION + "subject";
    /** The days ahead of expiry, as a comma separated list */
    static final String DAYS_AHEAD = PASSWORD_EXPIRY_SECTION + "days_ahead";

    private PasswordExpiryEmailConfigConverter() {
    }

    /**
     * Builds the configuration values of the given settings.
     * @param dto the settings
     * @return the values, keyed by their configuration names
     */
    public static Map<String, Object> convertToConfigValues(PasswordExpiryEmailConfigurationDTO dto) {
        Map<String, Object> values = new HashMap<String, Object>();
        // Stored as "true" or "false". convertToDTO reads it back with Boolean.parseBoolean, which
        // yields false for any text other than "true" in any case.
        values.put(ENABLED, Boolean.toString(dto.isEmailNotificationEnabled()));
        // FROM and SUBJECT go in as given, null included, since HashMap allows null values.
        values.put(FROM, dto.getFrom());
        values.put(SUBJECT, dto.getEmailSubject());
        StringBuilder days = new StringBuilder();
        int[] daysAhead = dto.getExpiryDaysAhead();
        // For example, {7, 14, 30} becomes "7,14,30". A null or empty array gives "", which
        // convertToDTO turns back into an empty array.
        for (int i = 0; daysAhead != null && i < daysAhead.length; i++) {
            if (i > 0) {
                days.append(',');
            }
            days.append(daysAhead[i]);
        }
        values.put(DAYS_AHEAD, days.toString());
        return values;
    }

    /**
     * Builds the settings from the configuration values of the section; missing values give
     * disabled notification, no sender, no subject and no days.
     * @param values the configuration values of the section
     * @return the settings
     * @throws InvalidArgumentException if the days ahead are not a list of numbers
     */
    public static PasswordExpiryEmailConfigurationDTO convertToDTO(Map<String, Object> values)
            throws InvalidArgumentException {
        PasswordExpiryEmailConfigurationDTO dto = new PasswordExpiryEmailConfigurationDTO();
        dto.setEmailNotificationEnabled(Boolean.parseBoolean(asString(values.get(ENABLED))));
        dto.setFrom(asString(values.get(FROM)));
        dto.setEmailSubject(asString(values.get(SUBJECT)));
        String days = asString(values.get(DAYS_AHEAD));
        // A missing or blank value gives an empty array rather than null.
        if (days == null || days.trim().length() == 0) {
            dto.setExpiryDaysAhead(new int[0]);
        } else {
            // Parts are trimmed, so "7, 14" reads as 7 and 14. split drops trailing empty parts,
            // so "7,14," parses too, but "7,,14" fails on the empty middle part.
            String[] parts = days.split(",");
            int[] daysAhead = new int[parts.length];
            try {
                for (int i = 0; i < parts.length; i++) {
                    daysAhead[i] = Integer.parseInt(parts[i].trim());
                }
            } catch (NumberFormatException e) {
                // The whole unparsed text is passed along as the message argument.
                throw new InvalidArgumentException(e.getMessage(), "INVALID_ARGUMENT", e, new Object[] { days });
            }
            dto.setExpiryDaysAhead(daysAhead);
        }
        return dto;
    }

    /**
     * Values that are not strings are read through toString, so a Boolean or Integer stored
     * directly still converts.
     */
    private static String asString(Object value) {
        return value == null ? null : value.toString();
    }
}
