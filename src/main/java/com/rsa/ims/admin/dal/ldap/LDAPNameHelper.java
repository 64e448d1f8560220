package com.rsa.ims.admin.dal.ldap;

import com.rsa.common.GUID;
import com.rsa.ims.admin.dal.NameHelper;
import com.rsa.ims.common.DNGUID;

import java.util.ArrayList;
import java.util.List;

import javax.naming.CompositeName;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/**
 * Uses standard LDAP names. The GUID of a search result is built from its DN.
 * If no name is passed to the builder, it assumes this is the root node
 * and an empty name is returned.
 */
public class LDAPNameHelper implements NameHelper {

    /**
     * The GUID is the entry's full DN in the directory, not a directory-assigned identifier.
     */
    public GUID getNewGUID(SearchResult sr) {
        String dn = sr.getNameInNamespace();
        return new DNGUID(dn);
    }

    public Name processName(String dn) throws NamingException {
        Name name =null;
        List<Rdn> empty = new ArrayList<Rdn>();
        
        // Null and empty both map to an empty LdapName, meaning the root.
        if (dn == null || dn.equals("")) {
            // null gets interpreted as there is no Name available.
            // And empty String results in a whole different problem.
            name=new LdapName(empty);
        }
        else
        {
            // Wrapping the DN in a CompositeName as one component keeps JNDI from splitting it on
            // "/".
            name = new CompositeName().add(dn);
        }
        return name;
    }
}
