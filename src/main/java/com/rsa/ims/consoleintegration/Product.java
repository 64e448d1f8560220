/*
 * Wraps a console extension record with four per-locale tables of menu strings. The constructor
 * copies the record's scalar fields and starts each table empty. The locale accessors read and
 * write those tables. getProductDTO copies the scalar fields back into a fresh record and leaves
 * every table behind.
 */
package com.rsa.ims.consoleintegration;

import com.rsa.ims.consoleintegration.service.data.ConsoleExtensionDTO;

import java.util.Hashtable;

public class Product extends ConsoleExtensionDTO
{
   private static final long serialVersionUID = 2648307169713582166L;
   
   private Hashtable menus;

   private Hashtable domainObjMenus;

   private Hashtable pageHelpMenus;
   
   private Hashtable consoleConfigurationsMenus;


   /**
    * Copies nine scalar properties from the given record; the source record itself is not stored.
    */
   public Product(ConsoleExtensionDTO product)
   {
      setName(product.getName());

      setCallbackURL(product.getCallbackURL());

      setDeployURL(product.getDeployURL());

      setNotifyURL(product.getNotifyURL());

      setVersion(product.getVersion());

      setActiveState(product.isActiveState());

      setMcDeployUrl(product.getMcDeployUrl());

      setMcVersion(product.getMcVersion());
      
      setMinimalMcVersion(product.getMinimalMcVersion());

      domainObjMenus = new Hashtable();

      menus = new Hashtable();

      pageHelpMenus = new Hashtable();
      
      consoleConfigurationsMenus = new Hashtable();
   }

   public String getMenu(String locale)
   {
      // Returns null for a locale with no entry; the cast fails with ClassCastException if
      // setMenus supplied a table holding non-String values.
      return (String) menus.get(locale);
   }

   public void setMenu(String locale, String menu)
   {
      // Hashtable refuses nulls, so a null locale or menu throws NullPointerException; a repeated
      // locale replaces the earlier menu.
      menus.put(locale, menu);
   }

   /**
    * Only the scalar properties go into the returned record; none of the four menu tables is
    * carried over.
    */
   public ConsoleExtensionDTO getProductDTO()
   {
      ConsoleExtensionDTO product = new ConsoleExtensionDTO();

      product.setName(getName());

      product.setCallbackURL(getCallbackURL());

      product.setDeployURL(getDeployURL());

      product.setNotifyURL(getNotifyURL());

      product.setVersion(getVersion());

      product.setActiveState(isActiveState());

      product.setMcDeployUrl(getMcDeployUrl());

      product.setMcVersion(getMcVersion());
      
      product.setMinimalMcVersion(getMinimalMcVersion());

      return product;
   }

   public String getDomainObjMenu(String locale)
   {
      return (String) domainObjMenus.get(locale);
   }

   public void setDomainObjMenu(String locale, String menu)
   {
      domainObjMenus.put(locale, menu);
   }
   
   public String getPageHelp(String locale)
   {
      return (String) pageHelpMenus.get(locale);
   }

   public void setPageHelp(String locale, String menu)
   {
      pageHelpMenus.put(locale, menu);
   }
   
   public String getConsoleConfigurations(String locale)
   {
      return (String) consoleConfigurationsMenus.get(locale);
   }

   public void setConsoleConfigurations(String locale, String menu)
   {
      consoleConfigurationsMenus.put(locale, menu);
   }

   /**
    * @return the domainObjMenus
    */
   public Hashtable getDomainObjMenus()
   {
      return domainObjMenus;
   }

   /**
    * @param domainObjMenus
    *           the domainObjMenus to set
    */
   public void setDomainObjMenus(Hashtable domainObjMenus)
   {
      // Keeps the caller's table rather than a copy, so later setDomainObjMenu calls write into
      // that shared table.
      this.domainObjMenus = domainObjMenus;
   }

   /**
    * @return the consoleConfigurationsMenus
    */
   public Hashtable getConsoleConfigurationsMenus()
   {
      return consoleConfigurationsMenus;
   }

   /**
    * @param consoleConfigurationsMenus
    *           the consoleConfigurationsMenus to set
    */
   public void setConsoleConfigurationsMenus(Hashtable consoleConfigurationsMenus)
   {
      this.consoleConfigurationsMenus = consoleConfigurationsMenus;
   }

   /**
    * @return the pageHelpMenus
    */
   public Hashtable getPageHelpMenus()
   {
      return pageHelpMenus;
   }

   /**
    * @param pageHelpMenus
    *           the pageHelpMenus to set
    */
   public void setPageHelpMenus(Hashtable pageHelpMenus)
   {
      this.pageHelpMenus = pageHelpMenus;
   }

   /**
    * @return the menus
    */
   public Hashtable getMenus()
   {
      // Returns the live table, so changes made through it show up in getMenu.
      return menus;
   }

   /**
    * @param menus
    *           the menus to set
    */
   public void setMenus(Hashtable menus)
   {
      this.menus = menus;
   }
}
