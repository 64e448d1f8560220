package com.rsa.ims.consoleintegration;

import com.rsa.ims.consoleintegration.service.data.BaseComponentDTO;
import com.rsa.ims.consoleintegration.service.data.ConsoleExtensionDTO;
import com.rsa.ims.consoleintegration.service.data.ManagementConsoleDTO;
import com.rsa.ims.consoleintegration.util.KeyUtil;

import java.util.Hashtable;

/**
 * Adds per-locale menu tables and a product registry on top of the console DTO; all tables are
 * Hashtable, so null locales or menus throw on put.
 */
public class IMSConsole extends ManagementConsoleDTO
{
   private static final long serialVersionUID = -1919932029282829733L;

   private Hashtable productList;

   private Hashtable menus;

   private Hashtable domainObjMenus;

   private Hashtable pageHelpMenus;

   private Hashtable consoleConfigurationsMenus;

   private Hashtable mergedMenus;

   private Hashtable mergedObjMenus;

   private Hashtable mergedPageHelpMenus;

   private Hashtable mergedConsoleConfigurationsMenus;
   

   /**
    * Copies only the scalar DTO fields; any extension list on the given console is not carried
    * over, so products must be re-added through addProduct.
    */
   public IMSConsole(ManagementConsoleDTO console)
   {
      setName(console.getName());

      setCallbackURL(console.getCallbackURL());

      setDeployURL(console.getDeployURL());

      setNotifyURL(console.getNotifyURL());

      setVersion(console.getVersion());

      setActiveState(console.isActiveState());

      // Every table is created empty here so getters never return null unless a setter later
      // replaces a table with null.
      productList = new Hashtable();

      mergedObjMenus = new Hashtable();

      mergedMenus = new Hashtable();

      mergedPageHelpMenus = new Hashtable();

      mergedConsoleConfigurationsMenus = new Hashtable();

      domainObjMenus = new Hashtable();

      menus = new Hashtable();

      pageHelpMenus = new Hashtable();

      consoleConfigurationsMenus = new Hashtable();
   }

   /**
    * Returns a Hastable of Menus that the IMSConsole owns
    * 
    * @return Map of Menus - locale/menu(XML)
    */
   public Hashtable getMenus()
   {
      return menus;
   }

   /**
    * Returns a Menu (XML String) of that corresponds to the locale
    * 
    * @param locale
    *           of the menu string requested
    * 
    * @return Menu (XML)
    */
   public String getMenu(String locale)
   {
      // Returns null when no menu is stored for the locale; a null locale throws
      // NullPointerException.
      return (String) menus.get(locale);
   }

   /**
    * Add a Menu (XML String) of that corresponds to the locale
    * 
    * @param locale
    *           of the menu string requested
    * 
    * @param menu
    *           (XML) which corresponds to the IMSConsole's Menu structure
    * 
    */
   public void setMenu(String locale, String menu)
   {
      // A later call for the same locale replaces the earlier menu.
      menus.put(locale, menu);
   }

   /**
    * Returns a DomainObj Hastable of Menus that the IMSConsole owns
    * 
    * @return domainObjMenus Map of domainObj Menus - Locale/Menu(XML)
    */
   public Hashtable getDomainObjMenus()
   {
      return domainObjMenus;
   }

   /**
    * Set the DomainObj Hastable of Menus that the IMSConsole owns
    * 
    * @param domainObjMenus
    *           - Hashtable of domain object menus - Locale/Menu(XML)
    */
   public void setDomainObjMenus(Hashtable domainObjMenus)
   {
      this.domainObjMenus = domainObjMenus;
   }

   /**
    * Returns a domain obj menu (XML String) of that corresponds to the locale
    * 
    * @param locale
    *           of the menu string requested
    * 
    * @return Menu (XML)
    */
   public String getDomainObjMenu(String locale)
   {
      return (String) domainObjMenus.get(locale);
   }

   /**
    * Add a domain obj Menu (XML String) of that corresponds to the locale
    * 
    * @param locale
    *           of the menu string requested
    * 
    * @param menu
    *           (XML) which corresponds to the IMSConsole's Menu structure
    */
   public void setDomainObjMenu(String locale, String menu)
   {
      domainObjMenus.put(locale, menu);
   }


   /**
    * Returns a pageHelp Menu (XML String) of that corresponds to the locale
    * 
    * @param locale
    *           of the menu string requested
    * 
    * @return Menu (XML)
    */
   public String getPageHelp(String locale)
   {
      return (String) pageHelpMenus.get(locale);
   }

   /**
    * Add a pageHelp Menu (XML String) of that corresponds to the locale
    * 
    * @param locale
    *           of the menu string requested
    * 
    * @param menu
    *           (XML) which corresponds to the IMSConsole's Menu structure
    */
   public void setPageHelp(String locale, String menu)
   {
      pageHelpMenus.put(locale, menu);
   }
   
   /**
    * Returns a ConsoleConfigurations Menu (XML String) of that corresponds to the locale
    * 
    * @param locale
    *           of the menu string requested
    * 
    * @return Menu (XML)
    */
   public String getConsoleConfigurations(String locale)
   {
      return (String) consoleConfigurationsMenus.get(locale);
   }

   /**
    * Add a ConsoleConfigurations Menu (XML String) of that corresponds to the locale
    * 
    * @param locale
    *           of the menu string requested
    * 
    * @param menu
    *           (XML) which corresponds to the IMSConsole's Menu structure
    */
   public void setConsoleConfigurations(String locale, String menu)
   {
      consoleConfigurationsMenus.put(locale, menu);
   }
   /**
    * The merged tables hold results kept apart from the console's own menus; nothing in this class
    * fills them automatically.
    */
   public String getMergedMenu(String locale)
   {
      return (String) mergedMenus.get(locale);
   }

   public void setMergedMenu(String locale, String menu)
   {
      mergedMenus.put(locale, menu);
   }

   public String getMergedDomainObjMenu(String locale)
   {
      return (String) mergedObjMenus.get(locale);
   }

   public void setMergedDomainObjMenu(String locale, String menu)
   {
      mergedObjMenus.put(locale, menu);
   }
   
   public String getMergedPageHelp(String locale)
   {
      return (String) mergedPageHelpMenus.get(locale);
   }

   public void setMergedPageHelp(String locale, String menu)
   {
      mergedPageHelpMenus.put(locale, menu);
   }
   
   public String getMergedConsoleConfigurations(String locale)
   {
      return (String) mergedConsoleConfigurationsMenus.get(locale);
   }

   public void setMergedConsoleConfigurations(String locale, String menu)
   {
      mergedConsoleConfigurationsMenus.put(locale, menu);
   }

   /**
    * Builds a plain DTO without the menu tables; the extension list is set only when at least one
    * product is registered, otherwise it stays at the DTO default.
    */
   public ManagementConsoleDTO getIMSConsoleDTO()
   {
      ManagementConsoleDTO IMSConsoleDTO = new ManagementConsoleDTO();

      IMSConsoleDTO.setName(getName());

      IMSConsoleDTO.setCallbackURL(getCallbackURL());

      IMSConsoleDTO.setDeployURL(getDeployURL());

      IMSConsoleDTO.setNotifyURL(getNotifyURL());

      IMSConsoleDTO.setVersion(getVersion());

      IMSConsoleDTO.setActiveState(isActiveState());

      // Value order follows Hashtable iteration, not registration order.
      if (productList.size() > 0)
      {
         IMSConsoleDTO.setConsoleExtensionList(productList.values().toArray());
      }

      return IMSConsoleDTO;
   }

   /**
    * Returns the registered Products
    * 
    * @return the registered products keyed by component key
    */
   public Hashtable getRegisteredProducts()
   {
      return productList;
   }

   /**
    * Returns the Registered Product List
    * 
    * @return the productList
    */
   public Object[] getProductList()
   {
      // Returns null rather than an empty array when nothing is registered.
      if (productList.size() > 0)
      {
         return productList.values().toArray();
      }

      return null;
   }

   /**
    * Adds a Product into the ProductList
    * 
    * @param product
    */
   public void addProduct(ConsoleExtensionDTO product)
   {
      // Products are keyed by component key, so registering a product with the same key replaces
      // the earlier one.
      productList.put(KeyUtil.getComponentKey(product), product);
   }

   /**
    * Removes a Product from the ProductList
    * 
    * @param product
    */
   public void removeProduct(ConsoleExtensionDTO product)
   {
      productList.remove(KeyUtil.getComponentKey(product));
   }

   /**
    * Sets the ActiveState of an existing registered Product in the ProductList
    * 
    * @param product
    * @param activeState
    */
   public void setRegisteredProductState(ConsoleExtensionDTO product, boolean activeState)
   {
      // Changes the stored instance's state, not the given product's, and does nothing if the key
      // is not registered.
      ConsoleExtensionDTO registeredProduct = (ConsoleExtensionDTO) productList.get(KeyUtil
            .getComponentKey(product));

      if (registeredProduct != null)
      {
         registeredProduct.setActiveState(activeState);
      }
   }

   /**
    * Find out if a Product is registered for this IMS Console
    * 
    * @param product
    * @return true if the product already is registered - false otherwise
    */
   public boolean isProductRegistered(BaseComponentDTO product)
   {
      // A null product is reported as not registered; it is not passed to KeyUtil.
      if (product == null)
      {
         return false;
      }

      if (productList.get(KeyUtil.getComponentKey(product)) != null)
      {
         return true;
      }

      return false;
   }

   /**
    * @param mergedObjMenus
    *           the mergedObjMenus to set
    */
   public void setMergedDomainObjMenus(Hashtable mergedObjMenus)
   {
      // Same field as setMergedObjMenus; both setters replace the table used by the merged
      // domain-object menu accessors.
      this.mergedObjMenus = mergedObjMenus;
   }

   /**
    * @return the mergedMenus
    */
   public Hashtable getMergedMenus()
   {
      return mergedMenus;
   }

   /**
    * @param mergedMenus
    *           the mergedMenus to set
    */
   public void setMergedMenus(Hashtable mergedMenus)
   {
      this.mergedMenus = mergedMenus;
   }

   /**
    * @param menus
    *           the menus to set
    */
   public void setMenus(Hashtable menus)
   {
      this.menus = menus;
   }

   public Hashtable getConsoleConfigurationsMenus()
   {
      return consoleConfigurationsMenus;
   }

   public void setConsoleConfigurationsMenus(Hashtable consoleConfigurationsMenus)
   {
      this.consoleConfigurationsMenus = consoleConfigurationsMenus;
   }

   public Hashtable getMergedConsoleConfigurationsMenus()
   {
      return mergedConsoleConfigurationsMenus;
   }

   public void setMergedConsoleConfigurationsMenus(Hashtable mergedConsoleConfigurationsMenus)
   {
      this.mergedConsoleConfigurationsMenus = mergedConsoleConfigurationsMenus;
   }

   public Hashtable getMergedObjMenus()
   {
      return mergedObjMenus;
   }

   public void setMergedObjMenus(Hashtable mergedObjMenus)
   {
      this.mergedObjMenus = mergedObjMenus;
   }

   public Hashtable getMergedPageHelpMenus()
   {
      return mergedPageHelpMenus;
   }

   public void setMergedPageHelpMenus(Hashtable mergedPageHelpMenus)
   {
      this.mergedPageHelpMenus = mergedPageHelpMenus;
   }

   public Hashtable getPageHelpMenus()
   {
      return pageHelpMenus;
   }

   public void setPageHelpMenus(Hashtable pageHelpMenus)
   {
      this.pageHelpMenus = pageHelpMenus;
   }

}
