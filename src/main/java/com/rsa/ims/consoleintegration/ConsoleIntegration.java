/*
 * Registers management consoles and products in a ConsoleRepository, attaches their XML
 * configuration (menus, domain objects, page help and console configurations), and answers queries
 * about consoles, products and their merged configuration. The repository and the
 * serviceNotAvailable flag are the shared state: init or setRepository must supply a repository
 * first, and a failed init makes nearly every later call return a status 3, null or false without
 * touching the repository. Registration calls that rewrite XML first look the component up, fill
 * its name and deploy URL into chosen attributes, and then hand the rewritten DTO to
 * ConsoleIntegrationUtil. Each successful console or product registration or removal also updates
 * the repository's installed-components string.
 */
package com.rsa.ims.consoleintegration;

import com.rsa.ims.consoleintegration.service.data.BaseComponentDTO;
import com.rsa.ims.consoleintegration.service.data.ComponentConfigurationsDTO;
import com.rsa.ims.consoleintegration.service.data.ConsoleConfigurationDTO;
import com.rsa.ims.consoleintegration.service.data.ConsoleExtensionDTO;
import com.rsa.ims.consoleintegration.service.data.ManagementConsoleDTO;
import com.rsa.ims.consoleintegration.service.data.RegistrationDTO;
import com.rsa.ims.consoleintegration.util.ConsoleIntegrationUtil;
import com.rsa.ims.consoleintegration.util.KeyUtil;
import com.rsa.ims.consoleintegration.util.XMLUtil;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * RegistrationDTO statuses set in this class: 0 done, 1 console key already stored, 2 product key
 * already stored, 3 service not available, 5 minimal console version not met, 6 repository still
 * requires the console, 12 component not registered, 13 configuration XML could not be processed;
 * other values come from ConsoleIntegrationUtil.
 */
public class ConsoleIntegration {
	/**
	 * Action codes for updateInstalledComponentsConfig; 0 removes an entry, and any other value
	 * marks it as installed with state 1.
	 */
	private static final int UNREGRISTER = 0;
    private static final int REGISTER = 1;
	private ConsoleRepository repository;
    /**
     * Set only by init and never cleared, so after a failed init every guarded call on this
     * instance short-circuits for its whole lifetime.
     */
    private boolean serviceNotAvailable = false;
   	/**
   	 * Shared by all instances; every failure path in this class that logs passes the caught
   	 * exception with ReasonKey.UNEXPECTED_EXCEPTION.
   	 */
   	private static AuditLog audioLog = AuditLogFactory.getLog(ConsoleIntegration.class);
    private static final String DEFAULT_LOCALE = "en_US";

   	/**
   	 * Looks up the singleton only when no repository was injected, so calling setRepository before
   	 * init keeps the injected one.
   	 */
   	public void init() {
        try {
            if (repository == null) {
                repository = com.rsa.ims.consoleintegration.ConsoleRepository.getInstance();
            }
        } catch (Exception ex) {
            // The exception is logged rather than rethrown; callers find out only through status
            // 3, null or false results from the guarded methods.
            this.serviceNotAvailable = true;
            audioLog.logSystemEvent(SystemActionKey.CONSOLE_INTEGRATION_INIT,Result.FAIL,ReasonKey.UNEXPECTED_EXCEPTION,ex);
        }
    }

    /**
     * Does not reset serviceNotAvailable, so injecting a repository after a failed init leaves the
     * guarded methods disabled.
     */
    public void setRepository(ConsoleRepository repository) {
        this.repository = repository;
    }

    public RegistrationDTO regIMSConsole(ManagementConsoleDTO consoledto) {
        RegistrationDTO registrationDTO = new RegistrationDTO();
        // The same guard opens each guarded method; registration methods answer with status 3,
        // query methods with null or false.
        if (this.serviceNotAvailable) {
            registrationDTO.setStatus(3);
            return registrationDTO;
        }

        registrationDTO = new RegistrationDTO();
        // The component key is the identity for duplicate detection here and for the later lookups
        // in fetch, list and availability calls.
        String key = KeyUtil.getComponentKey(consoledto);
        if (repository.getIMSConsole(key) != null) {
            registrationDTO.setStatus(1);
        } else {
            // Marked active before storing so that isComponentAvailable reports the new console as
            // available at once.
            consoledto.setActiveState(true);
            repository.createIMSConsole(consoledto);
            registrationDTO.setStatus(0);
            // Reached only for a new console; a duplicate registration (status 1) leaves the
            // installed-components string unchanged.
            updateInstalledComponentsConfig(consoledto,REGISTER);
        }
        
        return registrationDTO;
    }

    public RegistrationDTO unRegIMSConsole(ManagementConsoleDTO consoledto) {
        RegistrationDTO registrationDTO = new RegistrationDTO();
        if (this.serviceNotAvailable) {
            registrationDTO.setStatus(3);
            return registrationDTO;
        }

        String key = com.rsa.ims.consoleintegration.util.KeyUtil.getComponentKey(consoledto);
        // The repository decides whether the console may go; if it is still required nothing is
        // removed and status 6 is returned.
        if (!repository.isIMSRequired(key)) {
            repository.removeIMSConsole(key);
            registrationDTO.setStatus(0);
            // The console's deploy URL entry is dropped from the installed-components string only
            // after the repository removal.
            updateInstalledComponentsConfig(consoledto,UNREGRISTER);
        } else {
            registrationDTO.setStatus(6);
        }
        
        return registrationDTO;
    }

    public RegistrationDTO regProduct(ConsoleExtensionDTO productdto) {
        RegistrationDTO registrationDTO = new RegistrationDTO();
        if (this.serviceNotAvailable) {
            registrationDTO.setStatus(3);
            return registrationDTO;
        }

        // The minimal version is parsed as a double, so a non-numeric value throws
        // NumberFormatException and a null one throws NullPointerException before any status is
        // set.
        if (!ConsoleIntegrationUtil.passMinimalIMSVersion(Double.parseDouble(productdto.getMinimalMcVersion()))) {
            registrationDTO.setStatus(5);
            return registrationDTO;
        }

        String key = KeyUtil.getComponentKey(productdto);
        // Checked after the version test, so a product that fails both conditions reports status
        // 5, not 2.
        if (repository.getProduct(key) != null) {
            registrationDTO.setStatus(2);
            return registrationDTO;
        }

        productdto.setActiveState(true);
        // Stored as active, which is what isComponentAvailable later tests for non-console
        // components.
        repository.createProduct(productdto);
        registrationDTO.setStatus(0);
        updateInstalledComponentsConfig(productdto,REGISTER);
        return registrationDTO;
    }

    public BaseComponentDTO getComponent(BaseComponentDTO component) {
        if (this.serviceNotAvailable) {
            return null;
        }
        // Delegates the lookup; null here also means the service is unavailable, so callers cannot
        // tell the two cases apart.
        return ConsoleIntegrationUtil.getComponent(component);
    }

    public RegistrationDTO unRegProduct(ConsoleExtensionDTO productdto) {
        RegistrationDTO registrationDTO = new RegistrationDTO();
        if (this.serviceNotAvailable) {
            registrationDTO.setStatus(3);
            return registrationDTO;
        }

       // The result of the utility call is ignored; the repository entry and installed-components
       // entry are removed and status 0 is returned whatever it reported.
       ConsoleIntegrationUtil.removeProductFromIMS(productdto);
       repository.removeProduct(com.rsa.ims.consoleintegration.util.KeyUtil.getComponentKey(productdto));
       updateInstalledComponentsConfig(productdto,UNREGRISTER);
       registrationDTO.setStatus(0);
       return registrationDTO;
    }

    /**
     * Unlike unRegProduct, this leaves the product in the repository and touches the
     * installed-components string only when the utility reports status 0, returning the utility's
     * own status.
     */
    public RegistrationDTO removeProductFromIMS(ConsoleExtensionDTO productDTO){
    	 RegistrationDTO registrationDTO = new RegistrationDTO();
    	    if (this.serviceNotAvailable) {
    	        registrationDTO.setStatus(3);
    	        return registrationDTO;
    	    }

    	    RegistrationDTO tempRegDTO = ConsoleIntegrationUtil.removeProductFromIMS(productDTO);
    	    if (tempRegDTO.getStatus() == 0) {
    	        updateInstalledComponentsConfig(productDTO,UNREGRISTER);
    	    }
    	    return tempRegDTO;
    }
    
    
    /**
     * Rewrites the menu XML in the caller's DTO, filling the registered component's name and
     * deploy URL into the location attribute of each RSAMenu element, then registers the rewritten
     * menu through ConsoleIntegrationUtil.
     */
    public RegistrationDTO regMenu(BaseComponentDTO productdto, ConsoleConfigurationDTO menu) {
        RegistrationDTO registrationDTO = new RegistrationDTO();
        if (this.serviceNotAvailable) {
            registrationDTO.setStatus(3);
            return registrationDTO;
        }

        try {
            // Parsing happens before the component lookup, so malformed XML yields status 13 even
            // for a component that is not registered.
            Document xmlDoc = XMLUtil.getXMLDoc(menu.getConfigurationData());
            Element root = xmlDoc.getDocumentElement();
            BaseComponentDTO existingComp = ConsoleIntegrationUtil.getComponent(productdto);
            if (existingComp == null) {
                // Returns null rather than a status; regAllConfigurations turns this into status
                // 12 through notRegisteredIfNull.
                return null;
            }
            // getElementsByTagName searches descendants of the root in document order, so a root
            // element that is itself named RSAMenu is not updated.
            NodeList MenuList = root.getElementsByTagName("RSAMenu");
            String productName = existingComp.getName();
            String deployURL = existingComp.getDeployURL();
            String location = "location";

            for (int i = 0; i < MenuList.getLength(); i++) {
                Element menuItem = (Element) MenuList.item(i);

                XMLUtil.updateMenuAttributes(menuItem, productName, deployURL, location);
            }

            // The caller's DTO now holds the rewritten XML, which is what
            // ConsoleIntegrationUtil.regMenu receives.
            menu.setConfigurationData(XMLUtil.getXMLString(xmlDoc));
        } catch (Exception e) {
        	audioLog.logSystemEvent(SystemActionKey.CONSOLE_INTEGRATION_REGMENU,Result.FAIL,ReasonKey.UNEXPECTED_EXCEPTION,e);
            // Any parse, lookup, attribute or serialisation exception ends here; nothing has been
            // registered at this point.
            registrationDTO.setStatus(13);
            return registrationDTO;
        }

        // Registration happens outside the try block, so exceptions thrown by
        // ConsoleIntegrationUtil.regMenu propagate to the caller.
        return ConsoleIntegrationUtil.regMenu(productdto, menu);
    }

    /**
     * Registers the four configuration groups in a fixed order (menus, domain objects, page help,
     * console configurations) and stops at the first entry whose status falls in 1 to 100.
     */
    public RegistrationDTO regAllConfigurations(BaseComponentDTO productdto, ComponentConfigurationsDTO componentConfigs) {
        RegistrationDTO registrationDTO = new RegistrationDTO();
        if (this.serviceNotAvailable) {
            registrationDTO.setStatus(3);
            return registrationDTO;
        }

        // Any of the four arrays may be null or empty; that group is then skipped.
        ConsoleConfigurationDTO[] menuConfigs = componentConfigs.getMenuConfigurations();
        ConsoleConfigurationDTO[] DomainObjMenuConfigs = componentConfigs.getDomainObjectConfigurations();
        ConsoleConfigurationDTO[] PageHelpMenuConfigs = componentConfigs.getPageHelpConfigurations();
        ConsoleConfigurationDTO[] ConsoleConfigurations = componentConfigs.getConsoleConfigurations();

        // Null array entries are skipped silently and do not count as failures.
        if ((menuConfigs != null) && (menuConfigs.length > 0)) {
            for (int i = 0; i < menuConfigs.length; i++) {
                ConsoleConfigurationDTO menuconfig = menuConfigs[i];
                if (menuconfig != null) {
                    // A null, empty or whitespace-only locale is replaced by en_US on the caller's
                    // DTO itself.
                    if (StringUtils.trimToNull(menuconfig.getLocale()) == null) {
                        menuconfig.setLocale(DEFAULT_LOCALE);
                    }

                    // Statuses 0 and above 100 let the loop go on; for example menus returning 0
                    // then 13 stop the run at 13 before any domain object is processed.
                    registrationDTO = notRegisteredIfNull(regMenu(productdto, menuconfig));
                    // regMenu and its siblings return null when the component is not registered;
                    // that stops the run with status 12.
                    if ((registrationDTO.getStatus() > 0) && (registrationDTO.getStatus() <= 100)) {
                        return registrationDTO;
                    }
                }
            }
        }

        // Domain objects are processed only after every menu entry has passed the check.
        if ((DomainObjMenuConfigs != null) && (DomainObjMenuConfigs.length > 0)) {
            for (int i = 0; i < DomainObjMenuConfigs.length; i++) {
                ConsoleConfigurationDTO domainobjconfig = DomainObjMenuConfigs[i];
                if (domainobjconfig != null) {
                    if (StringUtils.trimToNull(domainobjconfig.getLocale()) == null) {
                        domainobjconfig.setLocale(DEFAULT_LOCALE);
                    }

                    // Same status check as for menus; a null result counts as not registered.
                    registrationDTO = notRegisteredIfNull(regDomainObjMenu(productdto, domainobjconfig));
                    if ((registrationDTO.getStatus() > 0) && (registrationDTO.getStatus() <= 100)) {
                        return registrationDTO;
                    }
                }
            }
        }

        if ((PageHelpMenuConfigs != null) && (PageHelpMenuConfigs.length > 0)) {
            for (int i = 0; i < PageHelpMenuConfigs.length; i++) {
                ConsoleConfigurationDTO pageHelpconfig = PageHelpMenuConfigs[i];
                if (pageHelpconfig != null) {
                    if (StringUtils.trimToNull(pageHelpconfig.getLocale()) == null) {
                        pageHelpconfig.setLocale(DEFAULT_LOCALE);
                    }

                    // Page help reaches registration only after all menu and domain object entries
                    // passed.
                    registrationDTO = notRegisteredIfNull(regPageHelp(productdto, pageHelpconfig));
                    if ((registrationDTO.getStatus() > 0) && (registrationDTO.getStatus() <= 100)) {
                        return registrationDTO;
                    }
                }
            }
        }

        if ((ConsoleConfigurations != null) && (ConsoleConfigurations.length > 0)) {
            for (int i = 0; i < ConsoleConfigurations.length; i++) {
                ConsoleConfigurationDTO consoleconfig = ConsoleConfigurations[i];
                if (consoleconfig != null) {
                    if (StringUtils.trimToNull(consoleconfig.getLocale()) == null) {
                        consoleconfig.setLocale(DEFAULT_LOCALE);
                    }

                    // Console configurations are the last group, so their status is the one
                    // returned when every group succeeds.
                    registrationDTO = notRegisteredIfNull(regConsoleConfigurations(productdto, consoleconfig));
                    if ((registrationDTO.getStatus() > 0) && (registrationDTO.getStatus() <= 100)) {
                        return registrationDTO;
                    }
                }
            }
        }

        // Holds the status of the last processed entry; when every array is null or empty it is
        // the DTO created at the start, with no status set by this method.
        return registrationDTO;
    }

    /**
     * A null result means the component is not registered; it is reported as status 12, the
     * status ConsoleIntegrationUtil gives an unknown component.
     */
    private static RegistrationDTO notRegisteredIfNull(RegistrationDTO registrationDTO) {
        // Any non-null result, whatever its status, is returned unchanged.
        if (registrationDTO == null) {
            registrationDTO = new RegistrationDTO();
            registrationDTO.setStatus(12);
        }
        return registrationDTO;
    }

    /**
     * Same flow as regMenu for DomainObject elements, filling the component's name and deploy URL
     * into five attributes of each element before registration.
     */
    public RegistrationDTO regDomainObjMenu(BaseComponentDTO productdto, ConsoleConfigurationDTO menu) {
        RegistrationDTO registrationDTO = new RegistrationDTO();
        if (this.serviceNotAvailable) {
            registrationDTO.setStatus(3);
            return registrationDTO;
        }

        try {
            Document xmlDoc = XMLUtil.getXMLDoc(menu.getConfigurationData());
            Element root = xmlDoc.getDocumentElement();
            BaseComponentDTO existingComp = ConsoleIntegrationUtil.getComponent(productdto);
            if (existingComp == null) {
                return null;
            }
            NodeList DomainObjList = root.getElementsByTagName("DomainObject");
            String productName = existingComp.getName();
            String deployURL = existingComp.getDeployURL();

            // Attribute names updated on each DomainObject element, in the order of the calls
            // below.
            String location = "location";
            String listPageUrl = "listPageUrl";
            String addPageUrl = "addPageUrl";
            String viewPageUrl = "viewPageUrl";
            String image = "image";

            for (int i = 0; i < DomainObjList.getLength(); i++) {
                Element domainObjectItem = (Element) DomainObjList.item(i);
                // Each call handles one attribute, so one element may be rewritten up to five
                // times with the same name and deploy URL.
                XMLUtil.updateMenuAttributes(domainObjectItem, productName, deployURL, location);
                XMLUtil.updateMenuAttributes(domainObjectItem, productName, deployURL, listPageUrl);
                XMLUtil.updateMenuAttributes(domainObjectItem, productName, deployURL, addPageUrl);
                XMLUtil.updateMenuAttributes(domainObjectItem, productName, deployURL, viewPageUrl);
                XMLUtil.updateMenuAttributes(domainObjectItem, productName, deployURL, image);
            }

            menu.setConfigurationData(XMLUtil.getXMLString(xmlDoc));
        } catch (Exception e) {
        	audioLog.logSystemEvent(SystemActionKey.CONSOLE_INTEGRATION_REGDOMENU,Result.FAIL,ReasonKey.UNEXPECTED_EXCEPTION,e);
            registrationDTO.setStatus(13);
            return registrationDTO;
        }

        // Receives the caller's DTO with the rewritten XML; its exceptions are not caught here.
        return ConsoleIntegrationUtil.regDomainObjMenu(productdto, menu);
    }

    /**
     * Rewrites page help XML: each Product element gets the component name as owner and its url
     * attribute updated with the deploy URL, and each Block element gets the owner; the result is
     * then registered.
     */
    public RegistrationDTO regPageHelp(BaseComponentDTO productdto, ConsoleConfigurationDTO menu) {
        RegistrationDTO registrationDTO = new RegistrationDTO();
        if (this.serviceNotAvailable) {
            registrationDTO.setStatus(3);
            return registrationDTO;
        }

        try {
            org.w3c.dom.Document xmlDoc = XMLUtil.getXMLDoc(menu.getConfigurationData());
            Element root = xmlDoc.getDocumentElement();
            BaseComponentDTO existingComp = ConsoleIntegrationUtil.getComponent(productdto);
            if (existingComp == null) {
                return null;
            }
            NodeList ProductList = root.getElementsByTagName("Product");
            String productName = existingComp.getName();
            String deployURL = existingComp.getDeployURL();
            for (int i = 0; i < ProductList.getLength(); i++) {
                Element productItem = (Element) ProductList.item(i);
                // The owner attribute is set directly, replacing any value already present.
                productItem.setAttribute("owner", productName);
               	// The product name is passed as null, so only the deploy URL is supplied for the
               	// url attribute.
               	XMLUtil.updateMenuAttributes(productItem, null, deployURL, "url");
            }

            // Block elements get only the owner attribute; no URL attribute is updated for them.
            NodeList BlockList = root.getElementsByTagName("Block");
            for (int i = 0; i < BlockList.getLength(); i++) {
                Element blockItem = (Element) BlockList.item(i);
                blockItem.setAttribute("owner", productName);
            }

            menu.setConfigurationData(XMLUtil.getXMLString(xmlDoc));
        } catch (Exception e) {
        	audioLog.logSystemEvent(SystemActionKey.CONSOLE_INTEGRATION_REGPAGEHELP,Result.FAIL,ReasonKey.UNEXPECTED_EXCEPTION,e);
            registrationDTO.setStatus(13);
            return registrationDTO;
        }

        // Registers the rewritten page help; exceptions from this call are not caught here.
        return ConsoleIntegrationUtil.regPageHelp(productdto, menu);
    }

    /**
     * Same flow as regMenu for integration-definition elements, updating four attributes of each
     * before registration.
     */
    public RegistrationDTO regConsoleConfigurations(BaseComponentDTO productdto, ConsoleConfigurationDTO menu) {
        RegistrationDTO registrationDTO = new RegistrationDTO();
        if (this.serviceNotAvailable) {
            registrationDTO.setStatus(3);
            return registrationDTO;
        }

        try {
            Document xmlDoc = XMLUtil.getXMLDoc(menu.getConfigurationData());
            Element root = xmlDoc.getDocumentElement();
            BaseComponentDTO existingComp = ConsoleIntegrationUtil.getComponent(productdto);
            if (existingComp == null) {
                return null;
            }
            // Only descendants of the root named integration-definition are rewritten; the root
            // itself is never included.
            NodeList ProductList = root.getElementsByTagName("integration-definition");
            String productName = existingComp.getName();
            String deployURL = existingComp.getDeployURL();

            String location = "location";
            String img = "img";
            String image = "image";
            String href = "href";

            for (int i = 0; i < ProductList.getLength(); i++) {
                Element integrationDefinition = (Element) ProductList.item(i);
                // Both img and image are updated, so whichever the XML uses receives the deploy
                // URL.
                XMLUtil.updateMenuAttributes(integrationDefinition, productName, deployURL, location);
                XMLUtil.updateMenuAttributes(integrationDefinition, productName, deployURL, img);
                XMLUtil.updateMenuAttributes(integrationDefinition, productName, deployURL, image);
                XMLUtil.updateMenuAttributes(integrationDefinition, productName, deployURL, href);
            }

            menu.setConfigurationData(XMLUtil.getXMLString(xmlDoc));
        } catch (Exception e) {
        	audioLog.logSystemEvent(SystemActionKey.CONSOLE_INTEGRATION_REGCONSOLECONFIG,Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION,e);
            registrationDTO.setStatus(13);
            return registrationDTO;
        }

        // Exceptions from the final registration call propagate to the caller.
        return ConsoleIntegrationUtil.regConsoleConfigurations(productdto, menu);
    }

    /**
     * Collects the console's four merged per-locale tables into one DTO; null when the service is
     * unavailable, status 12 when the console key is unknown.
     */
    public ComponentConfigurationsDTO fetchAllConfigurations(ManagementConsoleDTO mc) {
        if (this.serviceNotAvailable) {
            return null;
        }
        String key = KeyUtil.getComponentKey(mc);
        IMSConsole imsclient = repository.getIMSConsole(key);
        ComponentConfigurationsDTO mergedComponentConfigs = new ComponentConfigurationsDTO();
        // On this path no configuration arrays are set, only status 12.
        if (imsclient == null) {
            mergedComponentConfigs.setStatus(12);
            return mergedComponentConfigs;
        }

        // Each table maps a locale string to merged configuration XML; values are cast to String
        // below.
        Hashtable menus = imsclient.getMergedMenus();
        Hashtable domObjMenus = imsclient.getMergedObjMenus();
        Hashtable pageHelpMenus = imsclient.getMergedPageHelpMenus();
        Hashtable consoleConfigs = imsclient.getMergedConsoleConfigurationsMenus();

        // An empty table leaves the matching array unset on the DTO instead of setting an empty
        // array.
        if (menus.size() > 0) {
            // Sized to the table so that one DTO per key fills it exactly; entry order follows
            // Hashtable key enumeration, not locale order.
            ConsoleConfigurationDTO[] menuConfigs = new ConsoleConfigurationDTO[menus.size()];
            Enumeration e = menus.keys();
            int i = 0;
            while (e.hasMoreElements()) {
                String loc = (String) e.nextElement();
                String val = (String) menus.get(loc);
                ConsoleConfigurationDTO conf = new ConsoleConfigurationDTO();
                conf.setConfigurationData(val);
                conf.setLocale(loc);
                menuConfigs[i] = conf;
                i++;
            }
            // Each entry carries the locale key and the merged XML for that locale.
            mergedComponentConfigs.setMenuConfigurations(menuConfigs);
        }

        if (domObjMenus.size() > 0) {
            ConsoleConfigurationDTO[] domainObjConfigs = new ConsoleConfigurationDTO[domObjMenus.size()];
            Enumeration e = domObjMenus.keys();
            int i = 0;
            while (e.hasMoreElements()) {
                String loc = (String) e.nextElement();
                String val = (String) domObjMenus.get(loc);
                ConsoleConfigurationDTO conf = new ConsoleConfigurationDTO();
                conf.setConfigurationData(val);
                conf.setLocale(loc);
                domainObjConfigs[i] = conf;
                i++;
            }
            mergedComponentConfigs.setDomainObjectConfigurations(domainObjConfigs);
        }

        if (pageHelpMenus.size() > 0) {
            ConsoleConfigurationDTO[] pageHelpConfigs = new ConsoleConfigurationDTO[pageHelpMenus.size()];
            Enumeration e = pageHelpMenus.keys();
            int i = 0;
            while (e.hasMoreElements()) {
                String loc = (String) e.nextElement();
                String val = (String) pageHelpMenus.get(loc);
                ConsoleConfigurationDTO conf = new ConsoleConfigurationDTO();
                conf.setConfigurationData(val);
                conf.setLocale(loc);
                pageHelpConfigs[i] = conf;
                i++;
            }
            mergedComponentConfigs.setPageHelpConfigurations(pageHelpConfigs);
        }

        if (consoleConfigs.size() > 0) {
            ConsoleConfigurationDTO[] mconsoleCongigs = new ConsoleConfigurationDTO[consoleConfigs.size()];
            Enumeration e = consoleConfigs.keys();
            int i = 0;
            while (e.hasMoreElements()) {
                String loc = (String) e.nextElement();
                String val = (String) consoleConfigs.get(loc);
                ConsoleConfigurationDTO conf = new ConsoleConfigurationDTO();
                conf.setConfigurationData(val);
                conf.setLocale(loc);
                mconsoleCongigs[i] = conf;
                i++;
            }
            mergedComponentConfigs.setConsoleConfigurations(mconsoleCongigs);
        }

        // No status is set on the success path.
        return mergedComponentConfigs;
    }

    /**
     * Returns the merged menu XML for one locale with status 0, or status 12 when the console is
     * unknown.
     */
    public ConsoleConfigurationDTO fetchMenu(ManagementConsoleDTO mc, String locale) {
        if (this.serviceNotAvailable) {
            return null;
        }
        String key = KeyUtil.getComponentKey(mc);
        IMSConsole imsclient = repository.getIMSConsole(key);
        ConsoleConfigurationDTO menu = new ConsoleConfigurationDTO();
        if (imsclient == null) {
            menu.setStatus(12);
            return menu;
        }
        menu.setStatus(0);
        // The merged data comes straight from the console object; locales it lacks are handled
        // there.
        menu.setConfigurationData(imsclient.getMergedMenu(locale));
        menu.setLocale(locale);
        return menu;
    }

    /**
     * Returns a locale-to-DTO table of merged menus; null covers three cases: service unavailable,
     * console unknown, or no menus at all.
     */
    public Hashtable fetchMenus(ManagementConsoleDTO mc) {
        if (this.serviceNotAvailable) {
            return null;
        }
        String key = KeyUtil.getComponentKey(mc);
        IMSConsole imsclient = repository.getIMSConsole(key);
        if (imsclient == null) {
            return null;
        }
        Hashtable currentMenus = imsclient.getMergedMenus();
        Enumeration currentLocales = currentMenus.keys();

        Hashtable consoleConfigMenus = new Hashtable();
        while (currentLocales.hasMoreElements()) {
            String menuLocale = (String) currentLocales.nextElement();
            String menuConfig = (String) currentMenus.get(menuLocale);

            ConsoleConfigurationDTO menu = new ConsoleConfigurationDTO();
            menu.setLocale(menuLocale);
            menu.setConfigurationData(menuConfig);
            consoleConfigMenus.put(menuLocale, menu);
        }
        // An empty result is reported as null, never as an empty table.
        if (consoleConfigMenus.size() > 0) {
            return consoleConfigMenus;
        }
        return null;
    }

    /**
     * Unlike fetchMenu, the locale is not copied onto the returned DTO.
     */
    public ConsoleConfigurationDTO fetchDomainObjMenu(ManagementConsoleDTO mc, String locale) {
        if (this.serviceNotAvailable) {
            return null;
        }
        String key = KeyUtil.getComponentKey(mc);
        IMSConsole imsclient = repository.getIMSConsole(key);
        ConsoleConfigurationDTO menu = new ConsoleConfigurationDTO();
        if (imsclient == null) {
            menu.setStatus(12);
            return menu;
        }
        menu.setStatus(0);
        // The configuration data comes from the console's merged domain object menu for the
        // requested locale.
        menu.setConfigurationData(imsclient.getMergedDomainObjMenu(locale));

        return menu;
    }

    /**
     * Same conversion as fetchMenus, applied to the merged domain object menus; null also when
     * none exist.
     */
    public Hashtable fetchDomainObjMenus(ManagementConsoleDTO mc) {
        if (this.serviceNotAvailable) {
            return null;
        }
        String key = KeyUtil.getComponentKey(mc);
        IMSConsole imsclient = repository.getIMSConsole(key);
        if (imsclient == null) {
            return null;
        }
        Hashtable currentMenus = imsclient.getMergedObjMenus();
        Enumeration currentLocales = currentMenus.keys();

        Hashtable consoleConfigMenus = new Hashtable();
        while (currentLocales.hasMoreElements()) {
            String menuLocale = (String) currentLocales.nextElement();
            String menuConfig = (String) currentMenus.get(menuLocale);

            ConsoleConfigurationDTO menu = new ConsoleConfigurationDTO();
            menu.setLocale(menuLocale);
            menu.setConfigurationData(menuConfig);
            consoleConfigMenus.put(menuLocale, menu);
        }
        if (consoleConfigMenus.size() > 0) {
            return consoleConfigMenus;
        }
        return null;
    }

    /**
     * Returns merged page help for one locale; as in fetchDomainObjMenu the locale is not set on
     * the result.
     */
    public ConsoleConfigurationDTO fetchPageHelp(ManagementConsoleDTO mc, String locale) {
        if (this.serviceNotAvailable) {
            return null;
        }
        String key = KeyUtil.getComponentKey(mc);
        IMSConsole imsclient = repository.getIMSConsole(key);
        ConsoleConfigurationDTO menu = new ConsoleConfigurationDTO();
        if (imsclient == null) {
            menu.setStatus(12);
            return menu;
        }
        menu.setStatus(0);
        menu.setConfigurationData(imsclient.getMergedPageHelp(locale));

        return menu;
    }

    /**
     * Same conversion as fetchMenus for page help; null for service unavailable, console unknown
     * or empty.
     */
    public Hashtable fetchPageHelps(ManagementConsoleDTO mc) {
        if (this.serviceNotAvailable) {
            return null;
        }
        String key = KeyUtil.getComponentKey(mc);
        IMSConsole imsclient = repository.getIMSConsole(key);
        if (imsclient == null) {
            return null;
        }
        Hashtable currentMenus = imsclient.getMergedPageHelpMenus();
        Enumeration currentLocales = currentMenus.keys();

        Hashtable consoleConfigMenus = new Hashtable();
        while (currentLocales.hasMoreElements()) {
            String menuLocale = (String) currentLocales.nextElement();
            String menuConfig = (String) currentMenus.get(menuLocale);

            ConsoleConfigurationDTO menu = new ConsoleConfigurationDTO();
            menu.setLocale(menuLocale);
            menu.setConfigurationData(menuConfig);
            consoleConfigMenus.put(menuLocale, menu);
        }
        if (consoleConfigMenus.size() > 0) {
            return consoleConfigMenus;
        }
        return null;
    }

    /**
     * Returns the merged console configurations for one locale, with status 12 for an unknown
     * console and no locale set on the result.
     */
    public ConsoleConfigurationDTO fetchConsoleConfigurations(ManagementConsoleDTO mc, String locale) {
        if (this.serviceNotAvailable) {
            return null;
        }
        String key = KeyUtil.getComponentKey(mc);
        IMSConsole imsclient = repository.getIMSConsole(key);
        ConsoleConfigurationDTO menu = new ConsoleConfigurationDTO();
        if (imsclient == null) {
            menu.setStatus(12);
            return menu;
        }
        menu.setStatus(0);
        menu.setConfigurationData(imsclient.getMergedConsoleConfigurations(locale));
        return menu;
    }

    /**
     * Overload without locale: builds a locale-to-DTO table of merged console configurations, null
     * when there are none.
     */
    public Hashtable fetchConsoleConfigurations(ManagementConsoleDTO mc) {
        if (this.serviceNotAvailable) {
            return null;
        }
        String key = KeyUtil.getComponentKey(mc);
        IMSConsole imsclient = repository.getIMSConsole(key);
        if (imsclient == null) {
            return null;
        }
        Hashtable currentMenus = imsclient.getMergedConsoleConfigurationsMenus();
        Enumeration currentLocales = currentMenus.keys();

        Hashtable consoleConfigMenus = new Hashtable();
        while (currentLocales.hasMoreElements()) {
            String menuLocale = (String) currentLocales.nextElement();
            String menuConfig = (String) currentMenus.get(menuLocale);

            ConsoleConfigurationDTO menu = new ConsoleConfigurationDTO();
            menu.setLocale(menuLocale);
            menu.setConfigurationData(menuConfig);
            consoleConfigMenus.put(menuLocale, menu);
        }
        if (consoleConfigMenus.size() > 0) {
            return consoleConfigMenus;
        }
        return null;
    }

    /**
     * Lists the DTO of every stored console in Hashtable enumeration order; null instead of an
     * empty list when none are stored.
     */
    public ArrayList listIMS() {
        if (this.serviceNotAvailable) {
            return null;
        }
        Hashtable imsList = repository.getIMSList();
        // The repository's table must be non-null; size 0 is reported as null.
        if (imsList.size() == 0) {
            return null;
        }

        Enumeration values = imsList.elements();
        ArrayList list = new ArrayList();
        while (values.hasMoreElements()) {
            IMSConsole imsObj = (IMSConsole) values.nextElement();
            list.add(imsObj.getIMSConsoleDTO());
        }
        return list;
    }

    /**
     * Lists consoles whose version is at least the product's minimal console version.
     */
    public ArrayList listIMS(com.rsa.ims.consoleintegration.service.data.ConsoleExtensionDTO productDTO) {
        if (this.serviceNotAvailable) {
            return null;
        }
        Hashtable imsList = repository.getIMSList();
        if (imsList.size() == 0) {
            return null;
        }

        Enumeration values = imsList.elements();
        ArrayList list = new ArrayList();
        while (values.hasMoreElements()) {
            IMSConsole imsObj = (IMSConsole) values.nextElement();
            ManagementConsoleDTO mcClientDTO = imsObj.getIMSConsoleDTO();

            // Versions compare as decimal numbers: console "7.1" against minimal "7.0" gives 7.1
            // >= 7.0 and is kept, while "7.10" reads as 7.1 and ranks below a minimal "7.9".
            double appVersion = Double.parseDouble(mcClientDTO.getVersion());
            double minimalMcVersion = Double.parseDouble(productDTO.getMinimalMcVersion());

            if (appVersion >= minimalMcVersion) {
                list.add(mcClientDTO);
            }
        }
        // May be empty when no console qualifies; null only when the service is unavailable or no
        // consoles are stored.
        return list;
    }

    /**
     * Lists the DTO of every stored product; null when there are none.
     */
    public ArrayList listProducts() {
        if (this.serviceNotAvailable) {
            return null;
        }
        Hashtable productList = repository.getProductList();
        if (productList.size() == 0) {
            return null;
        }

        Enumeration values = productList.elements();
        ArrayList list = new ArrayList();
        while (values.hasMoreElements()) {
            Product product = (Product) values.nextElement();
            list.add(product.getProductDTO());
        }
        return list;
    }

    /**
     * Delegates to ConsoleIntegrationUtil; null only signals the unavailable service from this
     * side.
     */
    public ArrayList getNotifyClientsURLs(String url, ManagementConsoleDTO mc) {
        if (this.serviceNotAvailable) {
            return null;
        }
        return ConsoleIntegrationUtil.getNotifyClientsURLs(url, mc);
    }

    /**
     * Collects callback URLs: the console's own first, then each attached extension's in array
     * order; null URLs are skipped.
     */
    public ArrayList getCalledbackClientsURLs(ManagementConsoleDTO mc) {
        if (this.serviceNotAvailable) {
            return null;
        }
        String key = KeyUtil.getComponentKey(mc);
        ManagementConsoleDTO imsclient = repository.getIMSConsole(key);
        ArrayList urlList = new ArrayList();
        if (imsclient == null) {
            // An unknown console yields an empty list, not null, unlike most lookups here.
            return urlList;
        }
        String url = imsclient.getCallbackURL();
        if (url != null) {
            urlList.add(url);
        }
        // Each extension entry is cast to ConsoleExtensionDTO, so the array must hold only that
        // type.
        Object[] extensions = imsclient.getConsoleExtensionList();
        if ((extensions == null) || (extensions.length == 0)) {
            return urlList;
        }

        for (int i = 0; i < extensions.length; i++) {
            ConsoleExtensionDTO productDTO = (ConsoleExtensionDTO) extensions[i];
            url = productDTO.getCallbackURL();
            if (url != null) {
                urlList.add(url);
            }
        }
        return urlList;
    }

    /**
     * Finds the console that hosts a product: the product's stored console deploy URL and version
     * build the console key through KeyUtil.getIMSKey.
     */
    public ManagementConsoleDTO getIMSConsole(String productKey) {
        if (this.serviceNotAvailable) {
            return null;
        }
        ConsoleExtensionDTO product = repository.getProduct(productKey);
        if (product == null) {
            return null;
        }

        String deployURL = product.getMcDeployUrl();
        String version = product.getMcVersion();
        // This key must match the one KeyUtil.getComponentKey produced when the console
        // registered, or the lookup below finds nothing.
        String key = KeyUtil.getIMSKey(deployURL, version);

        IMSConsole imsclient = repository.getIMSConsole(key);
        if (imsclient == null) {
            return null;
        }
        return imsclient.getIMSConsoleDTO();
    }

    /**
     * Unlike the other registration calls, returns null rather than status 3 when the service is
     * unavailable.
     */
    public RegistrationDTO addProductToIMS(ConsoleExtensionDTO productDTO, ManagementConsoleDTO consoledto) {
        if (this.serviceNotAvailable) {
            return null;
        }
        RegistrationDTO registrationDTO = ConsoleIntegrationUtil.addProductToIMS(productDTO, consoledto);
        if (registrationDTO.getStatus() == 0) {
            // The literal 1 is the REGISTER action, applied only when the utility reports success.
            updateInstalledComponentsConfig(productDTO,1);
        }
        return registrationDTO;
    }

    /**
     * Delegates the active-state change; null when the service is unavailable.
     */
    public RegistrationDTO setComponentState(BaseComponentDTO component, boolean state) {
        if (this.serviceNotAvailable) {
            return null;
        }
        return ConsoleIntegrationUtil.setComponentState(component, state);
    }

    /**
     * Reports a component as available only when it is stored and marked active.
     */
    public boolean isComponentAvailable(BaseComponentDTO component) {
        if (this.serviceNotAvailable) {
            return false;
        }
        // The name decides the lookup: exactly "ims" (case-sensitive) means a console; anything
        // else is looked up as a product. A null name throws NullPointerException.
        if (component.getName().equals("ims")) {
            IMSConsole imsclient = repository.getIMSConsole(KeyUtil.getComponentKey(component));
            ManagementConsoleDTO consoledto = (imsclient == null) ? null : imsclient.getIMSConsoleDTO();
            if ((consoledto == null) || (!consoledto.isActiveState())) {
                return false;
            }
            return true;
        }
        
        // Products are found by the same component key used when they were registered in
        // regProduct.
        ConsoleExtensionDTO product = repository.getProduct(KeyUtil.getComponentKey(component));
        if ((product == null) || (!product.isActiveState())) {
            return false;
        }
        return true;
    }

    /**
     * Reads the repository directly with no availability check, so it needs a repository to be
     * set.
     */
    public String getInstalledComponents() {
        return repository.getInstalledComponents();
    }

    /**
     * Updates the installed components list, stored as "deployUrl,,state" entries joined by ";;".
     */
    private void updateInstalledComponentsConfig(BaseComponentDTO component, int action) {
        // Any action other than 0 becomes state 1; for example action 1 from addProductToIMS gives
        // state 1.
        int state = action == 0 ? 0 : 1;
        String installedComps = repository.getInstalledComponents();
        String deployUrl = component.getDeployURL();
        String newConfigValue = null;
        // With no stored string, registering starts it as "url,,1" and unregistering leaves it
        // untouched.
        if (installedComps == null) {
            if (state == 1) {
                newConfigValue = deployUrl + ",," + state;
            }
        } else {
            String deployURLStr = deployUrl + ",,";
            // Entries are located by the substring "url,," so the match ignores entry boundaries.
            int posiDeployUrl = StringUtils.indexOf(installedComps, deployURLStr);
            if (posiDeployUrl == -1) {
                if (state == 1) {
                    // A new entry is appended with the ";;" separator, e.g. "a,,1" plus b becomes
                    // "a,,1;;b,,1".
                    newConfigValue = installedComps + ";;" + deployURLStr + state;
                }
            } else {
                int deployUrlLeng = deployURLStr.length();
                // Index of the single state character after "url,,"; for "a,,0;;b,,1" and url a it
                // is 3.
                int stateIndex = posiDeployUrl + deployUrlLeng;
                if (state == 1) {
                    newConfigValue = installedComps.substring(0, stateIndex) + state;
                    // Copies what follows the replaced character, so re-registering a in
                    // "a,,0;;b,,1" gives "a,,1;;b,,1".
                    if (installedComps.length() > stateIndex + 1) {
                        newConfigValue = newConfigValue + installedComps.substring(stateIndex + 1);
                    }
                } else {
                    // Removal splits into entries and keeps those not containing "url,,", e.g.
                    // unregistering b from "a,,1;;b,,1" leaves "a,,1".
                    String[] deployUrls = installedComps.split(";;");
                    StringBuffer urlBuffer = new StringBuffer();
                    boolean isDeleted = false;
                    for (int i = 0; i < deployUrls.length; i++) {
                        if ((isDeleted) || (deployUrls[i].indexOf(deployURLStr) == -1)) {
                            if (i != 0) {
                                urlBuffer.append(";;");
                            }
                            urlBuffer.append(deployUrls[i]);
                        }
                    }
                    newConfigValue = urlBuffer.toString();
                }
            }
        }
        // The repository is written only when something changed, so repeated registrations of an
        // installed component cause no write.
        if (newConfigValue != null && !newConfigValue.equals(installedComps)) {
            repository.setInstalledComponents(newConfigValue);
        }
    }

    /**
     * Delegates the session check to the repository with no availability check.
     */
    public boolean isValidSession(String sid, boolean uselocal) {
        return repository.isValidSession(sid, uselocal);
    }

    /**
     * Reloads the repository's configuration; the flag is passed through to
     * reloadConsoleRepository unchanged.
     */
    public void refreshExistingConfigurationData(boolean removeConfigData) {
    	repository.reloadConsoleRepository(removeConfigData);
    }
    
    /**
     * Delegates to the repository's flushAll; like the session and reload calls it skips the
     * availability check.
     */
    public void flushAll(){
    	repository.flushAll();
    }
}
