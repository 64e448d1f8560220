package com.rsa.authmgr.internal.admin.crossrealm.impl;

import com.rsa.authmgr.internal.admin.common.impl.AdministrationBase;
import com.rsa.authmgr.internal.admin.crossrealm.dal.TrustedUserGroup;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.logging.trace.TraceLog;

public class TrustedUserGroupValidator
{
    protected static TraceLog traceLog    = com.rsa.ims.logging.trace.TraceLog.getTraceLogger(xorToString(toXorChars("")));
    private static final String[]       strings = { xorToString(toXorChars("")), //$NON-NLS-1$ //$NON-NLS-2$
                                                    xorToString(toXorChars("")), //$NON-NLS-1$ //$NON-NLS-2$
                                                    xorToString(toXorChars("")), //$NON-NLS-1$ //$NON-NLS-2$
                                                    xorToString(toXorChars("")) //$NON-NLS-1$ //$NON-NLS-2$
                                                };

    protected TrustedUserGroupValidator()
    {

    }

    static void validateGroup( TrustedUserGroup group )
        throws InvalidArgumentException
    {
        AdministrationBase.validateRequiredStringParameter( group.getName(), strings[2], strings[0] );
        AdministrationBase.validateRequiredGuidParameter( group.getSecurityDomainId(), strings[1], strings[3] );
    }

    private static char[] toXorChars(String pv_value)
    {
        char[] lv_chars = pv_value.toCharArray();
        if (lv_chars.length < 2) {
            lv_chars[0] = (char)(lv_chars[0] ^ 120);
        }
        return lv_chars;
    }

    private static String xorToString(char[] pv_chars)
    {
        for (int li_i = 0, li_length = pv_chars.length; li_i < li_length; li_i++)
        {
            pv_chars[li_i] = (char)(pv_chars[li_i] ^ (li_i % 5 == 0 ? 74 : li_i % 5 == 1 ? 44 : li_i % 5 == 2 ? 106 : li_i % 5 == 3 ? 3 : 120));
        }
        return new String(pv_chars).intern();
    }
}
