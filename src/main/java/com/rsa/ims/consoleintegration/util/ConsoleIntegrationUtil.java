package com.rsa.ims.consoleintegration.util;

import com.rsa.ims.consoleintegration.ConsoleRepository;
import com.rsa.ims.consoleintegration.IMSConsole;
import com.rsa.ims.consoleintegration.Product;
import com.rsa.ims.consoleintegration.service.data.BaseComponentDTO;
import com.rsa.ims.consoleintegration.service.data.ConsoleConfigurationDTO;
import com.rsa.ims.consoleintegration.service.data.ConsoleExtensionDTO;
import com.rsa.ims.consoleintegration.service.data.ManagementConsoleDTO;
import com.rsa.ims.consoleintegration.service.data.RegistrationDTO;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Utility methods for Console Integration module.
 */

public final class ConsoleIntegrationUtil {
	
    /**
     * One shared logger is used for every failure that these static helpers log and absorb.
     */
    private static TraceLog trace = TraceLog.getTraceLogger(ConsoleIntegrationUtil.class);
    /**
     * Keep the class from being constructed and subclassed.
     */
    private ConsoleIntegrationUtil() {
    }

    /**
     * Return true if a IMS Console exists whose version is at least the given version, false otherwise.
     * @param mcVersion value to compare to.
     * @return true if a IMS Console exists whose version is at least the given version, false otherwise.
     */
    public static boolean passMinimalIMSVersion(double mcVersion) {
        // This is false when there are no consoles or the repository returns null.
        boolean passIt = false;
        Hashtable imsConsoles = ConsoleRepository.getInstance().getIMSList();
        if (imsConsoles != null && imsConsoles.size() > 0) {
            for (Enumeration e = imsConsoles.elements(); e.hasMoreElements();) {
                // Every value in the table is cast to IMSConsole. A console with a null version
                // makes parseDouble throw NullPointerException.
                IMSConsole ims = (IMSConsole) e.nextElement();
                // Parsing is numeric, so "7.1" and "7.10" count as equal and "7.10" ranks below
                // "7.9". A console whose version is not a number throws NumberFormatException and
                // stops the scan.
                double currentVersion = Double.parseDouble(ims.getIMSConsoleDTO().getVersion());
                // The check passes on the first console at or above the given version, in whatever
                // order the table yields them.
                if (mcVersion <= currentVersion) {
                    passIt = true;
                    break;
                }
            }
        }
        return passIt;
    }
    
    /**
     * Retrieve an IMS Console or Product given the DTO data.
     * @param dto Data used to find the IMS Console or Product.
     * @return Repository component data if found, null otherwise.
     */
    public static BaseComponentDTO getComponent(BaseComponentDTO dto) {
        ConsoleRepository repository = ConsoleRepository.getInstance();
        String key = KeyUtil.getComponentKey(dto);
        BaseComponentDTO result = null;
        // A component named "ims" is treated as a console and every other name as a product.
        // An unknown key returns null in either branch.
        if (dto.getName().equals("ims")) {
            IMSConsole ims = repository.getIMSConsole(key);
            if (ims == null) {
                return null;
            }
            result = ims.getIMSConsoleDTO();
        } else {
            Product product = repository.getProduct(key);
            if (product == null) {
                return null;
            }
            result = product.getProductDTO();
        }
        return result;
    }

    /**
     * Removes a Product from an IMS Console.
     * @param prodDTO Product data.
     * @return Registration information.
     */
    public static RegistrationDTO removeProductFromIMS(ConsoleExtensionDTO prodDTO) {
        ConsoleRepository repository = ConsoleRepository.getInstance();
        RegistrationDTO regDTO = new RegistrationDTO();
        // The product is looked up through the caller's DTO, and that same DTO is handed to the
        // repository removal below.
        String prodKey = KeyUtil.getComponentKey(prodDTO);
        Product product = repository.getProduct(prodKey);
        if (product == null) {
            regDTO.setStatus(0);
            return regDTO;
        }
        // The binding is read from the stored product. A product with only one of URL and version
        // set is left as it is and still gets status 0.
        String imsUrl = product.getMcDeployUrl();
        String imsVersion = product.getMcVersion();
        if (imsUrl != null && imsVersion != null) {
            String imsKey = KeyUtil.getIMSKey(imsUrl, imsVersion);
            // The console's registration record is dropped before the merged views are stripped.
            repository.removeProductFromIMS(prodDTO, imsKey);
            // The binding is cleared before the merged views are stripped, so a later call sees
            // the product as unbound even if stripping one view fails and is only logged.
            product.setMcDeployUrl(null);
            product.setMcVersion(null);
            String prodName = prodDTO.getName();
			// Each view is stripped on its own, and a failure in one is only logged, so the others
			// are still updated.
			removeProdFromMenu(prodName, imsKey);
            removeProdFromDomainObjMenu(prodName, imsKey);
            removeProdFromPageHelp(prodName, imsKey);
            removeProdFromConsoleConfigurations(prodName, imsKey);
        }
        // Status 0 is returned whether or not the product was found or bound, so this call can
        // safely be repeated.
        regDTO.setStatus(0);
        return regDTO;
    }

    /**
     * Removes a Product from the menu.
     * @param prodName Name of the Product to be removed.
     * @param imsKey Key of the IMS used to retrieve the IMS Console data.
     */
    private static void removeProdFromMenu(String prodName, String imsKey) {
        ConsoleRepository repository = ConsoleRepository.getInstance();
		IMSConsole ims = repository.getIMSConsole(imsKey);
		// An unknown console key leaves nothing to strip, so the method returns without logging.
		if (ims == null) {
			return;
		}
		// Only locales that already hold a merged menu are visited, and a locale whose merged text
		// is null or empty is left alone.
		Enumeration locales = ims.getMergedMenus().keys();
		while (locales.hasMoreElements()) {
			String locale = (String)locales.nextElement();
			String mergedMenus = ims.getMergedMenu(locale);
			if (mergedMenus != null && !mergedMenus.equals("")) {
				try {
					Document doc = XMLUtil.getXMLDoc(mergedMenus);
					// The product entries are removed under the first RSAMenus element, the same
					// node that products are merged into.
					Element node = (Element)doc.getDocumentElement().getElementsByTagName( 
                       "RSAMenus").item(0);
					// If there is no RSAMenus element, node is null; anything this call throws is
					// logged and the locale keeps its old merged menu.
					XMLUtil.removePrductFromMenu(node, prodName);
					String newMergedMenus = XMLUtil.getXMLString(doc);
					ims.setMergedMenu(locale, newMergedMenus);
					// The in-memory merged menu is changed first and then backed up, so a failed
					// backup still leaves the live console updated.
					repository.backupImsMenu(ims, locale, newMergedMenus, 1);
				} catch (Exception e) {
					trace.log(Level.ERROR, e.getMessage(), e);
                }
			}
		}
    }
    
    /**
     * Removes a Product from the domain object menu.
     * @param prodName Name of the Product to be removed.
     * @param imsKey Key of the IMS used to retrieve the IMS Console data.
     */
    private static void removeProdFromDomainObjMenu(String prodName, String imsKey) {
        ConsoleRepository repository = ConsoleRepository.getInstance();
		IMSConsole ims = repository.getIMSConsole(imsKey);
		if (ims == null) {
			return;
		}
		Enumeration locales = ims.getMergedObjMenus().keys();
		while (locales.hasMoreElements()) {
			String locale = (String)locales.nextElement();
			String mergedDoMenus = ims.getMergedDomainObjMenu(locale);
			// A null or empty merged domain object menu for a locale is skipped without parsing.
			if (mergedDoMenus != null && !mergedDoMenus.equals("")) {
				try {
					// A parse failure is logged and the locale keeps its previous merged text.
					Document doc = XMLUtil.getXMLDoc(mergedDoMenus);
					// Domain object menus, page help and console configurations are merged at the
					// document root, not under RSAMenus, so they are stripped at the root as well.
					XMLUtil.removePrductFromMenu(doc.getDocumentElement(), prodName);
					String newmergedDomainObjMenu = XMLUtil.getXMLString(doc);
					ims.setMergedDomainObjMenu(locale, newmergedDomainObjMenu);
					repository.backupImsMenu(ims, locale, newmergedDomainObjMenu, 3);
				} catch (Exception e) {
					trace.log(Level.ERROR, e.getMessage(), e);
				}
			}
		}

    }
    
    /**
     * Removes a Product from the page help.
     * @param prodName Name of the Product to be removed.
     * @param imsKey Key of the IMS used to retrieve the IMS Console data.
     */
    private static void removeProdFromPageHelp(String prodName, String imsKey) {
        ConsoleRepository repository = ConsoleRepository.getInstance();
		IMSConsole ims = repository.getIMSConsole(imsKey);
		if (ims == null) {
			return;
		}
		Enumeration locales = ims.getMergedPageHelpMenus().keys();
		while (locales.hasMoreElements()) {
			String locale = (String)locales.nextElement();
			// trimToNull also skips text made only of whitespace, which the other remove methods
			// would still try to parse.
			String mergedPageHelp = StringUtils.trimToNull(ims.getMergedPageHelp(locale));
			if (mergedPageHelp == null) {
				continue;
			}
			try {
				Document doc = XMLUtil.getXMLDoc(mergedPageHelp);
				XMLUtil.removePrductFromMenu(doc.getDocumentElement(), prodName);
				String newMergedPageHelp = XMLUtil.getXMLString(doc);
				ims.setMergedPageHelp(locale, newMergedPageHelp);
				repository.backupImsMenu(ims, locale, newMergedPageHelp, 5);
			} catch (Exception e) {
				trace.log(Level.ERROR, e.getMessage(), e);
			}
		}

    }
    
    /**
     * Removes a Product from the console configurations.
     * @param prodName Name of the Product to be removed.
     * @param imsKey Key of the IMS used to retrieve the IMS Console data.
     */
    private static void removeProdFromConsoleConfigurations(String prodName, String imsKey) {
        ConsoleRepository repository = ConsoleRepository.getInstance();
		IMSConsole ims = repository.getIMSConsole(imsKey);
		if (ims == null) {
			return;
		}
		Enumeration locales = ims.getMergedConsoleConfigurationsMenus().keys();
		while (locales.hasMoreElements()) {
			String locale = (String)locales.nextElement();
			String mergedConsoleConfigurations = ims.getMergedConsoleConfigurations(locale);
			// A null or empty merged configuration for a locale is skipped without parsing.
			if (mergedConsoleConfigurations != null && !mergedConsoleConfigurations.equals("")) {
				try {
					Document doc = XMLUtil.getXMLDoc(mergedConsoleConfigurations);
					XMLUtil.removePrductFromMenu(doc.getDocumentElement(), prodName);
					String newMergedConsoleConfigurations = XMLUtil.getXMLString(doc);
					ims.setMergedConsoleConfigurations(locale, newMergedConsoleConfigurations);
					repository.backupImsMenu(ims, locale, newMergedConsoleConfigurations, 7);
				} catch (Exception e) {
					trace.log(Level.ERROR, e.getMessage(), e);
				}
			}
		}
    }
    
    
    /* Menu Registration */
    
    /**
     * Add menu data to an IMS or product.
     * @param compDTO Component data.
     * @param menuConfigDTO Menu data.
     * @return Registration information.
     */
    public static RegistrationDTO regMenu(BaseComponentDTO compDTO, ConsoleConfigurationDTO menuConfigDTO) {
        // The same name rule as getComponent applies: a component named "ims" is a console and
        // anything else is a product.
        if (compDTO.getName().equals("ims")) {
            return regIMSMenu(compDTO, menuConfigDTO);
        }
        return regProductMenu(compDTO, menuConfigDTO);
    }
    
    /**
     * Add menu to an IMS Console.
     * @param imsCompDTO IMS Console data.
     * @param menuConfigDTO Menu data.
     * @return Registration information.
     */
    private static RegistrationDTO regIMSMenu(BaseComponentDTO imsCompDTO, ConsoleConfigurationDTO menuConfigDTO) {
        ConsoleRepository repository = ConsoleRepository.getInstance();
        RegistrationDTO regDTO = new RegistrationDTO();
        IMSConsole imsConsole = repository.getIMSConsole(KeyUtil.getComponentKey(imsCompDTO));
        if (imsConsole == null) {
            // Status 12 is the result whenever the console or product named by the DTO is not in
            // the repository.
            regDTO.setStatus(12);
            return regDTO;
        }
        // The locale is used as given, without a check or normalising, so two spellings of one
        // locale become two entries.
        String menuLocale = menuConfigDTO.getLocale();
        String menu = menuConfigDTO.getConfigurationData();
        // The console's own menu is stored before the rebuild, because rebuildMergedMenu reads it
        // back from the console.
        imsConsole.setMenu(menuLocale, menu);
        String mergedMenus = rebuildMergedMenu(imsConsole, menuLocale);
        // Only this locale's merged menu is rebuilt; other locales keep theirs.
        imsConsole.setMergedMenu(menuLocale, mergedMenus);
        // The raw menu and the merged result are backed up under different type numbers, in the
        // same pairs used by the remove and add paths.
        repository.backupImsMenu(imsConsole, menuLocale, menu, 0);
        repository.backupImsMenu(imsConsole, menuLocale, mergedMenus, 1);
        // Registering content for a locale records that locale on the component and then saves the
        // component list.
        repository.addLocaleElement(imsConsole, menuLocale);
        // The component list is backed up after the locale is added, so the saved list includes
        // it.
        repository.backupComponentListDoc();
        regDTO.setStatus(0);
        return regDTO;
    }
    
    /**
     * Rebuild the merged menu for an IMS Console.
     * @param imsConsole IMS Console object.
     * @param locale Locale of the merged menu.
     * @return The merged menu.
     */
    private static String rebuildMergedMenu(IMSConsole imsConsole, String locale) {
        ConsoleRepository repository = ConsoleRepository.getInstance();
        String rebuiltMenu = imsConsole.getMenu(locale);
        Hashtable prods = imsConsole.getRegisteredProducts();
        // With no registered products, the console's own menu is already the merged menu and is
        // returned without parsing.
        if (prods.size() == 0) {
            return rebuiltMenu;
        }
        try {
            Document rebuiltMenuXMLDoc = XMLUtil.getXMLDoc(rebuiltMenu);
            // item(0) is null when the base menu has no RSAMenus element. Each product merge then
            // gets a null node, and anything it throws is logged per product.
            Element node = (Element)rebuiltMenuXMLDoc.getDocumentElement().getElementsByTagName(
                    "RSAMenus").item(0);
            // Each product is merged inside its own try, so one product with a missing or broken
            // menu is logged and skipped while the others are still merged.
            for (Enumeration e = prods.elements(); e.hasMoreElements();) {
                try {
                    // nextElement is inside the try, so an entry that is not a ConsoleExtensionDTO
                    // is logged and the loop still moves on.
                    ConsoleExtensionDTO prodDTO = (ConsoleExtensionDTO)e.nextElement();
                    if (prodDTO != null) {
                        // Products are fetched by key from the repository, so a registration whose
                        // product is no longer stored is skipped.
                        Product prod = repository.getProduct(KeyUtil.getComponentKey(prodDTO));
                        if (prod != null) {
                            // Inactive products stay registered but add nothing to the merged view
                            // until they are activated again.
                            if (prod.isActiveState()) {
                                String prodMenu = prod.getMenu(locale);
                                // A product with no menu for this locale passes null to the
                                // parser; whatever that throws is logged and the product is
                                // skipped.
                                Document prodXMLDoc = XMLUtil.getXMLDoc(prodMenu);
                                Element prodNode = (Element)prodXMLDoc.getDocumentElement().getElementsByTagName(
                                        "RSAMenus").item(0);
                                XMLUtil.mergeMenu(node, prodNode, rebuiltMenuXMLDoc);
                            }
                        }
                    }
                } catch (Exception ex) {
                    trace.log(Level.ERROR, ex.getMessage(), ex);
                }
            }
            // The text is regenerated only if the base menu parsed; if it did not, the unmerged
            // base menu is returned as it was.
            rebuiltMenu = XMLUtil.getXMLString(rebuiltMenuXMLDoc);
        } catch (Exception e) {
            trace.log(Level.ERROR, e.getMessage(), e);
        }
        return rebuiltMenu;
    }
    
    /**
     * Add menu to a Product.
     * @param prodCompDTO Product data.
     * @param menuConfigDTO Menu data.
     * @return Registration information.
     */
    private static RegistrationDTO regProductMenu(BaseComponentDTO prodCompDTO, ConsoleConfigurationDTO menuConfigDTO) {
        ConsoleRepository repository = ConsoleRepository.getInstance();
        RegistrationDTO regDTO = new RegistrationDTO();
        Product product = repository.getProduct(KeyUtil.getComponentKey(prodCompDTO));
        if (product == null) {
            regDTO.setStatus(12);
            return regDTO;
        }
        String menuLocale = menuConfigDTO.getLocale();
        String menu = menuConfigDTO.getConfigurationData();
        // The product's own copy is stored and backed up before any merging, so it is kept even if
        // the merge fails.
        product.setMenu(menuLocale, menu);
        repository.backupProductMenu(product, menuLocale, menu,  0);
        repository.addLocaleElement(product, menuLocale);
        repository.backupComponentListDoc();
        // Status 0 is set before merging, and the merge helpers only log their failures, so a
        // failed merge still returns success.
        regDTO.setStatus(0);
        // The product's own copy is always stored and backed up. It reaches the console's merged
        // view only when the product is active, bound to a console that exists, and registered
        // there.
        if (product.isActiveState()) {
            String imsUrl = product.getMcDeployUrl();
            String imsVersion = product.getMcVersion();
            if (imsUrl != null && imsVersion != null) {
                IMSConsole imsConsole = repository.getIMSConsole(KeyUtil.getIMSKey(imsUrl, imsVersion));
                if (imsConsole != null) {
                    // Merging adds onto the existing merged menu rather than rebuilding it, so
                    // registering the same locale again merges the product's entries a second time
                    // unless mergeMenu deduplicates them.
                    if (imsConsole.isProductRegistered(product)) {
                        addProductToMenu(product, imsConsole, menuLocale);
                    }
                }
            }
        }
        return regDTO;
    }

    /**
     * Adds menu of a Product to the merged menus of a IMS Console.
     * A Product must have registered with the IMS Console.
     *
     * @param prodCompDTO Product menu.
     * @param imsCompDTO IMS Console menu.
     * @param menuLocale Menu locale.
     */
    private static void addProductToMenu(BaseComponentDTO prodCompDTO, ManagementConsoleDTO imsCompDTO,
                                        String menuLocale) {
        if (prodCompDTO == null || imsCompDTO == null) {
            return;
        }
        ConsoleRepository repository = ConsoleRepository.getInstance();
        // The stored instances are fetched again by key, so the arguments serve only to build the
        // keys.
        Product prod = repository.getProduct(KeyUtil.getComponentKey(prodCompDTO));
        IMSConsole imsConsole = repository.getIMSConsole(KeyUtil.getComponentKey(imsCompDTO));
        if (prod == null || imsConsole == null) {
            return;
        }
        String prodMenu = prod.getMenu(menuLocale);
        String mergedMenus = imsConsole.getMergedMenu(menuLocale);
        // A locale with no merged menu on the console is skipped, so a product cannot introduce a
        // locale that the console has not registered.
        if (prodMenu == null || mergedMenus == null) {
            return;
        }
        try {
            Document prodDocument = XMLUtil.getXMLDoc(prodMenu);
            Document imsDocument = XMLUtil.getXMLDoc(mergedMenus);
            
            // item(0) is null when there is no RSAMenus element, and the merge then gets a null
            // node; any exception from that is logged and the merged menu is left unchanged.
            Element prodRoot = (Element)prodDocument.getDocumentElement().getElementsByTagName(
                    "RSAMenus").item(0);
            Element imsRoot = (Element)imsDocument.getDocumentElement().getElementsByTagName(
                    "RSAMenus").item(0);
            XMLUtil.mergeMenu(imsRoot, prodRoot, imsDocument);
    
            mergedMenus = XMLUtil.getXMLString(imsDocument);
            // The merged menu is saved only after the whole merge succeeds; if any step fails, the
            // stored merged menu is not changed.
            imsConsole.setMergedMenu(menuLocale, mergedMenus);
            repository.backupImsMenu(imsConsole, menuLocale, mergedMenus, 1);
        } catch (Exception e) {
            trace.log(Level.ERROR, e.getMessage(), e);
        }
    }
    
    /* Domain Objects Menu Registration */
    
    /**
     * Add domain object menu to an IMS or product.
     * @param compDTO Component data.
     * @param menuConfigDTO Menu data.
     * @return Registration information.
     */
    public static RegistrationDTO regDomainObjMenu(BaseComponentDTO compDTO, ConsoleConfigurationDTO menuConfigDTO) {
        // A DTO with a null name throws NullPointerException at this check, as in the other
        // dispatchers.
        if (compDTO.getName().equals("ims")) {
            return regIMSDomainObjMenu(compDTO, menuConfigDTO);
        }
        return regProductDomainObjMenu(compDTO, menuConfigDTO);
    }
  
    /**
     * Add page help to an IMS or product.
     * @param compDTO Component data.
     * @param menuConfigDTO Page help data.
     * @return Registration information.
     */
	public static RegistrationDTO regPageHelp(BaseComponentDTO compDTO, ConsoleConfigurationDTO menuConfigDTO) {
		if (compDTO.getName().equals("ims")) {
			return regIMSPageHelp(compDTO, menuConfigDTO);
		}
		return regProductPageHelp(compDTO, menuConfigDTO);
	}

    /**
     * Add console configurations to an IMS or product.
     * @param compDTO Component data.
     * @param menuConfigDTO Console configurations data.
     * @return Registration information.
     */
    public static RegistrationDTO regConsoleConfigurations(BaseComponentDTO compDTO, ConsoleConfigurationDTO menuConfigDTO) {
		if (compDTO.getName().equals("ims")) {
			return regIMSConsoleConfigurations(compDTO, menuConfigDTO);
		}
		return regProductConsoleConfigurations(compDTO, menuConfigDTO);
	}

    /**
     * Add domain object menu to an IMS Console.
     * @param imsCompDTO IMS Console data.
     * @param menuConfigDTO Menu data.
     * @return Registration information.
     */
    private static RegistrationDTO regIMSDomainObjMenu(BaseComponentDTO imsCompDTO, ConsoleConfigurationDTO menuConfigDTO) {
        ConsoleRepository repository = ConsoleRepository.getInstance();
        RegistrationDTO regDTO = new RegistrationDTO();
        IMSConsole imsConsole = repository.getIMSConsole(KeyUtil.getComponentKey(imsCompDTO));
        if (imsConsole == null) {
            regDTO.setStatus(12);
            return regDTO;
        }
        String menuLocale = menuConfigDTO.getLocale();
        String menu = menuConfigDTO.getConfigurationData();
        // The raw menu is stored before the rebuild, because rebuildDefaultDomainObjMenu reads it
        // back from the console.
        imsConsole.setDomainObjMenu(menuLocale, menu);
        // If the raw text does not parse, the rebuild returns it unchanged, and that raw text
        // becomes the merged text.
        String mergedMenu = rebuildDefaultDomainObjMenu(imsConsole, menuLocale);
        imsConsole.setMergedDomainObjMenu(menuLocale, mergedMenu);
        repository.backupImsMenu(imsConsole, menuLocale, menu, 2);
        // Type numbers go in pairs by kind, the even one for raw text and the odd one for merged
        // text: 0 and 1 for menus, 2 and 3 for domain object menus, 4 and 5 for page help, 6 and 7
        // for console configurations.
        repository.backupImsMenu(imsConsole, menuLocale, mergedMenu, 3);
        repository.addLocaleElement(imsConsole, menuLocale);
        repository.backupComponentListDoc();
        regDTO.setStatus(0);
        return regDTO;
    }	
    
    /**
     * Add page help to an IMS Console.
     * @param imsCompDTO IMS Console data.
     * @param menuConfigDTO Page help data.
     * @return Registration information.
     */
 	private static RegistrationDTO regIMSPageHelp(BaseComponentDTO imsCompDTO, ConsoleConfigurationDTO menuConfigDTO) {
		ConsoleRepository repository = ConsoleRepository.getInstance();
		RegistrationDTO regDTO = new RegistrationDTO();
        IMSConsole imsConsole = repository.getIMSConsole(KeyUtil.getComponentKey(imsCompDTO));
        if (imsConsole == null) {
            regDTO.setStatus(12);
            return regDTO;
        }
		String menuLocale = menuConfigDTO.getLocale();
		String menu = menuConfigDTO.getConfigurationData();
		imsConsole.setPageHelp(menuLocale, menu);
		String mergedMenu = rebuildDefaultPageHelp(imsConsole, menuLocale);
		imsConsole.setMergedPageHelp(menuLocale, mergedMenu);
		repository.backupImsMenu(imsConsole, menuLocale, menu, 4);
		repository.backupImsMenu(imsConsole, menuLocale, mergedMenu, 5);
		repository.addLocaleElement(imsConsole, menuLocale);
		repository.backupComponentListDoc();
		regDTO.setStatus(0);
		return regDTO;
	}    

    /**
     * Add console configurations to an IMS Console.
     * @param imsCompDTO IMS Console data.
     * @param menuConfigDTO Console configurations data.
     * @return Registration information.
     */
    private static RegistrationDTO regIMSConsoleConfigurations(BaseComponentDTO imsCompDTO, ConsoleConfigurationDTO menuConfigDTO) {
		ConsoleRepository repository = ConsoleRepository.getInstance();
		RegistrationDTO regDTO = new RegistrationDTO();
        IMSConsole imsConsole = repository.getIMSConsole(KeyUtil.getComponentKey(imsCompDTO));
        if (imsConsole == null) {
            regDTO.setStatus(12);
            return regDTO;
        }
		String menuLocale = menuConfigDTO.getLocale();
		String menu = menuConfigDTO.getConfigurationData();
		imsConsole.setConsoleConfigurations(menuLocale, menu);
		String mergedMenu = rebuildDefaultConsoleConfigurations(imsConsole, menuLocale);
		imsConsole.setMergedConsoleConfigurations(menuLocale, mergedMenu);
		repository.backupImsMenu(imsConsole, menuLocale, menu, 6);
		repository.backupImsMenu(imsConsole, menuLocale, mergedMenu, 7);
		repository.addLocaleElement(imsConsole, menuLocale);
		repository.backupComponentListDoc();
		regDTO.setStatus(0);
		return regDTO;
	}

    /**
     * Add domain object menu to a Product.
     * @param prodCompDTO Product data.
     * @param menuConfigDTO Domain object menu data.
     * @return Registration information.
     */
    private static RegistrationDTO regProductDomainObjMenu(BaseComponentDTO prodCompDTO, ConsoleConfigurationDTO menuConfigDTO) {
        ConsoleRepository repository = ConsoleRepository.getInstance();
        RegistrationDTO regDTO = new RegistrationDTO();
        Product product = repository.getProduct(KeyUtil.getComponentKey(prodCompDTO));
        if (product == null) {
            regDTO.setStatus(12);
            return regDTO;
        }
        String menuLocale = menuConfigDTO.getLocale();
        String menu = menuConfigDTO.getConfigurationData();
        // Same order as regProductMenu: store, back up, record the locale, and merge only when the
        // product is active, bound and registered.
        product.setDomainObjMenu(menuLocale, menu);
        repository.backupProductMenu(product, menuLocale, menu, 2);
        repository.addLocaleElement(product, menuLocale);
        repository.backupComponentListDoc();
        regDTO.setStatus(0);
        if (product.isActiveState()) {
            String imsUrl = product.getMcDeployUrl();
            String imsVersion = product.getMcVersion();
            if (imsUrl != null && imsVersion != null) {
                IMSConsole imsConsole = repository.getIMSConsole(KeyUtil.getIMSKey(imsUrl, imsVersion));
                if (imsConsole != null) {
                    if (imsConsole.isProductRegistered(product)) {
                        addProductToDomainObjMenu(product, imsConsole, menuLocale);
                    }
               }
            }
        }
        return regDTO;
    }

    /**
     * Add page help to a Product.
     * @param prodCompDTO Product data.
     * @param menuConfigDTO Page help data.
     * @return Registration information.
     */
	private static RegistrationDTO regProductPageHelp(BaseComponentDTO prodCompDTO, ConsoleConfigurationDTO menuConfigDTO) {
	    ConsoleRepository repository = ConsoleRepository.getInstance();
	    RegistrationDTO regDTO = new RegistrationDTO();
	    Product product = repository.getProduct(KeyUtil.getComponentKey(prodCompDTO));
	    if (product == null) {
	        regDTO.setStatus(12);
	        return regDTO;
	    }
	    String menuLocale = menuConfigDTO.getLocale();
	    String menu = menuConfigDTO.getConfigurationData();
	    product.setPageHelp(menuLocale, menu);
	    repository.backupProductMenu(product, menuLocale, menu, 4);
	    repository.addLocaleElement(product, menuLocale);
	    repository.backupComponentListDoc();
	    regDTO.setStatus(0);
	    if (product.isActiveState()) {
	        String imsUrl = product.getMcDeployUrl();
	        String imsVersion = product.getMcVersion();
	        if (imsUrl != null && imsVersion != null) {
	            IMSConsole imsConsole = repository.getIMSConsole(KeyUtil.getIMSKey(imsUrl, imsVersion));
	            if (imsConsole != null) {
	                if (imsConsole.isProductRegistered(product)) {
	                    addProductToPageHelp(product, imsConsole, menuLocale);
	                }
	           }
	        }
	    }
	    return regDTO;
	}	

    /**
     * Add console configurations to a Product.
     * @param prodCompDTO Product data.
     * @param menuConfigDTO Console configurations data.
     * @return Registration information.
     */
    private static RegistrationDTO regProductConsoleConfigurations(BaseComponentDTO prodCompDTO, ConsoleConfigurationDTO menuConfigDTO) {
        ConsoleRepository repository = ConsoleRepository.getInstance();
        RegistrationDTO regDTO = new RegistrationDTO();
        Product product = repository.getProduct(KeyUtil.getComponentKey(prodCompDTO));
        if (product == null) {
            regDTO.setStatus(12);
            return regDTO;
        }
        String menuLocale = menuConfigDTO.getLocale();
        String menu = menuConfigDTO.getConfigurationData();
        product.setConsoleConfigurations(menuLocale, menu);
        repository.backupProductMenu(product, menuLocale, menu, 6);
        repository.addLocaleElement(product, menuLocale);
        repository.backupComponentListDoc();
        regDTO.setStatus(0);
        if (product.isActiveState()) {
            String imsUrl = product.getMcDeployUrl();
            String imsVersion = product.getMcVersion();
            if (imsUrl != null && imsVersion != null) {
                IMSConsole imsConsole = repository.getIMSConsole(KeyUtil.getIMSKey(imsUrl, imsVersion));
                if (imsConsole != null) {
                    if (imsConsole.isProductRegistered(product)) {
                        addProductToConsoleConfigurations(product, imsConsole, menuLocale);
                    }
               }
            }
        }
        return regDTO;
    }
    
        /**
     * Rebuild the default domain object menu for an IMS Console.
     * @param imsConsole IMS Console object.
     * @param locale Locale of the menu.
     * @return The default domain object menu.
     */
    private static String rebuildDefaultDomainObjMenu(IMSConsole imsConsole, String locale) {
        ConsoleRepository repository = ConsoleRepository.getInstance();
        String rebuiltMenu = imsConsole.getDomainObjMenu(locale);
        Hashtable prods = imsConsole.getRegisteredProducts();
        // With no registered products, the raw text is the merged text and is returned even if it
        // would not parse.
        if (prods.size() == 0) {
            return rebuiltMenu;
        }
        Document rebuiltMenuXMLDoc;
        try {
            // If the base text does not parse, it is returned unmerged and the registered products
            // are ignored.
            rebuiltMenuXMLDoc = XMLUtil.getXMLDoc(rebuiltMenu);
        } catch (Exception e) {
            trace.log(Level.ERROR, e.getMessage(), e);
            return rebuiltMenu;
        }
        Element prodNode;
        Element imsRoot;
        Product prod;
        ConsoleExtensionDTO prodDTO;
        // Domain object entries are merged under the document root, not under an RSAMenus element.
        imsRoot = rebuiltMenuXMLDoc.getDocumentElement();
        for (Enumeration e = prods.elements(); e.hasMoreElements();) {
            try {
                prodDTO = (ConsoleExtensionDTO)e.nextElement();
                if (prodDTO != null) {
                    prod = repository.getProduct(KeyUtil.getComponentKey(prodDTO));
                    if (prod != null) {
                        if (prod.isActiveState()) {
                            String prodMenu = prod.getDomainObjMenu(locale);
                            // A product with no text for this locale ends up here and is logged
                            // and skipped, so the other products are still merged.
                            prodNode = XMLUtil.getXMLDoc(prodMenu).getDocumentElement();
                            XMLUtil.mergeDomainObjMenu(imsRoot, prodNode, rebuiltMenuXMLDoc);
                        }
                    }   
                }
            } catch (Exception ex) {
                trace.log(Level.ERROR, ex.getMessage(), ex);
            }
        }
        // If serializing fails, the raw base text is returned and the merges done in memory are
        // lost.
        try {
            rebuiltMenu = XMLUtil.getXMLString(rebuiltMenuXMLDoc);
        } catch (Exception e) {
           trace.log(Level.ERROR, e.getMessage(), e);
        }
        return rebuiltMenu;
    }
    
    /**
     * Rebuild the default page help for an IMS Console.
     * @param imsConsole IMS Console object.
     * @param locale Locale of the page help.
     * @return The default page help.
     */
	private static String rebuildDefaultPageHelp(IMSConsole imsConsole, String locale) {
		ConsoleRepository repository = ConsoleRepository.getInstance();
		String rebuiltMenu = imsConsole.getPageHelp(locale);
		Hashtable prods = imsConsole.getRegisteredProducts();
		if (prods.size() == 0) {
			return rebuiltMenu;
		}
		Document rebuiltMenuXMLDoc;
		try {
			rebuiltMenuXMLDoc = XMLUtil.getXMLDoc(rebuiltMenu);
		} catch (Exception e) {
            trace.log(Level.ERROR, e.getMessage(), e);
			return rebuiltMenu;
		}
		Element prodNode;
		Element imsRoot;
		Product prod;
		ConsoleExtensionDTO prodDTO;
		imsRoot = rebuiltMenuXMLDoc.getDocumentElement();
		// Each product is merged inside its own try, so page help that is missing or broken for
		// one product does not stop the rest.
		for (Enumeration e = prods.elements(); e.hasMoreElements();) {
			try {
				prodDTO = (ConsoleExtensionDTO)e.nextElement();
				if (prodDTO != null) {
					prod = repository.getProduct(KeyUtil.getComponentKey(prodDTO));
					if (prod != null) {
						if (prod.isActiveState()) {
							String prodPageHelp = prod.getPageHelp(locale);
							// Page help missing for this locale is handled like a missing menu: it
							// is logged and the product is skipped.
							prodNode = XMLUtil.getXMLDoc(prodPageHelp).getDocumentElement();
							XMLUtil.mergePageHelp(imsRoot, prodNode, rebuiltMenuXMLDoc);
						}
					}	
				}
			} catch (Exception ex) {
                trace.log(Level.ERROR, ex.getMessage(), ex);
			}
		}
		// If serializing fails, the raw page help is returned without the products merged in.
		try {
			rebuiltMenu = XMLUtil.getXMLString(rebuiltMenuXMLDoc);
		} catch (Exception e) {
            trace.log(Level.ERROR, e.getMessage(), e);
		}
		return rebuiltMenu;
	}

    /**
     * Rebuild the default console configurations for an IMS Console.
     * @param imsConsole IMS Console object.
     * @param locale Locale of the console configurations.
     * @return The default console configurations.
     */
    private static String rebuildDefaultConsoleConfigurations(IMSConsole imsConsole, String locale) {
        ConsoleRepository repository = ConsoleRepository.getInstance();
        String rebuiltMenu = imsConsole.getConsoleConfigurations(locale);
        Hashtable prods = imsConsole.getRegisteredProducts();
        if (prods.size() == 0) {
            return rebuiltMenu;
        }
        Document rebuiltMenuXMLDoc;
        try {
            rebuiltMenuXMLDoc = XMLUtil.getXMLDoc(rebuiltMenu);
        } catch (Exception e) {
            trace.log(Level.ERROR, e.getMessage(), e);
            return rebuiltMenu;
        }
        Element prodNode;
        Element imsRoot;
        Product prod;
        ConsoleExtensionDTO prodDTO;
        imsRoot = rebuiltMenuXMLDoc.getDocumentElement();
        // Each product is merged inside its own try, so one product's bad console configurations
        // are logged and skipped while the others are still merged.
        for (Enumeration e = prods.elements(); e.hasMoreElements();) {
            try {
                prodDTO = (ConsoleExtensionDTO)e.nextElement();
                if (prodDTO != null) {
                    prod = repository.getProduct(KeyUtil.getComponentKey(prodDTO));
                    if (prod != null) {
                        if (prod.isActiveState()) {
                            String prodConsoleConfigurations = prod.getConsoleConfigurations(locale);
                            prodNode = XMLUtil.getXMLDoc(prodConsoleConfigurations).getDocumentElement();
                            XMLUtil.mergeConsoleConfigurations(imsRoot, prodNode, rebuiltMenuXMLDoc);
                        }
                    }   
                }
            } catch (Exception ex) {
                trace.log(Level.ERROR, ex.getMessage(), ex);
            }
        }
        try {
            rebuiltMenu = XMLUtil.getXMLString(rebuiltMenuXMLDoc);
        } catch (Exception e) {
           trace.log(Level.ERROR, e.getMessage(), e);
        }
        return rebuiltMenu;
    }


    /**
     * Adds domain object menu of a Product to the default domain object menus of a IMS Console.
     * A Product must have registered with the IMS Console.
     *
     * @param prodCompDTO Product domain object menu.
     * @param imsCompDTO IMS Console domain object menu.
     * @param menuLocale Menu locale.
     */
    private static void addProductToDomainObjMenu(BaseComponentDTO prodCompDTO, ManagementConsoleDTO imsCompDTO,
                                        String menuLocale) {
	    if (prodCompDTO == null || imsCompDTO == null) {
	        return;
	    }
        ConsoleRepository repository = ConsoleRepository.getInstance();
	    Product prod = repository.getProduct(KeyUtil.getComponentKey(prodCompDTO));
	    IMSConsole imsConsole = repository.getIMSConsole(KeyUtil.getComponentKey(imsCompDTO));
	    if (prod == null || imsConsole == null) {
	        return;
	    }
	    String prodMenu = prod.getDomainObjMenu(menuLocale);
	    String mergedMenus = imsConsole.getMergedDomainObjMenu(menuLocale);
	    // A locale for which the console has no merged domain object menu is skipped, as for
	    // menus.
	    if (prodMenu == null || mergedMenus == null) {
	        return;
	    }
	    try {
	        Document prodDocument = XMLUtil.getXMLDoc(prodMenu);
	        Document imsDocument = XMLUtil.getXMLDoc(mergedMenus);
	        
	        // Domain object menus are merged root to root, unlike menus, which are merged under
	        // RSAMenus.
	        Element prodNode = prodDocument.getDocumentElement();
	        Element imsRoot = imsDocument.getDocumentElement();
            XMLUtil.mergeDomainObjMenu(imsRoot, prodNode, imsDocument);
	
	        mergedMenus = XMLUtil.getXMLString(imsDocument);
	        imsConsole.setMergedDomainObjMenu(menuLocale, mergedMenus);
	        repository.backupImsMenu(imsConsole, menuLocale, mergedMenus, 3);
	    } catch (Exception e) {
	    	trace.log(Level.ERROR, e.getMessage(), e);
	    }
    }

    /**
     * Adds page help of a Product to the default page help of a IMS Console.
     * A Product must have registered with the IMS Console.
     *
     * @param prodCompDTO Product page help.
     * @param imsCompDTO IMS Console page help.
     * @param menuLocale Page help locale.
     */
	private static void addProductToPageHelp(BaseComponentDTO prodCompDTO, ManagementConsoleDTO imsCompDTO, String menuLocale) {
	    ConsoleRepository repository = ConsoleRepository.getInstance();
		// The repository is fetched before the null check, which has no effect on the result; a
		// null argument still returns without changes.
		if (prodCompDTO == null || imsCompDTO == null) {
			return;
		}
		Product prod = repository.getProduct(KeyUtil.getComponentKey(prodCompDTO));
		IMSConsole imsConsole = repository.getIMSConsole(KeyUtil.getComponentKey(imsCompDTO));
		if (prod == null || imsConsole == null) {
			return;
		}
		String prodMenu = prod.getPageHelp(menuLocale);
		String mergedMenus = imsConsole.getMergedPageHelp(menuLocale);
		// A locale for which the product or console has no page help is skipped without parsing.
		if (prodMenu == null || mergedMenus == null) {
			return;
		}
		try {
			Document prodDocument = XMLUtil.getXMLDoc(prodMenu);
			Document imsDocument = XMLUtil.getXMLDoc(mergedMenus);
			
			Element prodNode = prodDocument.getDocumentElement();
			Element imsRoot = imsDocument.getDocumentElement();
			XMLUtil.mergePageHelp(imsRoot, prodNode, imsDocument);
	
			mergedMenus = XMLUtil.getXMLString(imsDocument);
			imsConsole.setMergedPageHelp(menuLocale, mergedMenus);
			repository.backupImsMenu(imsConsole, menuLocale, mergedMenus, 5);
		} catch (Exception e) {
		    trace.log(Level.ERROR, e.getMessage(), e);
		}
	}

    /**
     * Adds console configurations of a Product to the default console configurations of a IMS Console.
     * A Product must have registered with the IMS Console.
     *
     * @param prodCompDTO Product console configurations.
     * @param imsCompDTO IMS Console console configurations.
     * @param menuLocale Console configurations locale.
     */
    private static void addProductToConsoleConfigurations(BaseComponentDTO prodCompDTO, ManagementConsoleDTO imsCompDTO,
                                        String menuLocale) {
        ConsoleRepository repository = ConsoleRepository.getInstance();
        if (prodCompDTO == null || imsCompDTO == null) {
            return;
        }
        Product prod = repository.getProduct(KeyUtil.getComponentKey(prodCompDTO));
        IMSConsole imsConsole = repository.getIMSConsole(KeyUtil.getComponentKey(imsCompDTO));
        if (prod == null || imsConsole == null) {
            return;
        }
        String prodMenu = prod.getConsoleConfigurations(menuLocale);
        String mergedMenus = imsConsole.getMergedConsoleConfigurations(menuLocale);
        if (prodMenu == null || mergedMenus == null) {
            return;
        }
        try {
            Document prodDocument = XMLUtil.getXMLDoc(prodMenu);
            Document imsDocument = XMLUtil.getXMLDoc(mergedMenus);
            
            Element prodNode = prodDocument.getDocumentElement();
            Element imsRoot = imsDocument.getDocumentElement();
            XMLUtil.mergeConsoleConfigurations(imsRoot, prodNode, imsDocument);

            mergedMenus = XMLUtil.getXMLString(imsDocument);
            imsConsole.setMergedConsoleConfigurations(menuLocale, mergedMenus);
            repository.backupImsMenu(imsConsole, menuLocale, mergedMenus, 7);
        } catch (Exception e) {
            trace.log(Level.ERROR, e.getMessage(), e);
        }
    }

    /**
     * Returns a list of URLs to call when a user logs out.
     * @param userId ID of the user logging out.
     * @param imsDTO Identifies the IMS Console to get URLs from.
     * @return A list of URLs to call when a user logs out.
     */
    public static ArrayList getNotifyClientsURLs(String userId, ManagementConsoleDTO imsDTO) {
    	ConsoleRepository repository = ConsoleRepository.getInstance();
        ManagementConsoleDTO ims = repository.getIMSConsole(KeyUtil.getComponentKey(imsDTO));
        // The list holds Strings. When the console has a notify URL, its entry is always first.
        ArrayList notifyClientsURLs = new ArrayList();
        // The repository result is used without a null check, so an unknown console key throws
        // NullPointerException here.
        String notifyURL = ims.getNotifyURL();
        if (notifyURL != null) {
            // The console's own notify URL comes first, followed by the URLs of its extensions in
            // list order.
            notifyClientsURLs.add(generateNotifyClientURL(userId, notifyURL));
        }
        Object[] prods = ims.getConsoleExtensionList();
        // With no extensions, only the console's own URL is returned, if it has one.
        if (prods == null || prods.length == 0) {
            return notifyClientsURLs;
        }
        for (int i = 0; i < prods.length; i++) {
            // Every entry in the extension list is cast to ConsoleExtensionDTO, so an entry of
            // another type throws ClassCastException.
            ConsoleExtensionDTO prod = (ConsoleExtensionDTO)prods[i];
            // Extensions without a notify URL are left out, not added as null.
            notifyURL = prod.getNotifyURL();
            if (notifyURL != null) {
                notifyClientsURLs.add(generateNotifyClientURL(userId, notifyURL));
            }
        }
        return notifyClientsURLs;
    }
    
    /**
     * Generates a URL to call when a user logs out.
     * @param userId ID of the user logging out.
     * @param notifyURL Notify client URL.
     * @return A URL to call when a user logs out.
     */
    private static String generateNotifyClientURL(String userId, String notifyURL) {
        String safeNotifyClientURL = null;
        // For example, "/out" becomes "/out?userId=u1" and "/out?x=1" becomes
        // "/out?x=1&userId=u1". A null userId is appended as the text "null".
        if (notifyURL.indexOf("?") >= 0) {
            safeNotifyClientURL = notifyURL + "&";
        } else {
            safeNotifyClientURL = notifyURL + "?";
        }
        // The user ID is added as it is, without URL encoding.
        safeNotifyClientURL += "userId" + "=" + userId;
        return safeNotifyClientURL;
    }
    
  
    
    /**
     * Adds a Product to an IMS Console.
     * @param prodDTO Product data.
     * @param imsDTO IMS Console data.
     * @return Registration information.
     */
    public static RegistrationDTO addProductToIMS(ConsoleExtensionDTO prodDTO, ManagementConsoleDTO imsDTO) {
        ConsoleRepository repository = ConsoleRepository.getInstance();
        RegistrationDTO regDTO = new RegistrationDTO();
        Product product = repository.getProduct(KeyUtil.getComponentKey(prodDTO));
        IMSConsole ims = repository.getIMSConsole(KeyUtil.getComponentKey(imsDTO));
        // Status 12 is returned when either the product or the console is not stored.
        if (product == null || ims == null) {
            regDTO.setStatus(12);
            return regDTO;
        }
        String imsUrl = product.getMcDeployUrl();
        String imsVersion = product.getMcVersion();
        // A product already bound to a console (both URL and version set) is refused with the same
        // status as a duplicate name, so callers cannot tell these two cases apart by status.
        if (imsUrl != null && imsVersion != null) {
            regDTO.setStatus(14);
            return regDTO;
        }
        // Duplicates are detected by product name only, so a second version of a product with the
        // same name is refused even though its key differs.
        boolean exists = false;
        Hashtable registeredProducts = ims.getRegisteredProducts();
        String prodName = product.getName();
        for (Enumeration e = registeredProducts.elements(); e.hasMoreElements();) {
            // Each registration is cast to ConsoleExtensionDTO. A registered entry with a null
            // name never matches.
            ConsoleExtensionDTO regProd = (ConsoleExtensionDTO)e.nextElement();
            String name = regProd.getName();
            // prodName comes from the stored product, so a null name throws NullPointerException
            // here instead of counting as no match.
            if (prodName.equals(name)) {
                exists = true;
                break;
            }
        }
        if (exists) {
            regDTO.setStatus(14);
            return regDTO;
        }
        // Versions compare as doubles, so "2.10" ranks below "2.9"; a version that is not a number
        // throws NumberFormatException out of this method.
        double prodMinImsVersion = Double.parseDouble(product.getMinimalMcVersion());
        double imsVer = Double.parseDouble(ims.getVersion());
        if (prodMinImsVersion > imsVer) {
            regDTO.setStatus(5);
            return regDTO;
        }
        // The product is bound to this console before its content is merged, so by the time the
        // merge helpers run the console already lists it as registered.
        product.setMcDeployUrl(ims.getDeployURL());
        product.setMcVersion(ims.getVersion());
        // The registration uses the console's component key, the same key its later lookups use.
        repository.addProductToIMS(product.getProductDTO(), KeyUtil.getComponentKey(ims));
        if (product.isActiveState()) {
            // A new Hashtable is built so the product's own table is not changed. Only the keys
            // are used, so values overwritten by the later putAll calls do not matter.
            Hashtable menus = new Hashtable(product.getDomainObjMenus());
            menus.putAll(product.getMenus());
            menus.putAll(ims.getMergedPageHelpMenus());
            menus.putAll(ims.getMergedConsoleConfigurationsMenus());
            // Locales with a product menu or domain object menu, or with console page help or
            // console configurations, are all walked so each kind of content is merged.
            for (Enumeration e = menus.keys(); e.hasMoreElements();) {
                String locale = (String)e.nextElement();
                // Each helper skips a locale where the product or the console has no text of its
                // kind, so walking the union of locales adds nothing extra.
                addProductToMenu(product.getProductDTO(), ims.getIMSConsoleDTO(), locale);
                addProductToDomainObjMenu(product.getProductDTO(), ims.getIMSConsoleDTO(), locale);
                addProductToPageHelp(product.getProductDTO(), ims.getIMSConsoleDTO(), locale);
                addProductToConsoleConfigurations(product.getProductDTO(), ims.getIMSConsoleDTO(), locale);
            }
        }
        // Success is returned even if a merge failed, since the helpers only log their failures.
        regDTO.setStatus(0);
        return regDTO;
    }
    
    /**
     * Sets Active State for a Product or IMS Console.
     * @param compDTO Component data.
     * @param activeState Active State of the IMS or Product.
     * @return Registration information.
     */
    public static RegistrationDTO setComponentState(BaseComponentDTO compDTO, boolean activeState) {
        // Console and product state use separate paths; only the product path touches merged
        // views.
        if (compDTO.getName().equals("ims")) {
            return setIMSConsoleState(compDTO, activeState);
        }
        return setProductState(compDTO, activeState);
    }
    
    /**
     * Sets Active State for an IMS console.
     * @param imsCompDTO Component data.
     * @param activeState Active State of the IMS or Product.
     * @return Registration information.
     */
    private static RegistrationDTO setIMSConsoleState(BaseComponentDTO imsCompDTO, boolean activeState) {
        ConsoleRepository repository = ConsoleRepository.getInstance();
        RegistrationDTO regDTO = new RegistrationDTO();
        ManagementConsoleDTO ims = repository.getIMSConsole(KeyUtil.getComponentKey(imsCompDTO));
        if (ims == null) {
            regDTO.setStatus(12);
            return regDTO;
        }
        // Only the console's state flag and stored element change; merged views are not rebuilt
        // for a console.
        ims.setActiveState(activeState);
        repository.updateStateElement(imsCompDTO, activeState);
        repository.backupComponentListDoc();
        regDTO.setStatus(0);
        return regDTO;
    }
    
    /**
     * Sets Active State for a Product.
     * @param prodCompDTO Component data.
     * @param activeState Active State of the IMS or Product.
     * @return Registration information.
     */
    private static RegistrationDTO setProductState(BaseComponentDTO prodCompDTO, boolean activeState) {
        ConsoleRepository repository = ConsoleRepository.getInstance();
        RegistrationDTO regDTO = new RegistrationDTO();
        Product product = repository.getProduct(KeyUtil.getComponentKey(prodCompDTO));
        if (product == null) {
            regDTO.setStatus(12);
            return regDTO;
        }
        // The product's flag is set and saved before the console is touched, so the stored state
        // changes even when the console is unknown.
        product.setActiveState(activeState);
        repository.updateStateElement(prodCompDTO, activeState);
        repository.backupComponentListDoc();
        String imsUrl = product.getMcDeployUrl();
        String imsVersion = product.getMcVersion();
        // Both the URL and the version must be null to stop here; if only one is null the console
        // is looked up with a key built from that null part.
        if (imsUrl == null && imsVersion == null) {
            regDTO.setStatus(0);
            return regDTO;
        }
        // An unknown console leaves the merged views alone, and the call still returns 0.
        IMSConsole ims = repository.getIMSConsole(KeyUtil.getIMSKey(imsUrl, imsVersion));
        if (ims != null) {
            // The console's registration record is updated before the merged views are changed, so
            // a later rebuild sees the new state.
            ims.setRegisteredProductState(product, activeState);
            if (activeState) {
	            Hashtable menus = product.getMenus();
	            // Only locales with a product menu are walked, so domain object menu, page help
	            // and console configuration entries in other locales are not merged when the
	            // product is switched on.
	            for (Enumeration e = menus.keys(); e.hasMoreElements();) {
	                String locale = (String)e.nextElement();
	                // The caller's DTO is passed through, and the helpers fetch the stored product
	                // by its key.
	                addProductToMenu(prodCompDTO, ims, locale);
	                addProductToDomainObjMenu(prodCompDTO, ims, locale);
	                addProductToPageHelp(prodCompDTO, ims, locale);
	                addProductToConsoleConfigurations(prodCompDTO, ims, locale);
	            }
            } else {
             	String prodName = prodCompDTO.getName();
             	String imsKey = KeyUtil.getComponentKey(ims);
               // Switching a product off strips it from all four views in every locale but leaves
               // it registered with the console.
               removeProdFromMenu(prodName, imsKey);
                removeProdFromDomainObjMenu(prodName, imsKey);
                removeProdFromPageHelp(prodName, imsKey);
                removeProdFromConsoleConfigurations(prodName, imsKey);
            }
        }
        regDTO.setStatus(0);
        return regDTO;
    }
    
    /**
     * Sets the key properties for a component.
     * @param compDTO Component data.
     * @param versionNumbered true if a missing version is allowed.
     * @return Registration information; an error status is set if the properties are invalid.
     */
    public static RegistrationDTO setComponentProps(BaseComponentDTO compDTO, boolean versionNumbered) {
        RegistrationDTO regDTO = new RegistrationDTO();
        // A name that is null, empty or only whitespace is refused with status 9 before the DTO is
        // changed.
        String name = StringUtils.trimToNull(compDTO.getName());
        if (name == null) {
            regDTO.setStatus(9);
            return regDTO;
        }
        String version = StringUtils.trimToNull(compDTO.getVersion());
        // A missing version is refused only when versionNumbered is false; otherwise null is
        // stored as the version.
        if (version == null && !versionNumbered) {
            regDTO.setStatus(8);
            return regDTO;
        }
        // Names are stored in lower case so keys built from them ignore case; the URL keeps its
        // case.
        name = name.toLowerCase();  // Case-insensitive for name
        // For example, " My Prod " is stored as "my prod", because only outer whitespace is
        // trimmed. toLowerCase() follows the default locale, so one name can lower-case
        // differently on hosts with different default locales.
        compDTO.setName(name); 
        // An all-whitespace version is stored as null, not as the original text.
        compDTO.setVersion(version);
        String deployUrl;
		try {
			// URL formatting errors end registration with status 17, and the name and version set
			// above stay changed on the DTO.
			deployUrl = formatURL(compDTO.getDeployURL());
		} catch (Exception e) {
            trace.log(Level.ERROR, e.getMessage(), e);
			regDTO.setStatus(17);
			return regDTO;
		}  // Case-sensitive for URL
        // The URL is stored exactly as formatURL returns it, including null.
        compDTO.setDeployURL(deployUrl);
        // No status is set on success, so the status stays at whatever a new RegistrationDTO
        // starts with.
        return regDTO;
    }
    
    /**
     * Returns the given list of URLs unchanged.
     * @param urlsList the delimited list with many URLs.
     * @return the delimited list with many URLs.
     */
    public static String formatInstalledConfigListUrls(String urlsList) {
        // The list is returned unchanged; callers get back the same text they passed in.
        return urlsList;
    }

    /**
	 * Returns the URL unchanged.
	 * 
	 * @param url to format.
     * @return the given URL.
     * @throws Exception declared for URL formatting errors.
	 */
	private static String formatURL(String url) throws Exception {
        // The URL is returned unchanged, including null.
        return url;
	} 
}
