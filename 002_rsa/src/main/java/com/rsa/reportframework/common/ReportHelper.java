/*
 * Resolves security domain and identity source GUIDs to display names for reports. Three
 * administration and data-access beans sit in static fields and are fetched lazily; if a bean is
 * not yet available, the fetch sleeps for a minute and retries. Each instance builds its own name
 * maps on the first lookup. It first loads the names of deleted entries from ReportAccess, then
 * adds live entries, which it reads under the system subject. Security domain names are stored as
 * full dotted paths built from parent chains. Once built, a map is not rebuilt.
 */
package com.rsa.reportframework.common;

import com.rsa.common.GUID;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.SecurityDomain;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.admin.SecurityDomainRelation;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.reportframework.dal.ReportAccess;
import com.rsa.security.SecurityContext;

import java.security.PrivilegedExceptionAction;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ReportHelper {
    /**
     * The name of the ResourceBundle to be used in retrieving resource keys /
     * values for messages / errors it is a single ResourceBundle which holds
     * strings for both messages and errors in REPORTs
     */
    public static final String IMS_REPORT_RESOURCE_BUNDLE = "IMS_REPORT_RESOURCE_BUNDLE"; //$NON-NLS-1$

    /**
     * Shared by all instances and set at most once each by the matching init method; the public
     * getters call an init method only while its field is still null.
     */
    private static SecurityDomainAdministration sdAdmin = null;
    private static IdentitySourceAdministration idAdmin = null;
    private static ReportAccess reportAccess = null;

    public static final String SECURITY_DOMAIN_DELIM = ".";

    /**
     * Null until the first lookup on this instance. sdMap maps a domain GUID to its IdName,
     * holding the full dotted name. idMap maps an identity source GUID to its name string.
     */
    private Map<GUID, IdName> sdMap = null;
    private Map idMap  = null;

    /**
     * Blocks until the bean is available. An IllegalStateException from getBean leads to a
     * 60-second sleep and a recursive retry. An interrupted sleep is ignored and the retry still
     * happens.
     */
    private synchronized void initSDAdmin()
    {
        if(sdAdmin != null)
            return;
        try
        {
            sdAdmin = (SecurityDomainAdministration) ComponentUtils.getBean("SecurityDomainAdministration");
        }
        catch(IllegalStateException ise)
        {
            // bean not available yet: wait and retry
            try
            {
                Thread.sleep(60000);
            }
            catch(Exception e)
            {}
            initSDAdmin();
        }
    }

    /**
     * Same wait-and-retry pattern as initSDAdmin, for the ReportAccess bean.
     */
    private synchronized void initReportAccess()
    {
        if(reportAccess != null)
            return;
        try
        {
            reportAccess = (ReportAccess) ComponentUtils.getBean("ReportAccess");
        }
        catch(IllegalStateException e)
        {
            // bean not available yet: wait and retry
            try
            {
                Thread.sleep(60000);
            }
            catch(Exception ex)
            {}
            initReportAccess();
        }
    }

    /**
     * Same wait-and-retry pattern as initSDAdmin, for the identity source administration bean.
     */
    private synchronized void initIDAdmin()
    {
        if(idAdmin != null)
            return;
        try
        {
            idAdmin = (IdentitySourceAdministration) ComponentUtils.getBean("IdentitySourceAdministration");
        }
        catch(IllegalStateException ise)
        {
            // bean not available yet: wait and retry
            try
            {
                Thread.sleep(60000);
            }
            catch(Exception e)
            {}
            initIDAdmin();
        }


    }

    /**
     * One node of the domain tree. The fullName flag marks a name that already holds its full
     * dotted path, so the parent walk in initSDMap can stop at that node.
     */
    private class IdName
    {
        private GUID id;
        private String name;
        private GUID parent;
        private boolean fullName = false;
        IdName(GUID id, String name, GUID parent, boolean fullName)
        {
            this.id = id;
            this.name = name;
            this.parent = parent;
            this.fullName = fullName;
        }
        public GUID getId() {
            return id;
        }
        public void setId(GUID id) {
            this.id = id;
        }
        public String getName() {
            return name;
        }
        public void setName(String name) {
            this.name = name;
        }
        public GUID getParent() {
            return parent;
        }
        public void setParent(GUID parent) {
            this.parent = parent;
        }
        public boolean isFullName() {
            return fullName;
        }
        public void setFullName(boolean fullName) {
            this.fullName = fullName;
        }

    }

    /**
     * Loads deleted domain names first, marked fullName because they are stored as given. Live
     * domains are added afterwards, so a GUID present in both ends up with the live name. Any
     * exception leaves an empty map, which discards the deleted names as well.
     */
    private void initSDMap()
    {
        try
        {
            Map delSDNames = reportAccess.getDeletedSecurityDomainNames();
            sdMap = new HashMap<GUID, IdName>();
            for(Iterator it = delSDNames.entrySet() . iterator(); it.hasNext();)
            {
                Map.Entry vals = (Map.Entry) it.next();
                IMSGUID id = (IMSGUID) vals.getKey();
                String name = (String) vals.getValue();
                sdMap.put(id, new IdName(id,name,null,true));
            }
            HashMap sdn = (HashMap) SecurityContext.doAs(SecurityContext.getSystemSubject(), new PrivilegedExceptionAction() {

                public Object run() throws Exception {
                    HashMap map = new HashMap<GUID,IdName>();
                    SecurityDomain[] sd = sdAdmin.searchTopLevel(Filter.empty(),0);
                    Collection relations = null;
                    for (int i = 0; i<sd.length; i++)
                    {
                        try
                        {
                            relations = sdAdmin.getTopLevelSecurityDomainRelations(sd[i].getKey());             
                        }
                        catch(Exception e)
                        {}
                        // names keeps this top-level domain's relations in iteration order. map
                        // gathers the relations of every top-level domain, so parent lookups can
                        // resolve across all entries added so far.
                        Iterator it = relations.iterator();int cnt = 0;
                        IdName[] names = new IdName[relations.size()];
                        while(it.hasNext())
                        {

                            SecurityDomainRelation val = (SecurityDomainRelation) it.next();
                            names[cnt++] = new IdName(val.getGuid(),val.getName(),val.getParent(),false);
                            map.put(names[cnt-1].getId(), names[cnt-1]);
                        }
                        // build each full name by prefixing the names of its parents
                        for(int j=0; j<names.length; j++)
                        {
                            IdName name = names[j];
                            StringBuffer sb = new StringBuffer(name.getName());
                            // The walk stops at a root (null parent or self-parent) or at an
                            // ancestor already marked fullName. Example with A as root, B under A
                            // and C under B, processed in the order A, B, C: A stays "A". B
                            // prepends "A." to give "A.B" and stops at A. C prepends "A.B." from
                            // the completed B to give "A.B.C".
                            while(name.getParent() != null && !name.getId().equals(name.getParent()) && !name.isFullName())
                            {
                                name = (IdName)map.get(name.getParent());
                                sb.insert(0,name.getName() + SECURITY_DOMAIN_DELIM);
                            }
                            // Writes to names[j] rather than name, because after the walk name
                            // points at the last ancestor reached.
                            names[j].setName(sb.toString());
                            names[j].setFullName(true);
                        }
                    }
                    return map;
                }
            });
            // Copies the live entries into sdMap, replacing any deleted-name entry with the same
            // GUID.
            Iterator it = sdn.entrySet() . iterator();
            while(it.hasNext())
            {
                Map.Entry v = (Map.Entry) it.next();
                Object key = v.getKey();
                IdName val = (IdName) v.getValue();
                sdMap.put((GUID)key, val);
            }
        }
        catch(Exception e)
        {
            sdMap = new HashMap<GUID,IdName>();
        }

    }

    /**
     * Starts idMap from the deleted identity source names and puts the live names into that same
     * map, so a live name replaces a deleted one with the same GUID. On any exception idMap
     * becomes empty.
     */
    private void initIDMap()
    {
        try
        {
            idMap = reportAccess.getDeletedIdentitySourceNames();
            HashMap idn = (HashMap) SecurityContext.doAs(SecurityContext.getSystemSubject(), new PrivilegedExceptionAction() {

                public Object run() throws Exception {
                    Map map = new HashMap<GUID,Object>();
                    IdentitySource[] ids = idAdmin.getIdentitySources();
                    // Replaces the map created just above with one sized to the number of identity
                    // sources.
                    map = new HashMap(ids.length);
                    for(int i=0; i<ids.length;i++)
                    {
                        map.put(ids[i].getGuid(),ids[i].getName()); //build the GUID and Name map
                    }
                    return map;                   
                }
            });
            Iterator it = idn.entrySet().iterator();
            while(it.hasNext())
            {
                Map.Entry vals = (Map.Entry) it.next();
                GUID guid = (GUID) vals.getKey();
                String name = (String) vals.getValue();
                idMap.put(guid, name);
            }
        }
        catch(Exception e1)
        {
            idMap = new HashMap<Object,Object>();
        }
    }

    /**
     * Ensures the beans are set, then the map, before the lookup. An unknown GUID yields an empty
     * string.
     */
    public String getFullSecurityDomainNameByGUID(GUID id)
    {
        if(sdAdmin == null)
            initSDAdmin();
        if(reportAccess == null)
            initReportAccess();
        if(sdMap == null)
            initSDMap();
        Object val = sdMap.get(id);
        if(val != null)
            return ((IdName) val).getName();

        return "";
    }

    /**
     * Same lazy set-up as getFullSecurityDomainNameByGUID, but an unknown GUID yields null instead
     * of an empty string.
     */
    public String getIdentitySourceNameByGUID(GUID id)
    {
        if(idAdmin == null)
            initIDAdmin();
        if(reportAccess == null)
            initReportAccess();
        if(idMap == null)
            initIDMap();
        return (String) idMap.get(id);
    }
}
