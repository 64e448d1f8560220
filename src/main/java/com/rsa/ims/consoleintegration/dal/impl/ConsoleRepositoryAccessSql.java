/*
 * Keeps console-integration menu XML, the component-list XML and the installed-components setting
 * in memory, and moves them to and from a configuration service. init resolves dependencies and
 * two scope ids, installs metadata for the menu setting if it is absent, then loads everything.
 * Backup and remove methods only change the in-memory map; nothing reaches the service until
 * flushAll, which stores all menus as one multi-valued list and bumps a shared update version.
 * isLatest compares that version with the stored one so callers can decide to call loadAll.
 * Session validation, with an optional super-admin check, is also provided.
 */
package com.rsa.ims.consoleintegration.dal.impl;

import com.rsa.common.GUID;
import com.rsa.ims.admin.AdminRole;
import com.rsa.ims.admin.AdminRoleAdministration;
import com.rsa.ims.common.HomeInstanceID;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.ims.consoleintegration.IMSConsole;
import com.rsa.ims.consoleintegration.Product;
import com.rsa.ims.consoleintegration.dal.ConsoleRepositoryAccess;
import com.rsa.ims.consoleintegration.util.KeyUtil;
import com.rsa.ims.consoleintegration.util.XMLUtil;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.session.Session;
import com.rsa.ims.session.SessionManager;
import com.rsa.security.SecurityContext;

import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;

/**
 * This class is for loading, flushing out, accessing, removing, and so forth the menu information
 * between the console and main IMS
 * 
 */

public class ConsoleRepositoryAccessSql implements ConsoleRepositoryAccess {

	/* CLASS ATTRIBUTES */

	private static final String CONFIGURATION_SERVICE = "ConfigurationService";

	/**
	 * The component list is kept in menusMap beside the menus, so flushAll persists it in the same
	 * multi-valued menu list.
	 */
	private static final String COMPONENT_LIST = "componentlist";

	// configuration names
	private static final String CONFIG_PREFIX = "ims.console-integration.";

	/**
	 * Stored under the components scope and read back by fetchAllFromConfigService; the in-memory
	 * copy is installedComponent.
	 */
	private static final String INSTALLED_COMPONENT_CONFIG = CONFIG_PREFIX + "installedConsoleComponents";

	/**
	 * Version counter in the components scope; flushAll writes it and isLatest compares it with
	 * updateVersion.
	 */
	private static final String UPDATE_VERSION_CONFIG = CONFIG_PREFIX + "updateVersion";

	/**
	 * Multi-valued setting in the menu scope whose every value is one "key;;value" pair built by
	 * flushAll and split by fetchAllFromConfigService.
	 */
	private static final String MENUS_CONFIG = CONFIG_PREFIX + "menus";

	/**
	 * These three suffixes are appended to MENUS_CONFIG to name the metadata entries that
	 * installMetaData creates.
	 */
	private static final String CONFIG_TYPE_SUFFIX = ".type";

	private static final String CONFIG_SENSITIVE_SUFFIX = ".sensitive";

	private static final String CONFIG_MULTI_VALUE_SUFFIX = ".multi_value";

	private static TraceLog trace = TraceLog.getTraceLogger(ConsoleRepositoryAccessSql.class);

	private AdminRoleAdministration roleAdmin = null;
	private SessionManager sm = null;
	private ConfigurationService configService = null;
	/**
	 * Both scope ids are set only in init; every service read and write depends on them.
	 */
	private String componentsScopeId;
	private String menuScopeId;

	private ResourceBundle globalProps;

	/**
	 * Cache keyed by the full config name including CONFIG_PREFIX; backup and remove methods
	 * change it and flushAll persists it, while a fetch clears and rebuilds it.
	 */
	private HashMap<String, String> menusMap = new HashMap<String, String>();

	/**
	 * In-memory copy of the stored version: loaded by the fetch (0 if absent) and incremented by
	 * each flushAll.
	 */
	private int updateVersion;

	private String installedComponent;

	/**
	 * spring init method. Loads the integration components menus from the config service
	 */

	public void init() {
		// Each dependency is looked up only if no setter supplied it first, so injected values
		// take precedence.
		if (roleAdmin == null) {
			roleAdmin = (AdminRoleAdministration) ComponentUtils.getBean("AdminRoleAdministration");
		}
		if (sm == null) {
			sm = (SessionManager) ComponentUtils.getBean("SessionManager");
		}
		if (configService == null) {
			configService = (ConfigurationService) ComponentUtils.getBean(CONFIGURATION_SERVICE);
		}

		// The home instance id must be at least three characters long, or the substring below
		// throws, and that happens outside the try block.
		GUID haID = HomeInstanceID.get();

		componentsScopeId = haID.getId();
		// The menu scope id is the component scope id with its first three characters replaced by "CI-"
		menuScopeId = "CI-" + componentsScopeId.substring(3);
		// Any failure in the metadata check, install or load is logged as FATAL and swallowed, so
		// init returns normally with whatever state was reached.
		try {
			// Install the meta-data if the config service has none yet

			if (!isMetaDataAvailable()) {
				// Runs before the fetch so the menu scope already has metadata for MENUS_CONFIG
				// when it is first read.
				installMetaData();
			}
			fetchAllFromConfigService();
		} catch (Exception e) {
			trace.log(Level.FATAL, e.getMessage(), e);
		}
	}

	/**
	 * Any exception from the lookup counts as "no metadata", so init then attempts an install.
	 */
	private boolean isMetaDataAvailable() {
		try {
			Map metaMap = (Map) SecurityContext.doAsSystem(new PrivilegedExceptionAction<Map<String, Object>>() {
				public Map<String, Object> run() throws Exception {
					return configService.getMetadata(menuScopeId, MENUS_CONFIG);
				};
			});

			return (metaMap != null && !metaMap.isEmpty());
		} catch (Exception ex) {

			return false;
		}
	}

	/**
	 * Marks the menu setting as multi-valued and not sensitive; this matches the fetch, which
	 * reads it as a List, and flushAll, which writes it as an ArrayList.
	 */
	private void installMetaData() throws Exception {

		final HashMap dataMap = new HashMap();
		dataMap.put(MENUS_CONFIG + CONFIG_TYPE_SUFFIX, new Integer(503));
		dataMap.put(MENUS_CONFIG + CONFIG_SENSITIVE_SUFFIX, "false");
		dataMap.put(MENUS_CONFIG + CONFIG_MULTI_VALUE_SUFFIX, "true");

		SecurityContext.doAsSystem(new PrivilegedExceptionAction() {
			public Object run() throws Exception {
				configService.installMetadata(menuScopeId, dataMap);
				return null;
			};
		});

	}

	/**
	 * setter method for spring
	 */
	public void setAdminRoleAdministration(AdminRoleAdministration roleAdmin) {
		this.roleAdmin = roleAdmin;
	}

	/**
	 * This method stores the component list document in the in-memory menu map
	 */
	public void backupComponentListDoc(Document componentList) {
		try {
			// On a serialization failure the error is logged and the previously stored
			// component-list entry is left as it was.
			String listStr = XMLUtil.getXMLString(componentList);
			setConfigData(CONFIG_PREFIX + COMPONENT_LIST, listStr);
		} catch (Exception e) {
			trace.log(Level.ERROR, e.getMessage(), e);
		}
	}

	// Puts key value into the menuMap, flush out to configuration service with one batch call as the caller's
	// responsibility
	private void setConfigData(String key, String value) {
		menusMap.put(key, value);
	}

	/**
	 * Removal is by key only; the value argument plays no part.
	 */
	private void removeConfigData(String key, String value) {
		menusMap.remove(key);
	}

	private String getConfigData(String key) {
		return menusMap.get(key);
	}

	/**
	 * Writes the given map to the scope under the system context; exceptions reach the caller,
	 * which is flushAll.
	 */
	private void setDataToConfigService(final String scopeId, final Map map) throws Exception {
		SecurityContext.doAsSystem(new PrivilegedExceptionAction() {
			public Object run() throws Exception {
				configService.setConfiguration(scopeId, map);
				return null;
			}
		});
	}

	/**
	 * Loads the data from config service into this object. Rebuilds this object's data structures
	 * from whatever is in the config service.
	 */
	private void fetchAllFromConfigService() throws Exception {

		// Reads every setting under CONFIG_PREFIX in the components scope, including the version
		// and the installed-components string.
		Map map = getDataFromConfigService(componentsScopeId, CONFIG_PREFIX);

		Integer updateVer = (Integer) map.get(UPDATE_VERSION_CONFIG);

		// A missing version starts at 0, so the first flushAll stores 1.
		if (updateVer != null) {
			updateVersion = updateVer;
		} else {

			updateVersion = 0;
		}
		installedComponent = (String) map.get(INSTALLED_COMPONENT_CONFIG);

		// Cleared before the read, so if the read below throws, the cache stays empty rather than
		// stale.
		menusMap.clear();

		Map menuMap = getDataFromConfigService(menuScopeId, MENUS_CONFIG);

		List menuList = (List) menuMap.get(MENUS_CONFIG);

		if (menuList == null || menuList.isEmpty()) {
			return;
		}
		for (String aMenuKeyValue : (List<String>) menuList) {

			// Splits at the first ";;" only. For example, "ims.console-integration.m_k;;<menu/>"
			// yields key "ims.console-integration.m_k" and value "<menu/>", and a ";;" inside the
			// value is kept. Entries without the separator are skipped.
			int index = aMenuKeyValue.indexOf(";;");

			if (index == -1) {
				continue;
			}

			String key = aMenuKeyValue.substring(0, index);
			String value = aMenuKeyValue.substring(index + 2);

			menusMap.put(key, value);

		}

	}

	private Map<String, Object> getDataFromConfigService(final String scopeId, final String key) throws Exception {
		return (Map) SecurityContext.doAsSystem(new PrivilegedExceptionAction() {
			public Object run() throws Exception {
				return configService.getConfiguration(scopeId, key);
			}
		});
	}

	/**
	 * This method stores an IMSMenu in the in-memory menu map
	 */

	public void backupIMSMenu(IMSConsole imsConsole, String key, String menuXML, int menuIndex) {
		// Even indices 0, 2, 4 and 6 derive the key from the console; odd indices 1, 3, 5 and 7
		// use the merged name of its component key. For example, index 2 with key "k" stores under
		// CONFIG_PREFIX + getDoMenuKey(imsConsole) + "_k". Any other index leaves menuKey empty,
		// so nothing is stored.
		String menuKey = "";

		switch (menuIndex) {
		case 0:
			menuKey = KeyUtil.getMenuKey(imsConsole);
			break;
		case 1:
			menuKey = KeyUtil.getMergedMenuName(KeyUtil.getComponentKey(imsConsole));
			break;
		case 2:
			menuKey = KeyUtil.getDoMenuKey(imsConsole);
			break;
		case 3:
			menuKey = KeyUtil.getMergedDomainObjMenuName(KeyUtil.getComponentKey(imsConsole));
			break;
		case 4:
			menuKey = KeyUtil.getPageHelpKey(imsConsole);
			break;
		case 5:
			menuKey = KeyUtil.getMergedPageHelpName(KeyUtil.getComponentKey(imsConsole));
			break;
		case 6:
			menuKey = KeyUtil.getConsoleConfigurationsKey(imsConsole);
			break;
		case 7:
			menuKey = KeyUtil.getMergedConsoleConfigurationsName(KeyUtil.getComponentKey(imsConsole));
			break;
		default:
			break;
		}

		// never do this with an empty key
		if (menuKey.equals("")) {
			return;
		}

		key = CONFIG_PREFIX + menuKey + "_" + key;

		setConfigData(key, menuXML);
	}

	// generic bulk backup for an IMSMenu container
	private void backupImsMenus(IMSConsole imsConsole, Hashtable menuContainer, int menuIndex) {
		// Each container maps a menu key suffix to its XML string, and every pair is passed to the
		// single-entry method with the same index.
		if (menuContainer.isEmpty()) {
			return;
		}

		Enumeration enumKeys = menuContainer.keys();
		while (enumKeys.hasMoreElements()) {
			String keyName = (String) enumKeys.nextElement();
			String xmlString = (String) menuContainer.get(keyName);

			backupIMSMenu(imsConsole, keyName, xmlString, menuIndex);
		}
	}

	private void backupProductMenus(Product product, Hashtable menuContainer, int menuIndex) {
		if (menuContainer.isEmpty()) {
			return;
		}

		Enumeration enumKeys = menuContainer.keys();
		while (enumKeys.hasMoreElements()) {
			String keyName = (String) enumKeys.nextElement();
			String xmlString = (String) menuContainer.get(keyName);

			backupProductMenu(product, keyName, xmlString, menuIndex);
		}
	}

	private void removeImsMenus(IMSConsole imsConsole, Hashtable menuContainer, int menuIndex) {
		if (menuContainer.isEmpty()) {
			return;
		}

		Enumeration enumKeys = menuContainer.keys();
		while (enumKeys.hasMoreElements()) {
			String keyName = (String) enumKeys.nextElement();
			String xmlString = (String) menuContainer.get(keyName);

			removeIMSMenu(imsConsole, keyName, xmlString, menuIndex);
		}
	}

	private void removeProductMenus(Product product, Hashtable menuContainers, int menuIndex) {
		if (menuContainers.isEmpty()) {
			return;
		}

		Enumeration enumKeys = menuContainers.keys();
		while (enumKeys.hasMoreElements()) {
			String keyName = (String) enumKeys.nextElement();
			String xmlString = (String) menuContainers.get(keyName);

			removeProductMenu(product, keyName, xmlString, menuIndex);
		}
	}

	/**
	 * bulk backup of an IMSConsoleMenus
	 */
	public void backupImsMenus(IMSConsole imsConsole) {
		// Per-console containers use indices 0, 2, 4 and 6, and merged containers use 1, 3, 5 and
		// 7, matching the switch in backupIMSMenu.
		Hashtable menus = imsConsole.getMenus();
		Hashtable domainObjMenus = imsConsole.getDomainObjMenus();
		Hashtable pageMenus = imsConsole.getPageHelpMenus();
		Hashtable configMenus = imsConsole.getConsoleConfigurationsMenus();

		Hashtable mergedMenus = imsConsole.getMergedMenus();
		Hashtable mergedDoMenus = imsConsole.getMergedObjMenus();
		Hashtable mergedPageHelpMenus = imsConsole.getMergedPageHelpMenus();
		Hashtable mergedConfigMenus = imsConsole.getMergedConsoleConfigurationsMenus();

		backupImsMenus(imsConsole, menus, 0);
		backupImsMenus(imsConsole, domainObjMenus, 2);
		backupImsMenus(imsConsole, pageMenus, 4);
		backupImsMenus(imsConsole, configMenus, 6);

		backupImsMenus(imsConsole, mergedMenus, 1);
		backupImsMenus(imsConsole, mergedDoMenus, 3);
		backupImsMenus(imsConsole, mergedPageHelpMenus, 5);
		backupImsMenus(imsConsole, mergedConfigMenus, 7);
	}

	/**
	 * individual backup
	 */
	public void backupProductMenu(Product product, String key, String menuXML, int menuIndex) {
		// Only even indices are mapped here. Any other index leaves menuKey as "", and because
		// there is no empty-key check, the entry is stored under CONFIG_PREFIX + "_" + key.
		String menuKey = "";

		switch (menuIndex) {
		case 0:
			menuKey = KeyUtil.getMenuKey(product);
			break;
		case 2:
			menuKey = KeyUtil.getDoMenuKey(product);
			break;
		case 4:
			menuKey = KeyUtil.getPageHelpKey(product);
			break;
		case 6:
			menuKey = KeyUtil.getConsoleConfigurationsKey(product);
			break;
		default:
			break;
		}

		key = CONFIG_PREFIX + menuKey + "_" + key;

		setConfigData(key, menuXML);
	}

	/**
	 * bulk product backup
	 */
	public void backupProductMenus(Product product) {
		Hashtable menus = product.getMenus();
		Hashtable domainObjMenus = product.getDomainObjMenus();
		Hashtable pageHelpMenus = product.getPageHelpMenus();
		Hashtable configMenus = product.getConsoleConfigurationsMenus();

		backupProductMenus(product, menus, 0);
		backupProductMenus(product, domainObjMenus, 2);
		backupProductMenus(product, pageHelpMenus, 4);
		backupProductMenus(product, configMenus, 6);
	}

	/**
	 * individualRemove
	 */
	public void removeIMSMenu(IMSConsole imsConsole, String key, String menuXML, int menuIndex) {
		// Derives the key exactly as backupIMSMenu does, so a removal targets the same entry that
		// a backup with the same console, key and index created.
		String menuKey = "";

		switch (menuIndex) {
		case 0:
			menuKey = KeyUtil.getMenuKey(imsConsole);
			break;
		case 1:
			menuKey = KeyUtil.getMergedMenuName(KeyUtil.getComponentKey(imsConsole));
			break;
		case 2:
			menuKey = KeyUtil.getDoMenuKey(imsConsole);
			break;
		case 3:
			menuKey = KeyUtil.getMergedDomainObjMenuName(KeyUtil.getComponentKey(imsConsole));
			break;
		case 4:
			menuKey = KeyUtil.getPageHelpKey(imsConsole);
			break;
		case 5:
			menuKey = KeyUtil.getMergedPageHelpName(KeyUtil.getComponentKey(imsConsole));
			break;
		case 6:
			menuKey = KeyUtil.getConsoleConfigurationsKey(imsConsole);
			break;
		case 7:
			menuKey = KeyUtil.getMergedConsoleConfigurationsName(KeyUtil.getComponentKey(imsConsole));
			break;
		default:
			break;
		}

		// never do this with an empty key
		if (menuKey.equals("")) {
			return;
		}

		key = CONFIG_PREFIX + menuKey + "_" + key;

		removeConfigData(key, menuXML);
	}

	/**
	 * bulk Remove
	 */
	public void removeImsMenus(IMSConsole imsConsole) {
		// Mirrors backupImsMenus index for index; the removals stay in memory until flushAll.
		Hashtable menus = imsConsole.getMenus();
		Hashtable domainObjMenus = imsConsole.getDomainObjMenus();
		Hashtable pageMenus = imsConsole.getPageHelpMenus();
		Hashtable configMenus = imsConsole.getConsoleConfigurationsMenus();

		Hashtable mergedMenus = imsConsole.getMergedMenus();
		Hashtable mergedDoMenus = imsConsole.getMergedObjMenus();
		Hashtable mergedPageHelpMenus = imsConsole.getMergedPageHelpMenus();
		Hashtable mergedConfigMenus = imsConsole.getMergedConsoleConfigurationsMenus();

		removeImsMenus(imsConsole, menus, 0);
		removeImsMenus(imsConsole, domainObjMenus, 2);
		removeImsMenus(imsConsole, pageMenus, 4);
		removeImsMenus(imsConsole, configMenus, 6);

		removeImsMenus(imsConsole, mergedMenus, 1);
		removeImsMenus(imsConsole, mergedDoMenus, 3);
		removeImsMenus(imsConsole, mergedPageHelpMenus, 5);
		removeImsMenus(imsConsole, mergedConfigMenus, 7);
	}

	/**
	 * individual Remove
	 */
	public void removeProductMenu(Product product, String key, String menuXML, int menuIndex) {
		// Derives keys as backupProductMenu does, including the "_" + key form for unmapped
		// indices.
		String menuKey = "";

		switch (menuIndex) {
		case 0:
			menuKey = KeyUtil.getMenuKey(product);
			break;
		case 2:
			menuKey = KeyUtil.getDoMenuKey(product);
			break;
		case 4:
			menuKey = KeyUtil.getPageHelpKey(product);
			break;
		case 6:
			menuKey = KeyUtil.getConsoleConfigurationsKey(product);
			break;
		default:
			break;
		}

		key = CONFIG_PREFIX + menuKey + "_" + key;

		removeConfigData(key, menuXML);
	}

	/**
	 * bulk Remove
	 */

	public void removeProductMenus(Product product) {
		Hashtable menus = product.getMenus();
		Hashtable domainObjMenus = product.getDomainObjMenus();
		Hashtable pageHelpMenus = product.getPageHelpMenus();
		Hashtable configMenus = product.getConsoleConfigurationsMenus();

		removeProductMenus(product, menus, 0);
		removeProductMenus(product, domainObjMenus, 2);
		removeProductMenus(product, pageHelpMenus, 4);
		removeProductMenus(product, configMenus, 6);
	}

	/**
	 * Access method for the component list in the in-memory menu map, returned as an xml DOM<BR>
	 */
	public Document getComponentListDoc() {
		try {
			// A missing, empty or whitespace-only entry returns null; a parse failure is logged as
			// FATAL and also returns null.
			String componentListXml = StringUtils.trimToNull(getConfigData(CONFIG_PREFIX + COMPONENT_LIST));
			if (componentListXml == null) {
				return null;
			}
			Document componentList = XMLUtil.getXMLDoc(componentListXml);
			return componentList;
		} catch (Exception e) {
			trace.log(Level.FATAL, e.getMessage(), e);
			return null;
		}
	}

	/**
	 * gets a string form of the keyExpression from the in-memory menu map
	 */
	public String getMenuString(String keyExpression) {
		// The caller passes the key without CONFIG_PREFIX; the lookup reads only the in-memory
		// map, so it reflects unflushed changes.
		return getConfigData(CONFIG_PREFIX + keyExpression);
	}

	/**
	 * set the config for this object
	 */
	public void setGlobalConfig(ResourceBundle config) {
		globalProps = config;
	}

	/**
	 * Utility method, checks to see if the current session is valid and optionally also checks if for that session, the
	 * principal has admin rights in IMS.
	 */
	public boolean isValidSession(String sessId, boolean checkRole) {
		try {
			// If the bundle has "test" set to "true", every session id passes. A null bundle or a
			// missing key throws, which is ignored, and the real checks follow.
			if ("true".equals(globalProps.getString("test"))) {
				return true;
			}
		} catch (Exception e) {

		}

		// A null, empty or blank session id is rejected before the session manager is asked.
		if (StringUtils.trimToNull(sessId) == null) {
			return false;
		}

		try {
			Session session = sm.findSession(sessId);

			if (session == null) {
				return false;
			}

			// Without a role check, the existence of the session is enough.
			if (checkRole == false) {
				return true;
			}

			// if role check is needed
			final GUID guid = session.getPrincipal().getGuid();

			AdminRole[] roles = null;

			roles = (AdminRole[]) SecurityContext.doAsSystem(new PrivilegedExceptionAction() {
				public Object run() throws Exception {
					return roleAdmin.getAdminRolesForPrincipal(guid);
				}
			});

			if (roles == null || roles.length == 0) {
				return false;
			}

			for (AdminRole role : roles) {
				if (role.isSuperAdminRole()) {
					return true;
				}
			}

			return false;

		} catch (Exception e) {
			trace.log(Level.ERROR, e.getMessage(), e);
			return false;
		}
	}

	/**
	 * gets the installed component config
	 */
	public String getInstalledComponentsConfig() {
		return installedComponent;
	}

	/**
	 * Keeps the installed components config in memory until it is flushed
	 */
	public void backupInstalledComponentsConfig(String installedComponentsConfig) {

		// Kept only in memory; flushAll writes it to the components scope.
		installedComponent = installedComponentsConfig;

	}

	public ConfigurationService getConfigService() {
		return configService;
	}

	public void setConfigService(ConfigurationService configService) {
		this.configService = configService;
	}

	public AdminRoleAdministration getRoleAdmin() {
		return roleAdmin;
	}

	public void setRoleAdmin(AdminRoleAdministration roleAdmin) {
		this.roleAdmin = roleAdmin;
	}

	public SessionManager getSm() {
		return sm;
	}

	public void setSm(SessionManager sm) {
		this.sm = sm;
	}

	public String getInstalledComponent() {
		return installedComponent;
	}

	public void setInstalledComponent(String installedComponent) {
		this.installedComponent = installedComponent;
	}

	/**
	 * Returns the live map, so changes made through it act like backups or removals and are
	 * flushed by flushAll.
	 */
	public HashMap<String, String> getMenusMap() {
		return menusMap;
	}

	public void setMenusMap(HashMap<String, String> menusMap) {
		this.menusMap = menusMap;
	}

	public int getUpdateVersion() {
		return updateVersion;
	}

	public void setUpdateVersion(int updateVersion) {
		this.updateVersion = updateVersion;
	}

	/**
	 * Persist all data to the config service
	 */

	@Override
	public void flushAll() {

		// First save menus
		try {
			Map data = new HashMap();

			// When the map is empty, no menu list is written; only the version and installed
			// components are saved.
			if (!menusMap.isEmpty()) {

				ArrayList conf = new ArrayList();

				// Put all menus in it
				Set<Entry<String, String>> entries = menusMap.entrySet();

				for (Entry<String, String> entry : entries) {
					// Joined with ";;" so that fetchAllFromConfigService can split each pair back
					// at the first separator.
					String currentPair = entry.getKey() + ";;" + entry.getValue();
					conf.add(currentPair);
				}

				data.put(MENUS_CONFIG, conf);

				setDataToConfigService(menuScopeId, data);
			}

			// Incremented before the components-scope write; if that write throws, the in-memory
			// version has already moved and no longer matches the stored one.
			updateVersion++;
			// Save the update version, installed components

			data.clear();

			// The map is reused after clearing, so the menu list does not go to the components
			// scope; installedComponent may be null here.
			data.put(INSTALLED_COMPONENT_CONFIG, installedComponent);
			data.put(UPDATE_VERSION_CONFIG, new Integer(updateVersion));

			setDataToConfigService(componentsScopeId, data);

		} catch (Exception ex) {
			// Unlike the other methods, a failed flush is rethrown unchecked after logging, so the
			// caller learns the data was not saved.
			trace.log(Level.FATAL, ex.getMessage(), ex);
			throw new RuntimeException(ex);

		}

	}

	/**
	 * Tells whether the data in memory is up to date with the config service.
	 */
	@Override
	public boolean isLatest() {
		try {
			// A missing stored version or any exception gives false, so callers treat the cache as
			// out of date.
			Map mapData = getDataFromConfigService(componentsScopeId, UPDATE_VERSION_CONFIG);

			Integer currentVer = (Integer) mapData.get(UPDATE_VERSION_CONFIG);

			if (currentVer == null) {
				return false;
			} else {
				return updateVersion == currentVer.intValue();
			}
		} catch (Exception ex) {
			trace.log(Level.FATAL, ex.getMessage(), ex);
			return false;
		}

	}

	@Override
	public void loadAll() throws Exception {

		// Replaces the in-memory state with the stored data, dropping any backups or removals not
		// yet flushed.
		fetchAllFromConfigService();

	}

}
