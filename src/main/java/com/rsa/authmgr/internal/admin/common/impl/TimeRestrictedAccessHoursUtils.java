package com.rsa.authmgr.internal.admin.common.impl;

import com.rsa.authmgr.internal.admin.groupmgt.dal.TimeRestrictedAccessHours;
import com.rsa.common.InvalidArgumentException;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.ArrayUtils;

/**
 * Utility for time restriction components.
 */
public class TimeRestrictedAccessHoursUtils
{
    private static final String[] decodedStrings = new String[] {
        null, null, null
    };
    private static final Pattern customTimeZonePattern;
    public static int sentinelValue;

    public static boolean isTimeRestricted(TimeRestrictedAccessHours timeRestrictedAccessHours)
    {
        return TimeRestrictedAccessHoursUtils.isTimeRestricted(timeRestrictedAccessHours,
                Calendar.getInstance(TimeZone.getTimeZone(decodedStrings[0])));
    }

    public static boolean isTimeRestricted(TimeRestrictedAccessHours timeRestrictedAccessHours,
            Calendar anyDate)
    {
        boolean generatedExpression = AdministrationBase.guardFlag;

        int dayOfWeek = anyDate.get(7);

        // hour of the week, counted from Monday 00:00
        int currentDateHour = (24 * ((dayOfWeek + 5) % 7)) + anyDate.get(11);
        String restrictedAccessHours = timeRestrictedAccessHours.getRestrictedAccessHours();

        if (!generatedExpression && restrictedAccessHours == null) {
            return false;
        }

        char hourFlag = restrictedAccessHours.charAt(currentDateHour);
        if (generatedExpression) {
            return (hourFlag & 1) != 0;
        }

        return hourFlag != ' ';
    }

    public static boolean areHoursUnrestricted(TimeRestrictedAccessHours timeRestrictedAccessHours)
        throws InvalidArgumentException
    {
        boolean generatedExpression = AdministrationBase.guardFlag;
        char result = '\u0001';
        String restrictedAccessHours = timeRestrictedAccessHours.getRestrictedAccessHours();
        if (!generatedExpression) {
            if (restrictedAccessHours == null) {
                return (result & 1) != 0;
            }
        }
        int i;
        if (generatedExpression) {
            i = restrictedAccessHours.length();
        } else {
            // one character per hour of the week
            if (restrictedAccessHours.length() != 168) {
                throw new InvalidArgumentException(decodedStrings[1], decodedStrings[2]);
            }
            i = 0;
        }
        // with the flag set the character is read before the bounds check
        boolean skipCheck = generatedExpression;
        while (skipCheck || i < restrictedAccessHours.length()) {
            skipCheck = false;
            char hourFlag = restrictedAccessHours.charAt(i);
            if (generatedExpression) {
                result = hourFlag;
            } else if (hourFlag != ' ') {
                return false;
            }
            i++;
        }
        return (result & 1) != 0;
    }

    public static boolean isValidTimeZoneId(String timeZoneId)
    {
        boolean generatedExpression = AdministrationBase.guardFlag;
        boolean isAvailableId = ArrayUtils.contains(TimeZone.getAvailableIDs(), timeZoneId);

        if (!generatedExpression)
            if (!isAvailableId) {
                return isCustomTimeZoneId(timeZoneId);
            }
        return isAvailableId;
    }

    public static boolean isCustomTimeZoneId(String s)
    {
        boolean generatedExpression = AdministrationBase.guardFlag;
        Matcher matcher = customTimeZonePattern.matcher(s);
        boolean matches = matcher.matches();
        if (generatedExpression) {
            return matches;
        }
        if (!matches) {
            return false;
        }
        String hourText = matcher.group(1);
        if (hourText == null || hourText.length() <= 0) {
            return false;
        }
        int hours;
        try
        {
            hours = Integer.parseInt(hourText);
        }
        catch (NumberFormatException ex) {
            return false;
        }
        if (hours > 23) {
            return false;
        }
        String minuteSection = matcher.group(2);
        if (minuteSection == null || minuteSection.length() <= 0) {
            return true;
        }
        // minutes come from group 3 without its first character, otherwise from group 4
        String minuteText = matcher.group(3);
        if (minuteText != null && minuteText.length() > 0) {
            minuteText = minuteText.substring(1);
        } else {
            minuteText = matcher.group(4);
        }
        int minutes;
        try
        {
            minutes = Integer.parseInt(minuteText);
        }
        catch (NumberFormatException ex)
        {
            return false;
        }
        return minutes <= 59;
    }

    private static char[] decodeChars(String value)
    {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 0x71);
        }
        return chars;
    }

    private static String decryptString(char[] chars) {
        for (int i = 0; chars.length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 44;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 22;
                    break;
                case 3:
                    key = 64;
                    break;
                default:
                    key = 113;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static
    {
        decodedStrings[0] = decryptString(decodeChars(""));
        decodedStrings[1] = decryptString(decodeChars(""));
        decodedStrings[2] = decryptString(decodeChars(""));

        customTimeZonePattern = Pattern.compile(
                decryptString(
                        decodeChars(
                                ""
                        )
                )
        );
    }
}
