/*
 * Reads and writes SoftTokenDeviceType rows through the generic Hibernate base class. One lookup
 * matches a label key and version, the other a family key and version; each runs a two-parameter
 * string search, returns the first hit, and otherwise logs at INFO and throws
 * DataNotFoundException. Listing every device type uses an empty filter plus an order clause built
 * from a keyword and a sort-field string that a setter can replace. Query property names and
 * message text all come from encodedStrings, which is decoded at class initialization.
 */
package com.rsa.authmgr.internal.admin.tokenmgt.dal.sql;

import com.rsa.authmgr.internal.admin.common.dal.sql.DataObjectAccessSql;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.SoftTokenDeviceType;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.SoftTokenDeviceTypeAccess;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.search.Filter;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import java.util.Collection;

import org.hibernate.Hibernate;
import org.hibernate.type.Type;

public final class SoftTokenDeviceTypeAccessSQL
    extends DataObjectAccessSql<SoftTokenDeviceType>
    implements SoftTokenDeviceTypeAccess

{

    /**
     * The static encodedStrings array is filled at class initialization, before any instance
     * exists, so reading it here works even though its declaration comes later in the class.
     */
    private String orderBySortFields = encodedStrings[7];
    private final String orderByKeyword = encodedStrings[8];
   
    /**
     * The logger is an instance field, so each access object fetches its own trace logger
     * reference.
     */
    private TraceLog logger = TraceLog.getTraceLogger(SoftTokenDeviceTypeAccessSQL.class);
    
    public SoftTokenDeviceTypeAccessSQL()
    {
        // Passes the entity class so the base class's generic add, search and update methods work
        // on SoftTokenDeviceType.
        super(SoftTokenDeviceType.class);
    }

    @Override
    public GUID add(SoftTokenDeviceType entity) 
        throws InvalidArgumentException, DuplicateDataException
    {
        try
        {
           return super.add(entity);
        }
        catch (DuplicateDataException e)
        {
            // Clearing evicts every object from the current Hibernate session, including the
            // rejected entity, before the same exception is rethrown to the caller.
            getHibernateTemplate().clear();
            throw e;
        }
    }


    @Override
    public SoftTokenDeviceType lookupByLabelKeyAndVersion(String labelKey, String version)
        throws DataNotFoundException
    {
       // The property-name, value and type arrays are positional and must stay the same length and
       // order; encodedStrings[0] is the property paired with the version, and both parameters are
       // bound as strings.
       Collection<SoftTokenDeviceType> objects= search(encodedStrings[2], 
            new String[] {encodedStrings[6],encodedStrings[0]},
            new Object[] {labelKey, version}, 
            new Type[] {Hibernate.STRING,Hibernate.STRING}, 0);
       // When several rows match, only the first in the collection's iteration order is returned,
       // since the query specifies no ordering.
       if(objects.size()>0)
       {
    	   return objects.iterator().next();
       }
       else
       {
    	   // A miss is logged at INFO here and then also raised as an exception, so callers that
    	   // log failures will record it twice.
    	   logger.log(Level.INFO, encodedStrings[5] + labelKey + encodedStrings[3] + version);
       }
       // The message joins the label key and version around encodedStrings[3], and the argument
       // array carries the entity class name together with the label key and version.
       throw new DataNotFoundException(encodedStrings[4] + labelKey + encodedStrings[3] + version, 
    		   encodedStrings[1], 
    		   new Object[] {SoftTokenDeviceType.class.getName(), new String(labelKey), new String(version)});

    }

    
    @Override
    
    public SoftTokenDeviceType lookupByFamilyKeyAndVersion(String familyKey, String version)
        throws DataNotFoundException
    {
    	// Follows the same pattern as the label-key lookup, but with encodedStrings[12] and [11];
    	// encodedStrings[0] is again the property name bound to the version.
    	Collection<SoftTokenDeviceType> objects= search(encodedStrings[12], 
                 new String[] {encodedStrings[11],encodedStrings[0]},
                 new Object[] {familyKey, version}, 
                 new Type[] {Hibernate.STRING,Hibernate.STRING}, 0);
        if(objects.size()>0)
        {
     	   return objects.iterator().next();
        }
        else
        {
     	   logger.log(Level.INFO, encodedStrings[10] + familyKey + encodedStrings[3] + version);
        }
        // The exception text uses encodedStrings[9] as its prefix and carries the same separator
        // and message key as the label-key lookup.
        throw new DataNotFoundException(encodedStrings[9] + familyKey + encodedStrings[3] + version, 
     		   encodedStrings[1], 
     		   new Object[] {SoftTokenDeviceType.class.getName(), new String(familyKey), new String(version)});

    }
    
    
    @Override
    public Collection<SoftTokenDeviceType> getAllSoftTokenDeviceTypes()
    {
        // No separator is inserted between the keyword and the sort fields, and the getter is read
        // on each call, so a value set through setOrderBySortFields applies to the next listing.
        return search(Filter.empty(), 0, orderByKeyword + getOrderBySortFields());
    }
    
    
    /**
     * This will contain comma delimited list of column names in sorted order
     * to use for ordering of search results
     * 
     * @return String comma delimited column names
     */
    public String getOrderBySortFields()
    {
        return orderBySortFields;
    }

    /**
     * Set the comma delimited column names in sorted order
     * to use for ordering of search results
     * @param sortFields
     */
    public void setOrderBySortFields(String sortFields)
    {
        // The value is not checked before it is concatenated into the order clause used by
        // getAllSoftTokenDeviceTypes.
        this.orderBySortFields = sortFields;
    }

    /* XOR decoding of the string constants */
    private static char[] xorChars(String orgIn)
    {
        char[] inc = orgIn.toCharArray();
        // Applies only to input shorter than two characters, which is XORed with 'V' first; this
        // key differs from the ones TokenType uses.
        if(inc.length < 2) inc[0] ^= 'V';
        return inc;
    }
    private static String xorDecode(char[] inc)
    {
        char[] outc = inc;
        for(int i = 0, len = outc.length; len > i; i++){
            
            // Keys repeat every five positions; for example, index 8 gives 8 % 5 = 3, so that
            // character is XORed with 53.
            switch(i % 5){
                case 0: outc[i] = (char)(outc[i]^64); break;
                case 1: outc[i] = (char)(outc[i]^72); break;
                case 2: outc[i] = (char)(outc[i]^124); break;
                case 3: outc[i] = (char)(outc[i]^53); break;
                default: outc[i] = (char)(outc[i]^86); break;
            }
        }
        return new String(outc).intern();
    }
    
    /**
     * Callers refer to entries by index, so reordering or inserting entries changes which query
     * property or message each lookup uses.
     */
    private static final String[] encodedStrings = {
    	xorDecode(xorChars("")), 
    	xorDecode(xorChars("")), 
    	xorDecode(xorChars("")), 
    	xorDecode(xorChars("")), 
    	xorDecode(xorChars("")), 
    	xorDecode(xorChars("")), 
    	xorDecode(xorChars("")), 
    	xorDecode(xorChars("")), 
    	xorDecode(xorChars("")), 
    	xorDecode(xorChars("")), 
    	xorDecode(xorChars("")), 
    	xorDecode(xorChars("")), 
    	xorDecode(xorChars(""))
    	};
}
