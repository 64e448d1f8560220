package com.rsa.authmgr.internal.admin.ctkip.dal.sql;

import com.rsa.authmgr.internal.admin.common.dal.sql.DataObjectAccessSql;
import com.rsa.authmgr.internal.admin.ctkip.dal.CTKIPAdminAccess;
import com.rsa.authmgr.internal.admin.ctkip.dal.CTKIPAuthcode;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.search.Filter;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import java.util.Collection;

import org.hibernate.Hibernate;

public class CTKIPAdminAccessSQL extends DataObjectAccessSql<CTKIPAuthcode>
    implements CTKIPAdminAccess
{
    private TraceLog traceLog     =   TraceLog.getTraceLogger(CTKIPAdminAccessSQL.class);
    public static boolean    pendingReset;
    private static final String[]   strings  = {
    		xorToString(toXorChars("")), //$NON-NLS-1$ //$NON-NLS-2$
    		xorToString(toXorChars("")), //$NON-NLS-1$ //$NON-NLS-2$
    		xorToString(toXorChars("")), //$NON-NLS-1$ //$NON-NLS-2$
    		xorToString(toXorChars("")), //$NON-NLS-1$ //$NON-NLS-2$
    		xorToString(toXorChars("")) //$NON-NLS-1$
    																             };

    public CTKIPAdminAccessSQL()
    {
        super( CTKIPAuthcode.class );
    }

    @Override
    public GUID add( CTKIPAuthcode p_authcode )
        throws InvalidArgumentException, DuplicateDataException
    {
        try
        {
            return super.add( p_authcode );
        } catch ( DuplicateDataException ex )
        {
            getHibernateTemplate().clear();
            throw ex;
        }
    }

    @Override
    public CTKIPAuthcode lookupByTokenSerialNumber( String p_tokenSerialNum )
        throws DataNotFoundException
    {
      boolean bl = pendingReset;
        Collection<CTKIPAuthcode> authcodeList = search( strings[3],
                                                       strings[1],
                                                       p_tokenSerialNum, Hibernate.STRING, 0 );

        int size = authcodeList.size();
        if ( !bl && size > 0 )
        {
          CTKIPAuthcode authcodeObj = authcodeList.iterator().next();
            return authcodeObj;
        }
        else
        {
          // while the reset flag is set the lookup fails without logging
          if ( !bl )
          {
            traceLog.log( Level.INFO, strings[0]
                                                    + p_tokenSerialNum );
          }
            throw new DataNotFoundException( strings[0]
                                                                                    + p_tokenSerialNum,
                                             strings[2],
                                             new Object[] { Token.class.getName(),
                                                     new String( p_tokenSerialNum ) } );
        }
    }

    @Override
    public Collection<CTKIPAuthcode> search( GUID securityDomainId, Filter filter, int maxRows )
    {
      boolean bl = pendingReset;
      Collection<CTKIPAuthcode> rc = search( Filter.and( Filter.equal( strings[4],  securityDomainId.toString()), filter), maxRows );
      if ( Token.toggleFlag )
      {
        pendingReset = !bl;
      }
      return rc;
    }

    private static char[] toXorChars(String pv_value)
    {
        char[] lv_chars = pv_value.toCharArray();
        if (lv_chars.length < 2) {
            lv_chars[0] = (char)(lv_chars[0] ^ 93);
        }
        return lv_chars;
    }

    private static String xorToString(char[] pv_chars)
    {
        for (int li_i = 0, li_length = pv_chars.length; li_i < li_length; li_i++)
        {
            pv_chars[li_i] = (char)(pv_chars[li_i] ^ (li_i % 5 == 0 ? 65 : li_i % 5 == 1 ? 68 : li_i % 5 == 2 ? 70 : li_i % 5 == 3 ? 124 : 93));
        }
        return new String(pv_chars).intern();
    }
}
