/*
 * Turns plain name strings into JNDI composite names and builds an NISGUID from a search result's
 * name for NIS directory access.
 */
package com.rsa.ims.admin.dal.nis;

import com.rsa.common.GUID;
import com.rsa.ims.admin.dal.NameHelper;
import com.rsa.ims.common.NISGUID;

import javax.naming.CompositeName;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.directory.SearchResult;

public class NISNameHelper implements NameHelper {

    /**
     * Main Constructor
     */
    public NISNameHelper() {
        super();
    }

    @Override
    public Name processName(String name) throws NamingException {
        return new CompositeName(name);
    }

    /*
     * (non-Javadoc)
     * @see com.rsa.ims.admin.dal.NameHelper#getNewGUID(javax.naming.directory.SearchResult)
     */
    @Override
    public GUID getNewGUID(SearchResult sr) {
        // The search result's name string becomes the GUID's identifier as-is.
        String dn = sr.getName();
        return new NISGUID(dn);
    }
}
