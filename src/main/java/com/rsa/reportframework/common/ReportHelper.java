/*
 * Resolves security domain and identity source GUIDs to display names for reports. Each lookup
 * first obtains the shared static beans from ComponentUtils, then builds a per-instance map once:
 * names of deleted entries from the report access bean, overlaid with current entries read under
 * the system subject. Security domain names are turned into dot-joined paths from the top-level
 * domain down. If building a map throws, an empty map is kept instead.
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

	public static final String IMS_REPORT_RESOURCE_BUNDLE = "IMS_REPORT_RESOURCE_BUNDLE";
	private static SecurityDomainAdministration sdAdmin = null;
	private static IdentitySourceAdministration idAdmin = null;
	private static ReportAccess reportAccess = null;
	public static final String SECURITY_DOMAIN_DELIM = ".";
	/**
	 * Keyed by domain GUID; once built, each value holds the domain's full dotted name.
	 */
	private Map<GUID,IdName> sdMap = null;
	/**
	 * Raw map from identity source GUID to its name string.
	 */
	private Map idMap = null;

	/**
	 * lazy init of the security domain administration bean
	 * 
	 */
	private synchronized void initSDAdmin() {
		// The fields are static, so once a bean is fetched every instance reuses it.
		if (sdAdmin != null) {
			return;
		}
		try {
			sdAdmin = (SecurityDomainAdministration) ComponentUtils.getBean("SecurityDomainAdministration");
		} catch (IllegalStateException ise) {
			try {
				// getBean throws IllegalStateException while the bean is not yet available; the
				// method waits 60 seconds and calls itself again, so it keeps retrying until a
				// bean is returned.
				Thread.sleep(60000L);
			} catch (Exception e) {
			}
			this.initSDAdmin();
		}

	}

	/**
	 * lazy init of the report access bean
	 * 
	 */
	private synchronized void initReportAccess() {
		if (reportAccess != null) {
			return;
		}
		try {
			reportAccess = (ReportAccess) ComponentUtils.getBean("ReportAccess");

		} catch (IllegalStateException ise) {
			try {
				Thread.sleep(60000L);
			} catch (Exception e) {
			}
			this.initReportAccess();
		}
	}

	/**
	 * lazy init of the identity source administration bean
	 * 
	 */
	private synchronized void initIDAdmin() {
		if (idAdmin != null) {
			return;
		}
		try {
			idAdmin = (IdentitySourceAdministration) ComponentUtils.getBean("IdentitySourceAdministration");
		} catch (IllegalStateException ise) {
			try {
				Thread.sleep(60000L);
			} catch (Exception e) {
			}
			this.initIDAdmin();
		}
	}

	/**
	 * One domain node: parent links to another node's GUID, and fullName marks that name already
	 * holds the full path, which stops the parent walk.
	 */
	private class IdName {

		private GUID id;
		private String name;
		private GUID parent;
		private boolean fullName = false;

		IdName(GUID id, String name, GUID parent, boolean fullName) {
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
	 * lazy initialization of the security domain guid to full name map
	 * 
	 */
	private void initSDMap() {

		try {
			// Deleted domains come with names already complete, so they are stored with no parent
			// and fullName true.
			Map delSdmap = reportAccess.getDeletedSecurityDomainNames();
			sdMap = new HashMap<GUID,IdName>();

			Iterator it = delSdmap.entrySet().iterator();
			Map.Entry entry;
			IMSGUID guid;
			String fqn;
			while (it.hasNext()) {
				entry = (Map.Entry) it.next();
				guid = (IMSGUID) entry.getKey();
				fqn = (String) entry.getValue();
				sdMap.put(guid, new IdName(guid, fqn, null, true));
			}
			// Now get the existing domains
			sdMap.putAll((HashMap) SecurityContext.doAs(SecurityContext.getSystemSubject(), new PrivilegedExceptionAction<Object>(){
						// Runs as the system subject; its result is put over the deleted entries,
						// so a GUID present in both ends up with the live name.
						public Object run() {
							HashMap<GUID,IdName> hm = new HashMap<GUID,IdName>();
							SecurityDomain[] realms = sdAdmin.searchTopLevel(Filter.empty(), 0);
							Collection sds = null;
							for (int i = 0; i < realms.length; i++) {
								try {
									sds = sdAdmin.getTopLevelSecurityDomainRelations(realms[i].getKey());
								} catch (Exception e) {
									// ignored
								}
								IdName[] idNames = null;
		
								Iterator it = sds.iterator();
								SecurityDomainRelation sdr;
								// The first pass indexes every node of the realm in hm, so the
								// parent walk below can look up any ancestor.
								idNames = new IdName[sds.size()];
								int j = 0;
								while (it.hasNext()) {
									sdr = (SecurityDomainRelation) it.next();
									idNames[j++] = new IdName(sdr.getGuid(), sdr.getName(),
											sdr.getParent(), false);
									hm.put(idNames[j - 1].getId(), idNames[j - 1]);
								}
								IdName iN;
								// build the full name by prefixing the names of all parent domains
								for (j = 0; j < idNames.length; j++) {
									iN = idNames[j];
									StringBuffer name = new StringBuffer(iN.getName());
		
									// Climbs parents, prefixing each name, until reaching a root
									// (null parent or self parent) or a node whose name is already
									// full. Example: A top, B under A, C under B; C becomes "B.C",
									// then "A.B.C". If B was done first as "A.B", the walk stops
									// at B giving "A.B.C".
									while (iN.getParent() != null	&& !iN.getId().equals(iN.getParent())
												&& !iN.isFullName()) {
		
										iN = hm.get(iN.getParent());
										name.insert(0, iN.getName() + SECURITY_DOMAIN_DELIM);
		
									}
									idNames[j].setName(name.toString());
									// Marking the node full lets later nodes stop their walk here.
									idNames[j].setFullName(true);
								}
							}
							
							return hm;
						}
					}));
		} catch (Exception e) {

			// The map is now non-null, so it is not rebuilt and every lookup returns "".
			sdMap = new HashMap<GUID,IdName>();
		}
	}

	/**
	 * lazy initialization of the identity source guid to identity source string
	 * map.
	 * 
	 */
	private void initIDMap() {
		try {
			// Live names are added into the map returned for deleted sources, replacing any entry
			// with the same GUID.
			idMap = reportAccess.getDeletedIdentitySourceNames();
			idMap.putAll((HashMap) SecurityContext.doAs(SecurityContext.getSystemSubject(), new PrivilegedExceptionAction<Object>(){
						public Object run() {
							HashMap<GUID,String> hm = new HashMap<GUID,String>();
		
							IdentitySource[] ids = idAdmin.getIdentitySources();
		
							// default size of representation objects
							hm = new HashMap<GUID,String>(ids.length);
		
							for (int i = 0; i < ids.length; i++) {
								hm.put(ids[i].getGuid(), ids[i].getName());
							}
							return hm;
						}
				}));
		} catch (Exception e) {
			idMap = new HashMap();
		}
	}

	/**
	 * 
	 * @param id
	 *            the guid of the security domain to get the full name from.
	 * @return the full name of the security domain, or an empty string if unknown
	 */
	public String getFullSecurityDomainNameByGUID(GUID id) {
		// Both beans must be set before initSDMap, which uses reportAccess and sdAdmin.
		if (ReportHelper.sdAdmin == null) {
			initSDAdmin();
		}
		if (ReportHelper.reportAccess == null) {
			initReportAccess();
		}
		if (this.sdMap == null) {
			initSDMap();
		}
		// The map is built once per instance, so later domain changes are not seen by this
		// instance.
		Object out = sdMap.get(id);
		if (out != null) {
			IdName iN = (IdName) out;
			return iN.getName();
		}
		return "";
	}

	/**
	 * 
	 * @param id the GUID of the identity source
	 * @return a string for the identity source
	 */
	public String getIdentitySourceNameByGUID(GUID id) {
		if (ReportHelper.idAdmin == null) {
			initIDAdmin();
		}
		if (ReportHelper.reportAccess == null) {
			initReportAccess();
		}
		if (this.idMap == null) {
			initIDMap();
		}
		// Returns null for an unknown GUID, unlike the domain lookup's "".
		return (String) idMap.get(id);
	}
}
