/*
 * Keeps an in-memory registry of management consoles and products, keyed by component key,
 * alongside a DOM document that lists those components with their properties, locales and product
 * links. getInstance builds one instance whose init picks a file-based or SQL-based access object
 * from the DAOFactory bundle's "useFile" entry. It then rebuilds three hashtables and fills them
 * from the stored component-list document and from the menu strings of each listed locale. Methods
 * that create, link or remove components update the hashtable and the DOM together, then pass the
 * document to the access object through backupComponentListDoc; menus are backed up separately.
 * Most methods that read or change the maps and the document synchronize on the instance.
 */
package com.rsa.ims.consoleintegration;

import com.rsa.ims.consoleintegration.dal.ConsoleRepositoryAccess;
import com.rsa.ims.consoleintegration.dal.impl.ConsoleRepositoryAccessFile;
import com.rsa.ims.consoleintegration.dal.impl.ConsoleRepositoryAccessSql;
import com.rsa.ims.consoleintegration.service.data.BaseComponentDTO;
import com.rsa.ims.consoleintegration.service.data.ConsoleConfigurationDTO;
import com.rsa.ims.consoleintegration.service.data.ConsoleExtensionDTO;
import com.rsa.ims.consoleintegration.service.data.ManagementConsoleDTO;
import com.rsa.ims.consoleintegration.util.ConsoleIntegrationUtil;
import com.rsa.ims.consoleintegration.util.KeyUtil;
import com.rsa.ims.consoleintegration.util.XMLUtil;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * ConsoleRepository stores all data in memory. Simple create, retrieve, update and delete operations 
 * are directly handled by the in memory store. More complex ones are delegated to ConsoleRepositoryAccess
 * classes, which have different implementations depending on the DAOFactory setup.
 */
public final class ConsoleRepository {
    /**
     * Shared by all instances; most caught exceptions in loading, XML editing and backup are
     * reported here at FATAL or ERROR level.
     */
    private static TraceLog trace =  TraceLog.getTraceLogger(ConsoleRepository.class);

	/**
	 * Loaded from the "DAOFactory" bundle in init; its "useFile" entry chooses the access
	 * implementation, and the whole bundle is also handed to the access object.
	 */
	private ResourceBundle globalConfig; 
	/**
	 * Persistence back end for every load, menu backup, session check and component-list backup.
	 * init creates one only when none is set, so an access object injected before init is kept.
	 */
	private ConsoleRepositoryAccess crAccess;
	/**
	 * The singleton, set either by getInstance or by the first init call on any instance.
	 */
	private static ConsoleRepository consoleRepository;
	/**
	 * Maps each of the three list keys to its own Hashtable. reloadRepository replaces the whole
	 * map, so a list reference fetched earlier keeps the old contents after a reload.
	 */
	private Hashtable repository;
	private final String imsListKey= KeyUtil.getIMSListName();
	private final String productListKey= KeyUtil.getProductListName();
	private final String userListKey= KeyUtil.getUserListName();
	/**
	 * Component-list DOM mirrored to persistence: a Componentlist root holding IMSConsoleList and
	 * ProductList containers, as in getComponentListTemplate.
	 */
	private Document componentDoc; 
	/**
	 * Cached formatted installed-components config, refreshed by loadRepository and by each
	 * getInstalledComponents call.
	 */
	private String installedComponents; 
	
	public static synchronized ConsoleRepository getInstance() {
		// Lazy creation under the class lock; only one instance is built, and other callers wait
		// until its init has finished.
		if(null == consoleRepository) {
			consoleRepository = new ConsoleRepository();
			consoleRepository.init();
		}
		return consoleRepository;
	}

	/**
	 * Loads the bundle, makes sure an access object exists, gives it the bundle, then rebuilds the
	 * in-memory store. Calling it again rebuilds the maps and document from the access object's
	 * current data without creating a new access object.
	 */
	public void init() {
        // Only claims the singleton slot when it is empty, so init on a second instance does not
        // replace the instance getInstance returns.
        if (null == consoleRepository) {
            consoleRepository = this;
        }

        // getBundle and getString throw MissingResourceException when the bundle or the "useFile"
        // key is absent, so both must be configured.
        globalConfig = ResourceBundle.getBundle("DAOFactory");
        if (null == crAccess) {
            // The comparison is exact and case-sensitive: useFile=true selects file access, while
            // useFile=True or any other value selects SQL access.
            if ("true".equals(globalConfig.getString("useFile"))) {
                crAccess = new ConsoleRepositoryAccessFile();
                ((ConsoleRepositoryAccessFile)crAccess).init();
            }
            else {
                crAccess = new ConsoleRepositoryAccessSql();
                // If SQL init throws, the error is logged at FATAL and this object is still kept
                // as the access object.
                try {
                    ((ConsoleRepositoryAccessSql)crAccess).init();
                } catch(Exception e) {
                	trace.log(Level.FATAL,e.getMessage(),e);
                }
            }
        }
        // Done even when the access object was injected, so it always receives this bundle.
        crAccess.setGlobalConfig(globalConfig);

        // Rebuilds from the access object's current state; unlike reloadConsoleRepository, no
        // loadAll is requested first.
        reloadRepository();
	}
	
	/**
	 * Replacing the access object does not reload anything; the maps and document keep the data
	 * read from the previous one until a reload runs.
	 */
	public void setConsoleRepositoryAccess(ConsoleRepositoryAccess crAccess) {
		this.crAccess = crAccess;
	}

	/**
	 * @param force If force is true reload Repository regardless of whether
	 *             the current in repository data is most current.
	 */
	public synchronized void reloadConsoleRepository(boolean force) {
		// Because of short-circuiting, isLatest is only queried when force is false. A failing
		// loadAll is logged, and the maps are still rebuilt from whatever the access object then
		// returns.
		if(force || !crAccess.isLatest()) {
			try {
				crAccess.loadAll();
			} catch (Exception e) {
				trace.log(Level.FATAL,e.getMessage(), e);
			}
			reloadRepository();
		}
	}
	
	private void reloadRepository() {
		// Starting from fresh tables drops every entry; the user list starts empty here and
		// loadRepository does not fill it.
		repository = new Hashtable();

		Hashtable imsList = new Hashtable();
		repository.put(imsListKey,imsList);
		Hashtable productList = new Hashtable();
		repository.put(productListKey,productList);
		Hashtable userList = new Hashtable();
		repository.put(userListKey, userList);
		// Must follow the puts, because addProduct and addIMSConsole fetch their tables through
		// getProductList and getIMSList.
		loadRepository();
	}
	

	/**
	 * Backs up console and product menus first, then the component-list document.
	 */
	public synchronized void backupRepository() {
		backupMenus();
		backupComponentListDoc();		
	}
	public synchronized void backupComponentListDoc() {
		crAccess.backupComponentListDoc(componentDoc);
	}
	
	/**
	 * Hands each console, then each product, to the access object for menu backup; the size checks
	 * only skip empty tables.
	 */
	private void backupMenus() {
		Hashtable imsList = getIMSList(); 
		if(imsList.size() > 0) {
			Enumeration e = imsList.elements();
			while(e.hasMoreElements()) {
				IMSConsole ims = (IMSConsole)e.nextElement();
				backupImsMenus(ims);
			}
		}
		
		Hashtable productList = getProductList(); 
		if(productList.size() > 0) {
			Enumeration enu = productList.elements();
			while(enu.hasMoreElements()) {
				Product product = (Product)enu.nextElement();
				crAccess.backupProductMenus(product);
			}
		}		
	}
	
	private void backupImsMenus(IMSConsole ims) {
		crAccess.backupImsMenus(ims);
	}

	/**
	 * Any existing element with the same key is removed first, so recreating a console leaves one
	 * element per key. The new element gets empty localeList and productList children for
	 * addLocaleElement and addProductElementToIMS to fill; null or empty properties are left out
	 * by createPropertyElement.
	 */
	private void createIMSElement(IMSConsole ims) {
		// Relies on the IMSConsoleList container that the template and stored document provide.
		Element ImsCompList = (Element) componentDoc.getElementsByTagName("IMSConsoleList").item(0);

		String key = KeyUtil.getComponentKey(ims);
		removeImsElement(ImsCompList,key);
		Element IMSEle = componentDoc.createElement("IMSConsole-component");
		IMSEle.setAttribute("key", key);
		createPropertyElement(componentDoc,IMSEle,"version",ims.getVersion());
		createPropertyElement(componentDoc,IMSEle,"name",ims.getName());
		createPropertyElement(componentDoc,IMSEle,"deployUrl",ims.getDeployURL());
		createPropertyElement(componentDoc,IMSEle,"callbackUrl",ims.getCallbackURL());
		createPropertyElement(componentDoc,IMSEle,"notifyUrl",ims.getNotifyURL());
		createPropertyElement(componentDoc,IMSEle,"activeState",Boolean.toString(ims.isActiveState()));

		Element localeList = componentDoc.createElement("localeList");
		IMSEle.appendChild(localeList);
		Element productList = componentDoc.createElement("productList");
		IMSEle.appendChild(productList);
				
		ImsCompList.appendChild(IMSEle);
	}

	/**
	 * Adds a product reference under the console's productList and rewrites the product element's
	 * IMSVersion and IMSDeployUrl from the DTO. If no console element has the key, the document is
	 * left unchanged; exceptions are logged at ERROR.
	 */
	private void addProductElementToIMS(IMSConsole ims, ConsoleExtensionDTO product) {
		try {
			// The key is inserted verbatim into an XPath literal; for a key K the expression is
			// //IMSConsole-component[@key="K"].
			String xpath = "//IMSConsole-component[@key=\"" + KeyUtil.getComponentKey(ims) + "\"]";
			NodeList ims_components = XMLUtil.getNodesByXpath(componentDoc, xpath);
			if(ims_components != null && ims_components.getLength()> 0 ) {
				Element imsComp = (Element)ims_components.item(0);
				Element prodListEle = (Element) imsComp.getElementsByTagName("productList").item(0);
				Element prodEle = componentDoc.createElement("product");
				// The reference holds only the product key; createImsConsole later resolves it
				// back to the loaded Product through getProduct.
				prodEle.setAttribute("key", KeyUtil.getComponentKey(product));
				prodListEle.appendChild(prodEle);
				
				xpath = "//Product-component[@key=\"" + KeyUtil.getComponentKey(product) + "\"]";	
				NodeList product_components = XMLUtil.getNodesByXpath(componentDoc, xpath);
				if(product_components != null && product_components.getLength()>=0 ) {
					Element prod_component = (Element)product_components.item(0);
					// Old values are removed before the new ones are added, so each property
					// appears once. A DTO with a null or empty value leaves that property absent.
					removePropertyElement(prod_component,"IMSVersion");
					removePropertyElement(prod_component,"IMSDeployUrl");
					createPropertyElement(componentDoc, prod_component, "IMSVersion", product.getMcVersion());
					createPropertyElement(componentDoc, prod_component, "IMSDeployUrl",product.getMcDeployUrl());
				}
			}
		}catch(Exception e) {
			trace.log(Level.ERROR,e.getMessage(), e);
		}
	}

	/**
	 * Reverses addProductElementToIMS: removes the first matching product reference under this
	 * console, then strips IMSVersion and IMSDeployUrl from the product element.
	 */
	private void removeProductElementFromIMS(IMSConsole ims, ConsoleExtensionDTO product) {
		try {
			String xpath = "//IMSConsole-component[@key=\"" + KeyUtil.getComponentKey(ims) + "\"]";
			NodeList ims_components = XMLUtil.getNodesByXpath(componentDoc, xpath);
			if(ims_components != null && ims_components.getLength()> 0 ) {
				Element imsComp = (Element)ims_components.item(0);
				// A relative path evaluated from the console element, so only this console's
				// productList is searched.
				xpath = "productList/product" + "[@key" + "="+ "\"" + KeyUtil.getComponentKey(product) + "\"]";
				NodeList prodEles = XMLUtil.getNodesByXpath(imsComp,xpath);
				if(prodEles != null && prodEles.getLength()> 0 ) {
					Node prodEle = prodEles.item(0);
					prodEle.getParentNode().removeChild(prodEle);
				
					xpath = "//Product-component[@key=\"" + KeyUtil.getComponentKey(product) + "\"]";	
					NodeList product_components = XMLUtil.getNodesByXpath(componentDoc, xpath);
					if(product_components != null && product_components.getLength()>=0 ) {
						Element product_component = (Element)product_components.item(0);
						removePropertyElement(product_component,"IMSVersion");
						removePropertyElement(product_component,"IMSDeployUrl");
					}
				}
			}
		}catch(Exception e) {
			trace.log(Level.ERROR,e.getMessage(), e);
		}		
	}

	/**
	 * The relative path matches only direct IMSConsole-component children of the list; when
	 * nothing matches, item(0) is null and the list is unchanged.
	 */
	private void removeImsElement(Element listEle, String key) {
		String xpath = "IMSConsole-component[@key=\"" + key + "\"]";		
		try {
			Element ele = (Element)XMLUtil.getNodesByXpath(listEle,xpath).item(0);
			if(ele != null) {
				listEle.removeChild(ele);
			}
		}catch(Exception e) {

		}
	}

	/**
	 * Passes the console, menu type, language code and status to the access object.
	 */
	public void backupImsMenu(IMSConsole ims, String type, String langcode, int status) {
		crAccess.backupIMSMenu(ims, type, langcode, status);
	}

	public synchronized void addLocaleElement(BaseComponentDTO component, String locale) {
		boolean is_ims = false ;
		try {
			if(component.getName().equalsIgnoreCase("ims")) {
				is_ims = true;
			}

			String xpath = "[@key=\"" + KeyUtil.getComponentKey(component) + "\"]/localeList";
			if(is_ims) {
				xpath = "//IMSConsole-component" + xpath;
			}else {
				xpath = "//Product-component" + xpath;
			}
			NodeList localeLists = XMLUtil.getNodesByXpath(componentDoc, xpath);
			// When no component element has this key, no locale is added.
			if(localeLists != null && localeLists.getLength()> 0 ) {
				Element localeList = (Element)localeLists.item(0);

				//check whether the locale is already in the list
				xpath =  "locale[@name" + "="+ "\"" + locale + "\"]";
				NodeList locales = XMLUtil.getNodesByXpath(localeList,xpath);
				// A locale already listed leaves the document unchanged, so repeated calls are
				// harmless.
				if(locales != null && locales.getLength()> 0 ) {
					return;
				}
				
				//if the locale is not yet in the list we create a new locale element
				Element localeEle = componentDoc.createElement("locale");
				localeEle.setAttribute("name",locale);
				localeList.appendChild(localeEle);
			}
		}catch(Exception e) {
			trace.log(Level.ERROR,e.getMessage(), e);
		}
	}
	
	/**
	 * Passes the product, menu type, locale and loaded state to the access object.
	 */
	public void backupProductMenu(Product product, String type, String locale, int loadedState) {
		crAccess.backupProductMenu(product, type, locale, loadedState);
	}

	/**
	 * Mirrors createIMSElement for products, with three extra properties: minimum-IMS-version,
	 * IMSVersion and IMSDeployUrl. It has a localeList but no productList.
	 */
	private void createProductElement(Product product) {
		
		Element ProductCompList;
		// Relies on the ProductList container being present in componentDoc.
		ProductCompList=(Element) componentDoc.getElementsByTagName("ProductList").item(0);

		String key = KeyUtil.getComponentKey(product);
		removeProductElement(ProductCompList,key);
		
		Element ProductEle=componentDoc.createElement("Product-component");
		ProductEle.setAttribute("key", key);
		
		createPropertyElement(componentDoc,ProductEle,"version",product.getVersion());
		createPropertyElement(componentDoc,ProductEle,"name",product.getName());
		createPropertyElement(componentDoc,ProductEle,"deployUrl",product.getDeployURL());
		createPropertyElement(componentDoc,ProductEle,"callbackUrl",product.getCallbackURL());
		createPropertyElement(componentDoc,ProductEle,"notifyUrl",product.getNotifyURL());
		createPropertyElement(componentDoc,ProductEle,"activeState",Boolean.toString(product.isActiveState()));
		createPropertyElement(componentDoc,ProductEle,"minimum-IMS-version",product.getMinimalMcVersion());
		createPropertyElement(componentDoc,ProductEle,"IMSVersion",product.getMcVersion());
		createPropertyElement(componentDoc,ProductEle,"IMSDeployUrl",product.getMcDeployUrl());

		Element localeList = componentDoc.createElement("localeList");
		ProductEle.appendChild(localeList);
		ProductCompList.appendChild(ProductEle);
	}

	/**
	 * Removes the first direct Product-component child with this key; with no match, item(0) is
	 * null and nothing is removed.
	 */
	private void removeProductElement(Element listEle, String key) {
		String xpath = "Product-component[@key=\"" + key + "\"]";		
		try {
			Element ele = (Element)XMLUtil.getNodesByXpath(listEle, xpath).item(0);
			if(ele != null) {
				listEle.removeChild(ele);
			}
		}catch(Exception e) {

		}
	}

	/**
	 * A null or empty value produces no element at all. Readers therefore see a missing tag as
	 * unset, which matches setBaseComponent, whose getFirstChild call needs a text child.
	 */
	private void createPropertyElement(Document doc,Element rootEle, String tag, String value) {
		if(value == null || value.equals("")) {
      		return;
		}

		Element ele = doc.createElement(tag);
		ele.appendChild(doc.createTextNode(value));
		rootEle.appendChild(ele);
	}

	/**
	 * Uses the same name rule as addLocaleElement, then replaces the activeState property; for
	 * state false it writes activeState with text "false". Only the document changes; if no
	 * element matches, the resulting exception is logged at ERROR.
	 */
	public synchronized void updateStateElement(BaseComponentDTO component, boolean state) {
		boolean is_ims = false ;
		if(component.getName().equalsIgnoreCase("ims")) {
			is_ims = true;
		}
		String key = KeyUtil.getComponentKey(component);
		String xpath = "[@key=\"" + key + "\"]";
		if(is_ims) {
			xpath = "//IMSConsole-component" + xpath;
		}else {
			xpath = "//Product-component" + xpath;
		}
		try {
			NodeList components = XMLUtil.getNodesByXpath(componentDoc, xpath);
			Element rootEle = (Element)components.item(0);
			NodeList propList = rootEle.getElementsByTagName("activeState");
			if(propList != null && propList.getLength()> 0) {
				rootEle.removeChild(propList.item(0));
			}
			createPropertyElement(componentDoc,rootEle,"activeState",Boolean.toString(state));
		}catch(Exception e) {
			trace.log(Level.ERROR,e.getMessage(), e);
		}
	}

	/**
	 * Removes the elements named tag found under rootEle; callers pass property tags that
	 * createPropertyElement places as direct children.
	 */
	private void removePropertyElement(Element rootEle,String tag){
		NodeList propList = rootEle.getElementsByTagName(tag);
		if(propList != null && propList.getLength()>0) {
			for(int i = 0; i< propList.getLength(); i++) {
				rootEle.removeChild(propList.item(i));
			}			
		}
	}
	
	/**
	 * Reads the installed-components config and the component document from the access object.
	 * Products are loaded before consoles because createImsConsole resolves each console's product
	 * references through getProduct.
	 */
	public synchronized void loadRepository() {
		int length; 
		NodeList allComponents;
		Element component;
		try {
			// If formatting throws, the document is not read either, and the maps stay empty.
			installedComponents= ConsoleIntegrationUtil.formatInstalledConfigListUrls(crAccess.getInstalledComponentsConfig());
			componentDoc= crAccess.getComponentListDoc();
			if(componentDoc == null) {
				// With no stored document, the repository starts from the empty template and the
				// maps stay empty.
				componentDoc= getComponentListTemplate();
				return;
			}

			allComponents = componentDoc.getElementsByTagName("Product-component");
			if(allComponents != null) {		
				length = allComponents.getLength();
				for(int i=0; i < length; i++){
					component = (Element)allComponents.item(i);
					Product product=createProduct(component);
					// Elements missing name, deployUrl or version yield null and are skipped here,
					// though they stay in the document.
					if(product!=null) addProduct(product);
				}
			}

			allComponents = componentDoc.getElementsByTagName("IMSConsole-component");
			if(allComponents != null) {		
				length = allComponents.getLength();
				for(int i=0; i < length; i++){
					component = (Element)allComponents.item(i);
					IMSConsole ims=createImsConsole(component);
					if(ims!=null) {
						addIMSConsole(ims);
					};
				}
			}
		} catch(Exception e) {
			trace.log(Level.ERROR,e.getMessage(), e);
		}
	}
	/**
	 * Builds a console from its property children; name, deployUrl and version are required. It
	 * then links the products referenced by key and loads eight menu strings for each listed
	 * locale.
	 */
	IMSConsole createImsConsole(Element component) {
		NodeList propList;
		Element property;
		String key;

		IMSConsole imsconsole = null;
		ManagementConsoleDTO imsComDTO = new ManagementConsoleDTO();
		setBaseComponent(imsComDTO,component);
		if(imsComDTO.getName() == null || imsComDTO.getDeployURL() == null || imsComDTO.getVersion() == null) {
			return null;
		}
		imsconsole = new IMSConsole(imsComDTO);

		try {
			//adds products
			propList = component.getElementsByTagName("product");
			if(propList != null) {
				int length = propList.getLength();
				for(int i=0; i < length; i++){
					property = (Element)propList.item(i);
					key = property.getAttribute("key") ;
					// Blank keys are skipped; the others must name a product that loadRepository
					// has already loaded.
					if(key != null && !key.trim().equals("")) {
						Product product = getProduct(key);
						imsconsole.addProduct(product.getProductDTO());
					}
				}	
			}
		} catch(Exception e) {
			trace.log(Level.ERROR,e.getMessage(), e);
		}

		try {
			//loads menus for each locale
			propList = component.getElementsByTagName("locale");
			if(propList != null) {
				int length = propList.getLength();
				for(int i=0; i < length; i++){
					property = (Element)propList.item(i);
					String locale = property.getAttribute("name") ;
					if(locale != null ) {

						// Storage keys are a base key, an underscore and the locale; for locale
						// "en" the first lookup uses KeyUtil.getMenuKey(imsconsole)+"_en". Menus,
						// domain-object menus, page help and console configurations are each read
						// in a plain and a merged form, with merged names derived from the
						// component key. A null result leaves that slot unset.
						String menu = crAccess.getMenuString(KeyUtil.getMenuKey(imsconsole) +"_"+locale);
						if(menu != null) imsconsole.setMenu(locale,menu);						

						menu = crAccess.getMenuString(KeyUtil.getMergedMenuName(KeyUtil.getComponentKey(imsconsole))+"_"+locale);
						if(menu != null) imsconsole.setMergedMenu(locale,menu);						

						menu = crAccess.getMenuString(KeyUtil.getDoMenuKey(imsconsole)+"_"+locale);
						if(menu != null) imsconsole.setDomainObjMenu(locale,menu);						

						menu = crAccess.getMenuString(KeyUtil.getMergedDomainObjMenuName(KeyUtil.getComponentKey(imsconsole))+"_"+locale);
						if(menu != null) imsconsole.setMergedDomainObjMenu(locale,menu);						

						menu = crAccess.getMenuString(KeyUtil.getPageHelpKey(imsconsole)+"_"+locale);
						if(menu != null) imsconsole.setPageHelp(locale,menu);						

						menu = crAccess.getMenuString(KeyUtil.getMergedPageHelpName(KeyUtil.getComponentKey(imsconsole))+"_"+locale);
						if(menu != null) imsconsole.setMergedPageHelp(locale,menu);						

						menu = crAccess.getMenuString(KeyUtil.getConsoleConfigurationsKey(imsconsole)+"_"+locale);
						if(menu != null) imsconsole.setConsoleConfigurations(locale,menu);						

						menu = crAccess.getMenuString(KeyUtil.getMergedConsoleConfigurationsName(KeyUtil.getComponentKey(imsconsole))+"_"+locale);
						if(menu != null) imsconsole.setMergedConsoleConfigurations(locale,menu);						
					}
				}
			}
		} catch(Exception e) {
			trace.log(Level.ERROR,e.getMessage(), e);
		}

		return imsconsole;
	}

	/**
	 * Parses a product element with the same three required fields. Each optional IMS field sits
	 * in its own try, so one missing field leaves only that DTO field unset. Four plain menu
	 * strings are loaded per locale, with no merged forms.
	 */
	Product createProduct(Element component) {
		NodeList propList;
		Element property;

		ConsoleExtensionDTO prodCompDTO = new ConsoleExtensionDTO();
		setBaseComponent(prodCompDTO,component);
		if(prodCompDTO.getName() == null || prodCompDTO.getDeployURL() == null || prodCompDTO.getVersion() == null) {
			return null;
		}

		try {
			propList = component.getElementsByTagName("minimum-IMS-version");
			// item(0) is null when the tag is absent, so the exception ends this try and leaves
			// minimal version unset.
			Node child = propList.item(0).getFirstChild(); 
			String val = child.getNodeValue();
			prodCompDTO.setMinimalMcVersion(val);
		} catch(Exception e) {			
		}
		try {
			propList = component.getElementsByTagName("IMSVersion");
			Node child = propList.item(0).getFirstChild(); 
			String val = child.getNodeValue();
			prodCompDTO.setMcVersion(val);
		} catch(Exception e) {			
		}
		try {
			propList = component.getElementsByTagName("IMSDeployUrl");
			Node child = propList.item(0).getFirstChild(); 
			String val = child.getNodeValue();
			prodCompDTO.setMcDeployUrl(val);
		} catch(Exception e) {			
		}

		Product product=new Product(prodCompDTO);
		
		try {
			propList = component.getElementsByTagName("locale");
			if(propList != null) {
				int length = propList.getLength();
				for(int i=0; i < length; i++){
					property = (Element)propList.item(i);
					String locale = property.getAttribute("name") ;
					if(locale != null ) {

						// Keys follow the same base plus "_" plus locale pattern as for consoles,
						// built from the DTO.
						String menu = crAccess.getMenuString(KeyUtil.getMenuKey(prodCompDTO) +"_"+locale);
						if(menu != null) product.setMenu(locale,menu);						

						menu = crAccess.getMenuString(KeyUtil.getDoMenuKey(prodCompDTO)+"_"+locale);
						if(menu != null) product.setDomainObjMenu(locale,menu);						

						menu = crAccess.getMenuString(KeyUtil.getPageHelpKey(prodCompDTO)+"_"+locale);
						if(menu != null) product.setPageHelp(locale,menu);						

						menu = crAccess.getMenuString(KeyUtil.getConsoleConfigurationsKey(prodCompDTO)+"_"+locale);
						if(menu != null) product.setConsoleConfigurations(locale,menu);				
					}
				}
			}
		} catch(Exception e) {
			trace.log(Level.ERROR,e.getMessage(), e);
		}
		
		return product;
	} 
	
	/**
	 * Each property is read as the trimmed text of the first descendant with that tag; a missing
	 * or empty element leaves that DTO field unchanged.
	 */
	private void setBaseComponent(BaseComponentDTO component, Element ele) {
		try {
			String version = ele.getElementsByTagName("version").item(0).getFirstChild().getNodeValue().trim();
			component.setVersion(version);
		} catch(Exception e) {
			
		}		
		try {
			String name = ele.getElementsByTagName("name").item(0).getFirstChild().getNodeValue().trim();
			component.setName(name);
		}catch(Exception e){
			
		}
		try {
			String deployUrl = ele.getElementsByTagName("deployUrl").item(0).getFirstChild().getNodeValue().trim();
			component.setDeployURL(deployUrl);
		}catch(Exception e) {
			
		}
		try {
			String callbackUrl = ele.getElementsByTagName("callbackUrl").item(0).getFirstChild().getNodeValue().trim();
			component.setCallbackURL(callbackUrl);
		}catch(Exception e) {
			
		}
		try {
			String notifyUrl = ele.getElementsByTagName("notifyUrl").item(0).getFirstChild().getNodeValue().trim();
			component.setNotifyURL(notifyUrl);
		}catch(Exception e) {
			
		}
		try {
			String activeState = ele.getElementsByTagName("activeState").item(0).getFirstChild().getNodeValue().trim();
			// Boolean.valueOf is true only for "true" ignoring case: text " TRUE " trims to TRUE
			// and gives true, while "yes" gives false.
			component.setActiveState(Boolean.valueOf(activeState).booleanValue());
		}catch (Exception e){
			
		}	
	}
	
	//methods for repository get/set
	public synchronized Hashtable getIMSList() {
		// Returns the live table, so changes made by a caller go straight into the repository
		// until the next reload replaces it.
		return (Hashtable)repository.get(imsListKey);
	}

	public synchronized Hashtable getProductList() {
		return (Hashtable)repository.get(productListKey);
	}

	public synchronized Hashtable getUserList() {
		return (Hashtable)repository.get(userListKey);
	}

	/**
	 * Returns null for an unknown key.
	 */
	public synchronized IMSConsole getIMSConsole(String key) {
		Hashtable list = (Hashtable)repository.get(imsListKey);
		return (IMSConsole)list.get(key);
	}

	/**
	 * A null DTO is ignored. Otherwise the map is updated, then the document, then the document is
	 * backed up; an existing key is replaced in both places.
	 */
	public synchronized void createIMSConsole(ManagementConsoleDTO imsComponent) {
		if(imsComponent != null) {
			IMSConsole ims = new IMSConsole(imsComponent);
			addIMSConsole(ims);
			createIMSElement(ims);
			backupComponentListDoc();
		}
	}

	private void addIMSConsole(IMSConsole ims) {
		if(ims != null) {
			getIMSList().put(KeyUtil.getComponentKey(ims),ims);			
		}		
	}

	/**
	 * ims_key must name a loaded console; otherwise ims is null and the call fails before the
	 * document is touched.
	 */
	public synchronized void addProductToIMS(ConsoleExtensionDTO product, String ims_key) {
		Hashtable dt = getIMSList();
		IMSConsole ims = (IMSConsole)dt.get(ims_key);
		ims.addProduct(product);
		addProductElementToIMS(ims, product);
		backupComponentListDoc();
	}

	/**
	 * Same precondition as addProductToIMS; the map, document and backup are updated in that
	 * order.
	 */
	public synchronized void removeProductFromIMS(ConsoleExtensionDTO product, String ims_key) {
		Hashtable dt = getIMSList();
		IMSConsole ims = (IMSConsole)dt.get(ims_key);
		ims.removeProduct(product);
		removeProductElementFromIMS(ims, product);
		backupComponentListDoc();
	}

	/**
	 * Returns null for a key that is not loaded.
	 */
	public synchronized Product getProduct(String key) {
		Hashtable list = (Hashtable)repository.get(productListKey);
		return (Product)list.get(key);
	}

	/**
	 * Unlike the package-private createProduct(Element), which only parses, this registers the
	 * product, writes its element and backs up the document.
	 */
	public synchronized void createProduct(ConsoleExtensionDTO productComponent) {
		if(productComponent != null ) {
			Product product = new Product(productComponent);
			addProduct(product);
			createProductElement(product);
			backupComponentListDoc();
		}
	}

	private void addProduct(Product product) {
		if(product != null) {
			getProductList().put(KeyUtil.getComponentKey(product), product);
		}
	}

	/**
	 * True only when the console exists and holds at least one product; an unknown key gives
	 * false.
	 */
	public boolean isIMSRequired(String ims_key) {
		IMSConsole ims = getIMSConsole(ims_key);
		if(ims == null) {return false;}

		Object[] products = ims.getProductList();
		if(products != null && products.length > 0) {
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Removes the console from the map and the document, asks the access object to drop its menus,
	 * then backs up the document.
	 */
	public synchronized void removeIMSConsole(String key) {
		Hashtable list = (Hashtable)repository.get(imsListKey);
		IMSConsole ims = (IMSConsole)list.remove(key);

		Element ImsCompList = (Element) componentDoc.getElementsByTagName("IMSConsoleList").item(0);
		removeImsElement(ImsCompList,key);
		crAccess.removeImsMenus(ims);
		backupComponentListDoc();
	}

	/**
	 * Follows the same steps for products and returns the removed Product, or null when the key
	 * was not loaded.
	 */
	public synchronized Product removeProduct(String key) {

		Hashtable list = (Hashtable)repository.get(productListKey);
		Product product = (Product)list.remove(key);
		
		Element ProductCompList = (Element) componentDoc.getElementsByTagName("ProductList").item(0);
		removeProductElement(ProductCompList,key);
		
		crAccess.removeProductMenus(product);
		backupComponentListDoc();
		return product;
	}

	/**
	 * Returns null when the console is unknown or its merged menu for the locale is missing or
	 * empty; otherwise it wraps the menu text with status 0.
	 */
	public ConsoleConfigurationDTO getMergedMenu(String key, String locale) {

		IMSConsole ims = getIMSConsole(key);
		String menu = (ims == null) ? null : ims.getMergedMenu(locale);

		if(ims == null || menu == null || menu.equals("")) {
			return null;
		}else {
			ConsoleConfigurationDTO ccd = new ConsoleConfigurationDTO();
			ccd.setStatus(0);
			ccd.setConfigurationData(menu);
			return ccd;
		}
	}

	/**
	 * Empty skeleton used when no stored document exists; if parsing fails it returns null after
	 * logging.
	 */
	private static Document getComponentListTemplate() {
		String componentListTemplate = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
		"<Componentlist>" +
		"<IMSConsoleList/>" +
		"<ProductList/>" +
		"</Componentlist>";
		try{
			return XMLUtil.getXMLDoc(componentListTemplate);
		}catch(Exception e) {
			trace.log(Level.ERROR,e.getMessage(), e);
			return null;
		}
	}

	public ConsoleRepositoryAccess getCrAccess() {
		return crAccess;
	}

	/**
	 * When the access object is already latest, only one check is made. Otherwise it checks up to
	 * six times with 500 ms sleeps, then makes a final check: a session valid on the third try
	 * returns after two sleeps, about 1 s, and the worst case waits about 3 s.
	 */
	public boolean isValidSession(String sessionId, boolean deploySession) {
		//mc has not been loaded on this node
		//check if mc is loaded on other node at most 3 seconds
		if(!crAccess.isLatest()) {
			int i = 0;
			while(i < 6) {
				if(crAccess.isValidSession(sessionId,deploySession)) {
					return true;
				}

				//if the session is valid or not mc has not been loaded yet
				//sleep for 0.5 second and try again
				try {
					// An interruption is logged and polling goes on with the next attempt.
					Thread.sleep(500);
				}catch(Exception e) {
					trace.log(Level.ERROR,e.getMessage(), e);
				}
				i++;
			}
		}

		//console has been loaded or console has not been loaded after 3 seconds
		boolean result = crAccess.isValidSession(sessionId,deploySession);		
		return result;
	}

	/**
	 * Re-reads the config on every call; if that fails, the last cached value is returned.
	 */
	public String getInstalledComponents() {
		try {
			installedComponents= ConsoleIntegrationUtil.formatInstalledConfigListUrls(crAccess.getInstalledComponentsConfig());
		} catch(Exception e) {
			trace.log(Level.ERROR,e.getMessage(), e);
		}
		return installedComponents;
	}

	public void setInstalledComponents(String installedComponents) {
		// The cache is updated before the backup, so a failed backup still leaves the new value in
		// memory until the next getInstalledComponents re-reads it.
		this.installedComponents = installedComponents;
		try {
			crAccess.backupInstalledComponentsConfig(installedComponents);
		} catch(Exception e) {
			trace.log(Level.ERROR,e.getMessage(), e);
		}
	}

	public void flushAll() {
		// Delegates entirely to the access object.
		crAccess.flushAll();
	}

}
