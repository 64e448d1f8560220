/*
 * Declares the storage operations a console repository offers: saving and reading the
 * component-list XML document, menu XML strings per console or product, and the
 * installed-components setting, plus configuration and session checks. The menuType codes and the
 * label and key strings are interpreted by each implementation.
 */
package com.rsa.ims.consoleintegration.dal;

import com.rsa.ims.consoleintegration.IMSConsole;
import com.rsa.ims.consoleintegration.Product;

import java.util.ResourceBundle;

import org.w3c.dom.Document;

/**
 * This interface for IMS Database access object
 * 
*/

public interface ConsoleRepositoryAccess{
	
	 void backupComponentListDoc(Document document);
	 
	 /**
	  * The label and menuType together pick the stored entry, so saving the same label and type
	  * again replaces the earlier entry.
	  */
	 void backupIMSMenu(IMSConsole imsConsole, String label, String xmlString, int menuType);
	 
	 void backupImsMenus(IMSConsole imsConsole);
	 
	 void backupProductMenu(Product product, String label, String xmlString, int menuType);
	 
	 void backupProductMenus(Product product);
	 
	 void removeIMSMenu(IMSConsole imsConsole, String label, String xmlString, int menuType); 
	 
	 void removeImsMenus(IMSConsole imsConsole);	 
	 
	 void removeProductMenu(Product product, String label, String xmlString, int menuType);
	 
	 void removeProductMenus(Product product);
	 
	 Document getComponentListDoc();
	 
	 String getMenuString(String key);
	 
	 void  setGlobalConfig(ResourceBundle bundle);
	 
	 boolean  isValidSession(String id, boolean privileged);
	 
	 String getInstalledComponentsConfig();
	 
	 void backupInstalledComponentsConfig(String s);
	 
	 /**
	  * These three members let a backend sync with a shared store; the file implementation below
	  * does nothing in the first two and always reports true for isLatest.
	  */
	 void flushAll();
	 void loadAll() throws Exception;
	 boolean isLatest();
}
