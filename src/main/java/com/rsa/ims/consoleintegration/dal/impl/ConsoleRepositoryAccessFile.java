/*
 * Keeps console integration data as plain files in one directory: the component-list document, one
 * XML file per menu label, and the first line of an installed-components file. Set the directory
 * with setGlobalConfig or setDbDirectory before any read or write, and call init, or the setters,
 * to get the session manager and role administration beans before isValidSession. Storage methods
 * log I/O failures and never throw; reads then return null. The remove, flush and load methods do
 * nothing, and isLatest always reports true.
 */
package com.rsa.ims.consoleintegration.dal.impl;

import com.rsa.common.GUID;
import com.rsa.ims.admin.AdminRole;
import com.rsa.ims.admin.AdminRoleAdministration;
import com.rsa.ims.components.ComponentUtils;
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

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.FileWriter;
import java.security.PrivilegedExceptionAction;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;

/**
 * This class is used for DB access through file
 * 
*/

public class ConsoleRepositoryAccessFile implements ConsoleRepositoryAccess{
	private static final String INSTALLED_COMPONENT_FILE = "/installedComponents.properties";

	private static TraceLog trace = TraceLog.getTraceLogger(ConsoleRepositoryAccessFile.class);

	/**
	 * Used only until setGlobalConfig or setDbDirectory replaces it; every file path is built from
	 * this value.
	 */
	private String dbDirectory = "c:\\dbdirectory";

	private ResourceBundle globalConfig;

	private AdminRoleAdministration roleAdmin = null;

	private SessionManager sm = null;
	
	/**
	 * Fetches each bean only if it was not already injected through a setter, so calling this
	 * again is harmless.
	 */
	public void init(){
		if (roleAdmin == null)
		{
			roleAdmin = (AdminRoleAdministration) ComponentUtils
					.getBean("AdminRoleAdministration");
		}
		if(sm == null)
		{
			sm = (SessionManager)ComponentUtils.getBean("SessionManager");
		}
	}
	
	public String getDbDirectory() {
		return dbDirectory;
	}

	public void setDbDirectory(String dbDirectory) {
		this.dbDirectory = dbDirectory;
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

	public void backupComponentListDoc(Document document) {
		try
		{
			XMLUtil.writeXmlFile(document, dbDirectory+ "/componentlist.xml");
		}
		catch (Exception e) 
		{	
			trace.log(Level.ERROR, e.getMessage(), e);
		}
	}

	/**
	 * The file name is the key-derived prefix, an underscore, the label and ".xml". For example,
	 * menuType 1 with label "en" writes dbDirectory/<merged menu name>_en.xml.
	 */
	public void backupIMSMenu(IMSConsole imsConsole, String label, String xmlString, int menuType) {

		String filePreName = "";

		// menu types: even = own menus, odd = merged menus
		switch (menuType) {
		case 0:
			filePreName = KeyUtil.getMenuKey(imsConsole);
			break;
		case 1:
			filePreName = KeyUtil.getMergedMenuName(KeyUtil.getComponentKey(imsConsole));
			break;
		case 2:
			filePreName = KeyUtil.getDoMenuKey(imsConsole);
			break;
		case 3:
			filePreName = KeyUtil.getMergedDomainObjMenuName(KeyUtil.getComponentKey(imsConsole));
			break;
		case 4:
			filePreName = KeyUtil.getPageHelpKey(imsConsole);
			break;
		case 5:
			filePreName = KeyUtil.getMergedPageHelpName(KeyUtil.getComponentKey(imsConsole));
			break;
		case 6:
			filePreName = KeyUtil.getConsoleConfigurationsKey(imsConsole);
			break;
		case 7:
			filePreName = KeyUtil.getMergedConsoleConfigurationsName(KeyUtil.getComponentKey(imsConsole));
			break;
		}
		// A menuType outside 0 to 7 matches no case and leaves the prefix empty, so nothing is
		// written.
		if(filePreName.equals("")) return;
		this.backupMenu(dbDirectory + "/" + filePreName + "_" + label + ".xml",
				xmlString);

	}
	
	/**
	 * Each key of the table is a menu label and its value is that label's XML string; a non-String
	 * key or value fails the cast.
	 */
	private void backupImsMenus(IMSConsole imsConsole, Hashtable h, int menuType) {

		if(h.isEmpty()) return;
		
		Enumeration e = h.keys();

		while (e.hasMoreElements()) {

			// Get the next label.
			String k = (String) e.nextElement();
			this.backupIMSMenu(imsConsole,k,(String) h.get(k), menuType);
		}

	}
	private void backupProductMenus(Product product, Hashtable h, int menuType) {

		if(h.isEmpty()) return;
		
		Enumeration e = h.keys();

		while (e.hasMoreElements()) {

			// Get the next label.
			String k = (String) e.nextElement();
			this.backupProductMenu(product, k,(String) h.get(k), menuType);
		}

	}
	
	public void backupImsMenus(IMSConsole imsConsole) {

		Hashtable h = imsConsole.getMenus();
		Hashtable h1 = imsConsole.getDomainObjMenus();
		Hashtable h2 = imsConsole.getPageHelpMenus();
		Hashtable h3 = imsConsole.getConsoleConfigurationsMenus();
		
		Hashtable h4 = imsConsole.getMergedMenus();
		Hashtable h5 = imsConsole.getMergedObjMenus();
		Hashtable h6 = imsConsole.getMergedPageHelpMenus();
		Hashtable h7 = imsConsole.getMergedConsoleConfigurationsMenus();

		// Own menus use the even type codes.
		this.backupImsMenus(imsConsole, h, 0);
		this.backupImsMenus(imsConsole, h1, 2);
		this.backupImsMenus(imsConsole, h2, 4);
		this.backupImsMenus(imsConsole, h3, 6);	
		
		// Merged menus use the odd codes, matching the cases in backupIMSMenu.
		this.backupImsMenus(imsConsole, h4, 1);
		this.backupImsMenus(imsConsole, h5, 3);
		this.backupImsMenus(imsConsole, h6, 5);
		this.backupImsMenus(imsConsole, h7, 7);		
	}

	/**
	 * Overwrites any existing file of that name. Null or empty XML is skipped, so a previously
	 * saved file for that label stays unchanged.
	 */
	private void backupMenu(String fullName, String xmlString) {
		if (xmlString == null || xmlString.equals("")) return;
		try{
			FileWriter fw = new FileWriter(fullName);
			fw.write(xmlString);
			fw.flush();
			fw.close();
		}
		catch (Exception e) 
		{
			trace.log(Level.ERROR, e.getMessage(), e);
		}
	}

	/**
	 * Only the even, own-menu codes are mapped here, because a product has no merged menus in
	 * backupProductMenus.
	 */
	public void backupProductMenu(Product product, String label, String xmlString, int menuType) {

		String filePreName = "";

		switch (menuType) {
		case 0:
			filePreName =  KeyUtil.getMenuKey(product);
			break;
		case 2:
			filePreName =  KeyUtil.getDoMenuKey(product);
			break;
		case 4:
			filePreName = KeyUtil.getPageHelpKey(product);
			break;
		case 6:
			filePreName = KeyUtil.getConsoleConfigurationsKey(product);
			break;
		}
		this.backupMenu(dbDirectory + "/" + filePreName + "_" + label + ".xml",
				xmlString);

	}

	public void backupProductMenus(Product product) {

		Hashtable h = product.getMenus();
		Hashtable h1 = product.getDomainObjMenus();
		Hashtable h2 = product.getPageHelpMenus();
		Hashtable h3 = product.getConsoleConfigurationsMenus();

		this.backupProductMenus(product, h, 0);
		this.backupProductMenus(product, h1, 2);
		this.backupProductMenus(product, h2, 4);
		this.backupProductMenus(product, h3, 6);		

	}

	/**
	 * Returns null when the file is missing or cannot be parsed; the error is logged instead of
	 * thrown.
	 */
	public Document getComponentListDoc() {
		try{
			return XMLUtil.getXmlDocByFileName(dbDirectory+ "/componentlist.xml");
		}
		catch (Exception e) {
			trace.log(Level.ERROR, e.getMessage(), e);
			return null;
		}
	}

	/**
	 * The key is the file name without ".xml". Any line break in the file becomes "\n", and the
	 * result ends with "\n" when the file has content. Returns null if the file cannot be read or
	 * lies outside the directory.
	 */
	public String getMenuString(String key) {
		String retString = null;

		String fullName = dbDirectory + "/" + key + ".xml";

		try{
			// The key is part of a path, so a key such as "../x" that resolves outside dbDirectory
			// is refused before the file is opened.
			if (!isInsideDbDirectory(new File(fullName))) {
				throw new IOException("Menu key resolves outside the DB directory: " + key);
			}
			BufferedReader br = new BufferedReader(new FileReader(fullName));
			StringBuffer bufSB = new StringBuffer();
			String tmpStr;
			while ((tmpStr = br.readLine()) != null) {
				bufSB.append(tmpStr + "\n");
			}
			retString = bufSB.toString();
			br.close();
		}
		catch (Exception e) {
			trace.log(Level.ERROR, e.getMessage(), e);
		}
		return retString;
	}

	/**
	 * Both paths are made canonical, so "." and ".." segments are resolved before they are
	 * compared. A separator is added to the base so that a sibling such as /data/db2 does not pass
	 * as inside /data/db.
	 */
	private boolean isInsideDbDirectory(File file) throws IOException {
		String base = new File(dbDirectory + "/").getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}
	
	

	/**
	 * If the bundle has no DB_DIRECTORY, the bundle is still kept for the test flag and the
	 * previous directory stays in use.
	 */
	public void setGlobalConfig(ResourceBundle bundle) {		
		globalConfig = bundle;
		try{
			dbDirectory = globalConfig.getString("DB_DIRECTORY");			
		}
		catch ( Exception e ){
			System.out.println("No DB_DIRECTORY found");
			trace.log(Level.ERROR, e.getMessage(), e);
		}
	}

	public boolean isValidSession(final String androidSessionId, final boolean privileged) {

		// test mode accepts every session
		try
		{
			// A missing "test" key, or no bundle yet, throws, and the exception is swallowed so
			// the normal check still runs.
			if("true".equals(globalConfig.getString("test"))) {
				return true;
			}
		}
		catch (Exception e) 
		{
			// ignore
		}
		
		
		// A null, empty or whitespace-only id is refused before the session manager is queried.
		if ( StringUtils.trimToNull(androidSessionId) == null ) return false;

		try {
			Session session = sm.findSession(androidSessionId);				
				
			
			if (session != null) {
				if (privileged) {
					final GUID guid = session.getPrincipal().getGuid();
					
					// The role lookup runs with system rights through doAsSystem, not with the
					// caller's rights.
					AdminRole[] aryRole = (AdminRole[])SecurityContext.doAsSystem(
		                    new PrivilegedExceptionAction() { 
		                    public Object run() throws Exception {
		                        try {
		                            return roleAdmin.getAdminRolesForPrincipal(guid); 
		                        } 
		                        catch (Exception e) {
		                            throw e;
		                        }
		                    }});

										
					// A privileged check passes only if at least one role is a super-admin role;
					// no roles, or only other roles, give false.
					if (aryRole != null && aryRole.length != 0) {
						for (int i=0; i < aryRole.length; i++) {
							AdminRole role=aryRole[i];
							if (role.isSuperAdminRole()) {								
								return true;
							}
							
						}
						return false;
					}
					else
						return false;
				}
				else
					return true;
			}
			else
				return false;			
		
		} catch (Exception e) {
			trace.log(Level.ERROR, e.getMessage(), e);
			return false;
		} 		
		
	}
	
	/**
	 * Only the first line is used, trimmed; a blank or missing line, or a missing file, gives
	 * null.
	 */
	public String getInstalledComponentsConfig() {
		BufferedReader br = null;
		try
		{
			br = new BufferedReader(new FileReader(dbDirectory + INSTALLED_COMPONENT_FILE));
			String tmpStr = br.readLine();	
			return StringUtils.trimToNull(tmpStr);
		} 
		catch (Exception e) 
		{
			trace.log(Level.ERROR, e.getMessage(), e);
		}
		finally
		{
			if (br != null)
			{
				try
				{
					br.close();
				}
				catch (IOException e)
				{
					trace.log(Level.ERROR, e.getMessage(), e);
				}
			}
		}
		return null;
		
	}

	/**
	 * Replaces the whole file with the given text; getInstalledComponentsConfig later reads back
	 * only its first line.
	 */
	public void backupInstalledComponentsConfig(String s) 
	{
		try 
		{
			FileWriter fw = new FileWriter(dbDirectory+INSTALLED_COMPONENT_FILE);			
			fw.write(s);
			fw.flush();
			fw.close();
		} 
		catch (Exception e) 
		{
			trace.log(Level.ERROR, e.getMessage(), e);
		}
		
	}

	public void removeIMSMenu(IMSConsole imsConsole, String label, String xmlString, int menuType) {
		
	}

	public void removeImsMenus(IMSConsole imsConsole) {
		
	}

	public void removeProductMenu(Product product, String label, String xmlString, int menuType) {
		
	}

	public void removeProductMenus(Product product) {
		
	}

	public void flushAll() {
		
	}

	public boolean isLatest() {
		return true;
	}

	public void loadAll() throws Exception{
	}
}
