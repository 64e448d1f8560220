/*
 * A GUID whose id is an LDAP distinguished name string, tagged with the type "dn". register()
 * links that tag to this class through registerGuid. Equality and hashing rebuild a DN from the
 * stored id on every call instead of comparing raw strings.
 */
package com.rsa.ims.common;

import com.rsa.common.GUID;
import com.rsa.ims.common.ldap.DN;
import com.rsa.ims.common.ldap.LDAPDN;

/**
 * ldap style distinguished name guid
 */
public class DNGUID extends GUID
{
	private static final long serialVersionUID = 6542043066241451390L;

	private static final String TYPE = "dn";

    public DNGUID( String id )
    {
        this.id = id;
    }

    public static void register()
    {
        registerGuid( TYPE, DNGUID.class );
    }

    @Override
    public String getType()
    {
        return TYPE;
    }

    /**
     * Lowercases the LDAPDN-normalized form, so ids that differ only in letter case give the same
     * string.
     */
    public static String normalize(String id) {
    	return LDAPDN.normalize(id).toLowerCase();
    }

    @Override
    public boolean equals(Object obj)
    {
        if ( this == obj )
        {
            return true;
        }

        if ( !( obj instanceof DNGUID ) )
        {
            return false;
        }
        
        // Equality and hashCode both use parsed DNs, so equal ids written differently hash
        // alike.
        return new DN(this.id).equals(new DN(((DNGUID)obj).id));
    }

    @Override
    public int hashCode()
    {
       return new DN(this.id).hashCode(); 
    }


}
