package com.rsa.ims.consoleintegration.service;

import com.rsa.ims.consoleintegration.ConsoleIntegration;
import com.rsa.ims.consoleintegration.service.data.BaseComponentDTO;
import com.rsa.ims.consoleintegration.service.data.ComponentConfigurationsDTO;
import com.rsa.ims.consoleintegration.service.data.ConsoleConfigurationDTO;
import com.rsa.ims.consoleintegration.service.data.ConsoleExtensionDTO;
import com.rsa.ims.consoleintegration.service.data.ManagementConsoleDTO;
import com.rsa.ims.consoleintegration.service.data.RegistrationDTO;
import com.rsa.ims.consoleintegration.util.ConsoleIntegrationUtil;
import com.rsa.ims.consoleintegration.util.KeyUtil;

import java.rmi.RemoteException;
import java.util.ArrayList;

/**
 * Service facade over ConsoleIntegration. Every public call follows the same order: null check,
 * session check, property validation through setComponentProps, a cache refresh, the actual work,
 * and then a flush or a forced refresh. A status from 1 to 100 inclusive is treated as an error
 * and returned unchanged. Zero or anything above 100 is treated as success or a warning.
 */
public class ConsoleIntegrationService implements IConsoleIntegrationService {

  private static final String DEFAULT_LOCALE = "en_US";

  private ConsoleIntegration consoleIntegration;

  public void setConsoleIntegration(ConsoleIntegration consoleIntegration) {
    this.consoleIntegration = consoleIntegration;
  }

  /**
   * Lazily creates a ConsoleIntegration when none was injected, so every method can call this
   * getter instead of reading the field. The check and the assignment are not synchronized, so two
   * threads calling it first can each build their own instance.
   */
  public ConsoleIntegration getConsoleIntegration() {
    if (consoleIntegration == null) {
      this.consoleIntegration = new ConsoleIntegration();
    }
    return consoleIntegration;
  }

  /**
   *  Methods to retrieve Configuration data from IMS
   */
  public ConsoleConfigurationDTO getInstalledComponentList(String sessionId)
      throws RemoteException {

      // refresh local caches to ensure application are update
      getConsoleIntegration().refreshExistingConfigurationData(false);

      // The DTO is built before the session check, so an invalid session still gets an object
      // back, carrying status 19 and no configuration data. Unlike the other read methods, this
      // one refreshes the cache before validating the session.
      ConsoleConfigurationDTO consoleConfigurationDTO = new ConsoleConfigurationDTO();

      // The false flag is passed on every read-only call, while every registering or
      // state-changing call passes true. Keep that pairing when adding methods.
      if (!getConsoleIntegration().isValidSession(sessionId, false)) {
        consoleConfigurationDTO.setStatus(19);
      } else {
      consoleConfigurationDTO.setConfigurationData(getConsoleIntegration().getInstalledComponents());
      }

      return consoleConfigurationDTO;
  }

  /**
   * Public API: Retrieves configuration data from a management console.
   * @param mc management console, pre-populated with ComponentDTO data,
   * from which config data is retrieved.
   * @return ConsoleConfigurationDTO
   * @throws RemoteException
   */
  public ConsoleConfigurationDTO getConsoleConfigurations(ManagementConsoleDTO mc,
      String locale, String sessionId)
      throws RemoteException {
    ConsoleConfigurationDTO retModel = null;

    // A null console gives a null result rather than a status DTO, so callers must handle both
    // null and status 19.
    if (mc == null) {
      return null;
    }

    if (! getConsoleIntegration().isValidSession(sessionId,false)) {
      retModel = new ConsoleConfigurationDTO();
      retModel.setStatus(19);
      return retModel;
    }

    // ValidateProps
      RegistrationDTO retStatus = ConsoleIntegrationUtil.setComponentProps(mc, true);
      // The true flag passed to setComponentProps is used for lookups of an existing component,
      // and false for registrations. Statuses 1 to 100 end the call here, with the validation
      // status copied into the returned DTO.
      if (retStatus.getStatus() > 0
          && retStatus.getStatus() <= 100) {
          retModel = new ConsoleConfigurationDTO();
          retModel.setStatus(retStatus.getStatus());
          return retModel;
      }

      // refresh local caches to ensure application are update
      getConsoleIntegration().refreshExistingConfigurationData(false);

      // check if management console is already deployed to IMS
      if (!getConsoleIntegration().isComponentAvailable(mc)) {
        retModel = new ConsoleConfigurationDTO();
        retModel.setStatus(12);
        return retModel;
      }

      retModel = getConsoleIntegration().fetchConsoleConfigurations(mc,locale);
      // This null check returns the same value as the line that follows it, so a null from
      // fetchConsoleConfigurations simply passes through to the caller.
      if (retModel == null) {
        return null;
      }

      return retModel;
  }

  /**
   * Public API: Retrieves page help data from a management console.
   * @param mc management console, pre-populated with ComponentDTO data,
   * from which config data is retrieved.
   * @return ConsoleConfigurationDTO
   * @throws RemoteException
   */
  public ConsoleConfigurationDTO getPageHelpConfiguration(ManagementConsoleDTO mc,
      String locale, String sessionId)
      throws RemoteException {
    ConsoleConfigurationDTO retModel = null;

    if (mc == null) {
      return null;
    }

    if (! getConsoleIntegration().isValidSession(sessionId,false)) {
      retModel = new ConsoleConfigurationDTO();
      retModel.setStatus(19);
      return retModel;
    }

    // ValidateProps
      RegistrationDTO retStatus = ConsoleIntegrationUtil.setComponentProps(mc, true);
      if (retStatus.getStatus() > 0
          && retStatus.getStatus() <= 100) {
          retModel = new ConsoleConfigurationDTO();
          retModel.setStatus(retStatus.getStatus());
          return retModel;
      }

      // refresh local caches to ensure application are update
      getConsoleIntegration().refreshExistingConfigurationData(false);

      // check if management console is already deployed to IMS
      if (!getConsoleIntegration().isComponentAvailable(mc)) {
        retModel = new ConsoleConfigurationDTO();
        retModel.setStatus(12);
        return retModel;
      }

      // Same flow as getConsoleConfigurations; only this fetch call differs.
      retModel = getConsoleIntegration().fetchPageHelp(mc,locale);
      if (retModel == null) {
        return null;
      }

      return retModel;
  }


  /*
   * Registration APIs
   */

  /**
   * Public API: register console configuration data for a component and
   * a management console.
   *
   * @param component BaseComponentDTO prepopulated with component name and type
   * @param configs ConsoleConfigurationDTO package console configurations into a
   * data model object.
   * @return RegistrationDTO, SUCCESS or FAILURE
   * @throws java.rmi.RemoteException
   */
  public RegistrationDTO registerConsoleConfigurations(BaseComponentDTO component,
      ConsoleConfigurationDTO configs, String sessionId)
      throws RemoteException {

    RegistrationDTO retModel = null;

    if (component == null || configs == null) {
      return null;
    }

    if (!getConsoleIntegration().isValidSession(sessionId,true)) {
        retModel = new RegistrationDTO();
        retModel.setStatus(19);
        return retModel;
    }

    // ValidateProps
      RegistrationDTO tmpRetModel = ConsoleIntegrationUtil.setComponentProps(component, false);
      // A failed validation DTO is returned directly. For registrations, a status of 0 or above
      // 100 (success or warning) lets the call continue.
      if (tmpRetModel.getStatus() > 0
          && tmpRetModel.getStatus() <= 100) {
        return tmpRetModel;
      }

      // return status could be success or warning

      // Ensure valid entry for Locale
      String tmpLocale = configs.getLocale();
      // A blank or whitespace-only locale is replaced with en_US, and this mutates the caller's
      // configs object. For example, "  " becomes "en_US".
      if (tmpLocale == null || tmpLocale.trim().equals("")) {
        configs.setLocale(DEFAULT_LOCALE);
      }

      // refresh local caches to ensure application are update
      getConsoleIntegration().refreshExistingConfigurationData(false);

      // register
      retModel = getConsoleIntegration().regConsoleConfigurations(component, configs);

      // Success or warning (0 or above 100) calls flushAll. An error status instead forces a
      // refresh with true, presumably to reload state after a partial change. This is the reverse
      // of what registerMenuConfiguration and registerDomainObjectConfiguration test for, but both
      // end up flushing on success.
      if (retModel.getStatus() == 0
          || retModel.getStatus() > 100) {
        getConsoleIntegration().flushAll();
      }
      else {
        // refresh local caches to ensure application are update
        getConsoleIntegration().refreshExistingConfigurationData(true);
      }

      return retModel;
  }

  /**
   * Public API: register page help configuration data for a component and
   * a management console.
   *
   * @param component BaseComponentDTO prepopulated with component name and type
   * @param pageHelpConfig ConsoleConfigurationDTO holding the page help data.
   * @return RegistrationDTO, SUCCESS or FAILURE
   * @throws java.rmi.RemoteException
   */
  public RegistrationDTO registerPageHelpConfiguration(BaseComponentDTO component,
      ConsoleConfigurationDTO pageHelpConfig, String sessionId)
      throws RemoteException {

    RegistrationDTO retModel = null;

    if (component == null || pageHelpConfig == null) {
      return null;
    }

    if (!getConsoleIntegration().isValidSession(sessionId,true)) {
        retModel = new RegistrationDTO();
        retModel.setStatus(19);
        return retModel;
    }

    // ValidateProps
      RegistrationDTO tmpRetModel = ConsoleIntegrationUtil.setComponentProps(component, false);
      if (tmpRetModel.getStatus() > 0
          && tmpRetModel.getStatus() <= 100) {
        return tmpRetModel;
      }

      // return status could be success or warning

      // Ensure valid entry for Locale
      String tmpLocale = pageHelpConfig.getLocale();
      if (tmpLocale == null || tmpLocale.trim().equals("")) {
        pageHelpConfig.setLocale(DEFAULT_LOCALE);
      }

      // refresh local caches to ensure application are update
      getConsoleIntegration().refreshExistingConfigurationData(false);

      // register
      retModel = getConsoleIntegration().regPageHelp(component, pageHelpConfig);

      // Same success and error split as registerConsoleConfigurations.
      if (retModel.getStatus() == 0
          || retModel.getStatus() > 100) {
        getConsoleIntegration().flushAll();
      }
      else {
        // refresh local caches to ensure application are update
        getConsoleIntegration().refreshExistingConfigurationData(true);
      }

      return retModel;
  }


  /**
   * Public API: register a single management console component.
   * @param mc ManagementConsoleDTO
   * @return RegistrationDTO
   */
  public RegistrationDTO registerManagementConsole(ManagementConsoleDTO mc, String sessionId) {
      if (mc == null) {
        return null;
      }

      if (!getConsoleIntegration().isValidSession(sessionId,true)) {
          RegistrationDTO retModel = new RegistrationDTO();
          retModel.setStatus(19);
          return retModel;
      }

      // ValidateProps
      RegistrationDTO tmpRetModel = ConsoleIntegrationUtil.setComponentProps(mc, false);
      if (tmpRetModel.getStatus() > 0
          && tmpRetModel.getStatus() <= 100) {
        return tmpRetModel;
      }

      // refresh local caches to ensure application are update
      getConsoleIntegration().refreshExistingConfigurationData(false);

      // register
      tmpRetModel = getConsoleIntegration().regIMSConsole(mc);
      // If registering the console itself returns an error, the bundled configurations are
      // skipped, and the caches are refreshed with true before the error is returned.
      if (tmpRetModel.getStatus() > 0
          && tmpRetModel.getStatus() <= 100) {
        // refresh local caches to ensure application are update
        getConsoleIntegration().refreshExistingConfigurationData(true);
        return tmpRetModel;
      }

      // retrieve config data from management console
      ComponentConfigurationsDTO configsDTO = mc.getComponentConfigurations();
      // With no bundled configurations, the status from regIMSConsole decides the flush below.
      if (configsDTO != null) {
        tmpRetModel = getConsoleIntegration().regAllConfigurations(mc, configsDTO);
      }

      // The status checked here is from regAllConfigurations when configurations were present,
      // otherwise from regIMSConsole.
      if (tmpRetModel.getStatus() == 0
          || tmpRetModel.getStatus() > 100) {
        getConsoleIntegration().flushAll();
      }
      else {
        // refresh local caches to ensure application are update
        getConsoleIntegration().refreshExistingConfigurationData(true);
      }

      return tmpRetModel;
  }


  public RegistrationDTO unRegisterManagementConsole(ManagementConsoleDTO mc, String sessionId) {
    if (mc == null) {
      return null;
    }

    if (!getConsoleIntegration().isValidSession(sessionId,true)) {
        RegistrationDTO retModel = new RegistrationDTO();
        retModel.setStatus(19);
        return retModel;
    }

    // ValidateProps
    RegistrationDTO tmpRetModel = ConsoleIntegrationUtil.setComponentProps(mc, false);
    if (tmpRetModel.getStatus() > 0
        && tmpRetModel.getStatus() <= 100) {
      return tmpRetModel;
    }

    // refresh local caches to ensure application are update
    getConsoleIntegration().refreshExistingConfigurationData(false);

    // unregister
    tmpRetModel = getConsoleIntegration().unRegIMSConsole(mc);
    // Same success and error split as the registration methods.
    if (tmpRetModel.getStatus() == 0
        || tmpRetModel.getStatus() > 100) {
      getConsoleIntegration().flushAll();
    }
    else {
      // refresh local caches to ensure application are update
      getConsoleIntegration().refreshExistingConfigurationData(true);
    }

    return tmpRetModel;
  }

  /**
   * Public API: register a single console extension component.
   * @param cep ConsoleExtensionDTO
   * @return RegistrationDTO
   */
  public RegistrationDTO registerConsoleExtension(ConsoleExtensionDTO cep,
      String sessionId) {
      if (cep == null) {
        return null;
      }

      if (!getConsoleIntegration().isValidSession(sessionId,true)) {
          RegistrationDTO retModel = new RegistrationDTO();
          retModel.setStatus(19);
          return retModel;
      }

      // ValidateProps
      RegistrationDTO tmpRetModel = ConsoleIntegrationUtil.setComponentProps(cep, false);
      if (tmpRetModel.getStatus() > 0
          && tmpRetModel.getStatus() <= 100) {
        return tmpRetModel;
      }

      // refresh local caches to ensure application are update
      getConsoleIntegration().refreshExistingConfigurationData(false);

      // register
      tmpRetModel = getConsoleIntegration().regProduct(cep);
      if (tmpRetModel.getStatus() > 0
          && tmpRetModel.getStatus() <= 100) {
        // refresh local caches to ensure application are update
        getConsoleIntegration().refreshExistingConfigurationData(true);
        return tmpRetModel;
      }

      // retrieve config data from the console extension
      ComponentConfigurationsDTO configsDTO = cep.getComponentConfigurations();
      if (configsDTO != null) {
        tmpRetModel = getConsoleIntegration().regAllConfigurations(cep, configsDTO);
      }

      if (tmpRetModel.getStatus() == 0
          || tmpRetModel.getStatus() > 100) {
        getConsoleIntegration().flushAll();
      }
      else {
        // refresh local caches to ensure application are update
        getConsoleIntegration().refreshExistingConfigurationData(true);
      }

      return tmpRetModel;
  }

  /**
   * Public API: register a console extension component and, if a parent
   * console is given, also add the extension to that console.
   * @param cep ConsoleExtensionDTO
   * @param mc ManagementConsoleDTO, may be null
   * @return RegistrationDTO
   */
  public RegistrationDTO registerConsoleExtension(ConsoleExtensionDTO cep,
      ManagementConsoleDTO mc, String sessionId)
      throws RemoteException {
      if (cep == null) {
        return null;
      }

      if (!getConsoleIntegration().isValidSession(sessionId,true)) {
          RegistrationDTO retModel = new RegistrationDTO();
          retModel.setStatus(19);
          return retModel;
      }

      RegistrationDTO tmpRetModel = null;
      boolean isAlsoAddToPIM = false;
      // ValidateProps
      tmpRetModel = ConsoleIntegrationUtil.setComponentProps(cep, false);
      if (tmpRetModel.getStatus() > 0
          && tmpRetModel.getStatus() <= 100) {
        return tmpRetModel;
      }

      // The console is validated before anything is registered, so a bad console rejects the whole
      // call with no side effects.
      if (mc != null) {
        isAlsoAddToPIM = true;
        tmpRetModel = ConsoleIntegrationUtil.setComponentProps(mc, true);
        if (tmpRetModel.getStatus() > 0
            && tmpRetModel.getStatus() <= 100) {
          return tmpRetModel;
        }
      }

      // refresh local caches to ensure application are update
      getConsoleIntegration().refreshExistingConfigurationData(false);

      // register
      tmpRetModel = getConsoleIntegration().regProduct(cep);

      if (tmpRetModel.getStatus() > 0
          && tmpRetModel.getStatus() <= 100) {
        // refresh local caches to ensure application are update
        getConsoleIntegration().refreshExistingConfigurationData(true);
        return tmpRetModel;
      }

      // retrieve config data from the console extension
      ComponentConfigurationsDTO configsDTO = cep.getComponentConfigurations();
      if (configsDTO != null) {
        tmpRetModel = getConsoleIntegration().regAllConfigurations(cep, configsDTO);
        // Unlike the single-argument overload, a configuration error returns right away here, so
        // addProductToIMS is not attempted.
        if (tmpRetModel.getStatus() > 0
            && tmpRetModel.getStatus() <= 100) {
          // refresh local caches to ensure application are update
          getConsoleIntegration().refreshExistingConfigurationData(true);
          return tmpRetModel;
        }
      }

      if (isAlsoAddToPIM) {
        // append to management console
        tmpRetModel = getConsoleIntegration().addProductToIMS(cep, mc);

        if (tmpRetModel.getStatus() > 0
            && tmpRetModel.getStatus() <= 100) {
          // refresh local caches to ensure application are update
          getConsoleIntegration().refreshExistingConfigurationData(true);
          return tmpRetModel;
        }
      }

      // This is reached only when every step that ran returned 0 or above 100. The result is from
      // addProductToIMS if a console was given, otherwise from the last registration step.
      getConsoleIntegration().flushAll();

      return tmpRetModel;
  }

  /**
   * Unregister a consoleExtension component from IMS.
   */
  public RegistrationDTO unRegisterConsoleExtension(ConsoleExtensionDTO cep, String sessionId) {
    if (cep == null) {
      return null;
    }

    if (!getConsoleIntegration().isValidSession(sessionId,true)) {
        RegistrationDTO retModel = new RegistrationDTO();
        retModel.setStatus(19);
        return retModel;
    }

    // ValidateProps
    RegistrationDTO tmpRetModel = ConsoleIntegrationUtil.setComponentProps(cep, false);
    if (tmpRetModel.getStatus() > 0
        && tmpRetModel.getStatus() <= 100) {
      return tmpRetModel;
    }

    // The result of getIMSConsole is discarded. It is called before the refresh, so any caching
    // effect it has happens against the old cache.
    getConsoleIntegration().getIMSConsole(KeyUtil.getComponentKey(cep));

    // refresh local caches to ensure application are update
    getConsoleIntegration().refreshExistingConfigurationData(false);

    // unregister
    tmpRetModel = getConsoleIntegration().unRegProduct(cep);

    if (tmpRetModel.getStatus() == 0
        || tmpRetModel.getStatus() > 100) {
      getConsoleIntegration().flushAll();
    }
    else {
      // refresh local caches to ensure application are update
      getConsoleIntegration().refreshExistingConfigurationData(true);
    }
    return tmpRetModel;
  }



  /*
   * Utility APIs
   */

  /**
   * Register menu configuration for a component.
   * @param compMenu
   * @param dtoTOL
   * @return RegistrationDTO
   */
  public RegistrationDTO registerMenuConfiguration(BaseComponentDTO compMenu,
      ConsoleConfigurationDTO dtoTOL, String sessionId) {
      if (compMenu == null) {
        return null;
      }
      if (dtoTOL == null) {
        return null;
      }

      if (!getConsoleIntegration().isValidSession(sessionId,true)) {
          RegistrationDTO retModel = new RegistrationDTO();
          retModel.setStatus(19);
          return retModel;
      }

      // ValidateProps
      RegistrationDTO tmpRetModel = ConsoleIntegrationUtil.setComponentProps(compMenu, false);
      if (tmpRetModel.getStatus() > 0
          && tmpRetModel.getStatus() <= 100) {
        return tmpRetModel;
      }

      // Ensure valid entry for Locale
      String tmpLocale = dtoTOL.getLocale();
      // Unlike the other locale checks, this one does not trim, so a whitespace-only locale such
      // as " " is kept as it is.
      if (tmpLocale == null || tmpLocale.equals("")) {
        dtoTOL.setLocale(DEFAULT_LOCALE);
      }

      // refresh local caches to ensure application are update
      getConsoleIntegration().refreshExistingConfigurationData(false);

      // register
      tmpRetModel = getConsoleIntegration().regMenu(compMenu, dtoTOL);

      // An error status (1 to 100) forces a refresh, and any other status flushes. The net effect
      // matches the other registration methods.
      if (tmpRetModel.getStatus() > 0
          && tmpRetModel.getStatus() <= 100) {
        // refresh local caches to ensure application are update
        getConsoleIntegration().refreshExistingConfigurationData(true);
      }
      else {
        getConsoleIntegration().flushAll();
      }
      return tmpRetModel;
  }

  /**
   * Register domain objects configuration.
   * @param component BaseComponentDTO prepopulated with name and type values
   * @param configs ConsoleConfigurationDTO data model object with populated data.
   * @return RegistrationDTO returns SUCCESS or FAILURE.
   * @throws RemoteException
   */
  public RegistrationDTO registerDomainObjectConfiguration(BaseComponentDTO component,
      ConsoleConfigurationDTO configs, String sessionId)
      throws RemoteException {
    RegistrationDTO retModel = null;

    if (component == null || configs == null) {
      return null;
    }

    if (!getConsoleIntegration().isValidSession(sessionId,true)) {
        retModel = new RegistrationDTO();
        retModel.setStatus(19);
        return retModel;
    }

      // ValidateProps
      RegistrationDTO tmpRetModel = ConsoleIntegrationUtil.setComponentProps(
          component, false);
      if (tmpRetModel.getStatus() > 0
          && tmpRetModel.getStatus() <= 100) {
        return tmpRetModel;
      }

      // return status could be success or warning

      // Ensure valid entry for Locale
      String tmpLocale = configs.getLocale();
      if (tmpLocale == null || tmpLocale.trim().equals("")) {
        configs.setLocale(DEFAULT_LOCALE);
      }

      // refresh local caches to ensure application are update
      getConsoleIntegration().refreshExistingConfigurationData(false);

      // register
      retModel = getConsoleIntegration().regDomainObjMenu(component, configs);

      if (retModel.getStatus() > 0
          && retModel.getStatus() <= 100) {
        // refresh local caches to ensure application are update
        getConsoleIntegration().refreshExistingConfigurationData(true);
      }
      else {
        getConsoleIntegration().flushAll();
      }

      return retModel;
  }



  /**
   * Public API: return all configurations in IMS associated with a particular
   * management console.
   *
   */
  public ComponentConfigurationsDTO getAllConfigurations(
      ManagementConsoleDTO mc, String sessionId)
      throws RemoteException {

  if (mc == null) {
    return null;
  }

  // The DTO is created before the session check, so an invalid session returns it with status 19
  // and no configurations.
  ComponentConfigurationsDTO returnModel = new ComponentConfigurationsDTO();

  if (! getConsoleIntegration().isValidSession(sessionId,false)) {
    returnModel.setStatus(19);
    return returnModel;
  }

  // ValidateProps
  RegistrationDTO tmpRetModel = ConsoleIntegrationUtil.setComponentProps(mc, true);
  if (tmpRetModel.getStatus() > 0
      && tmpRetModel.getStatus() <= 100) {
    returnModel.setStatus(tmpRetModel.getStatus());
    return returnModel;
  }

      // refresh local caches to ensure application are update
    getConsoleIntegration().refreshExistingConfigurationData(false);

    if (!getConsoleIntegration().isComponentAvailable(mc)) {
      returnModel.setStatus(12);
      return returnModel;
    }

    // This replaces the status DTO with the fetched result, which may be null.
    returnModel = getConsoleIntegration().fetchAllConfigurations(mc);

    return returnModel;
  }


  /**
   * Public API: Retrieves menu data (including domain objects) from a management console.
   * @param mc management console, pre-populated with ComponentDTO data,
   * from which config data is retrieved.
   * @return ConsoleConfigurationDTO
   */
  public ConsoleConfigurationDTO getMenuConfiguration(ManagementConsoleDTO mc,
      String locale, String sessionId) {
    ConsoleConfigurationDTO retModel = null;

    if (mc == null) {
      return null;
    }

    if (!getConsoleIntegration().isValidSession(sessionId,false)) {
        retModel = new ConsoleConfigurationDTO();
        retModel.setStatus(19);
        return retModel;
    }

    // ValidateProps
      RegistrationDTO retStatus = ConsoleIntegrationUtil.setComponentProps(mc, true);
      if (retStatus.getStatus() > 0
          && retStatus.getStatus() <= 100) {
          retModel = new ConsoleConfigurationDTO();
          retModel.setStatus(retStatus.getStatus());
          return retModel;
      }

    // refresh local caches to ensure application are update
    getConsoleIntegration().refreshExistingConfigurationData(false);

    if (!getConsoleIntegration().isComponentAvailable(mc)) {
     retModel = new ConsoleConfigurationDTO();
     retModel.setStatus(12);
     return retModel;
    }

      retModel = getConsoleIntegration().fetchMenu(mc,locale);
      if (retModel == null) {
        return null;
      }

      return retModel;
  }

  /**
   * Public API: Retrieves domain-objects menu-data from a management console.
   * @param mc management console, pre-populated with ComponentDTO data,
   * from which config data is retrieved.
   * @return ConsoleConfigurationDTO
   * @throws RemoteException
   */
  public ConsoleConfigurationDTO getDomainObjectConfiguration(ManagementConsoleDTO mc,
      String locale, String sessionId)
      throws RemoteException {
    ConsoleConfigurationDTO retModel = null;

    if (mc == null) {
      return null;
    }

    if (!getConsoleIntegration().isValidSession(sessionId,false)) {
        retModel = new ConsoleConfigurationDTO();
        retModel.setStatus(19);
        return retModel;
    }

    // ValidateProps
      RegistrationDTO retStatus = ConsoleIntegrationUtil.setComponentProps(mc, true);
      if (retStatus.getStatus() > 0
          && retStatus.getStatus() <= 100) {
          retModel = new ConsoleConfigurationDTO();
          retModel.setStatus(retStatus.getStatus());
          return retModel;
      }

    // refresh local caches to ensure application are update
    getConsoleIntegration().refreshExistingConfigurationData(false);

    if (!getConsoleIntegration().isComponentAvailable(mc)) {
     retModel = new ConsoleConfigurationDTO();
     retModel.setStatus(12);
     return retModel;
    }

      retModel = getConsoleIntegration().fetchDomainObjMenu(mc,locale);
      if (retModel == null) {
        return null;
      }

      return retModel;
  }


  /**
   * Retrieves a list of registered management consoles.
   *
   * @return Object [], or null if there are none
   */
  public Object [] listManagementConsoles(String sessionId) {
    if (!getConsoleIntegration().isValidSession(sessionId,false)) {
        return null;
    }

    // refresh local caches to ensure application are update
    getConsoleIntegration().refreshExistingConfigurationData(false);

    // load management consoles
    ArrayList retArray = getConsoleIntegration().listIMS();
    // An empty list and a null list both give null, so callers cannot tell "none registered" apart
    // from an invalid session.
    if (retArray != null && retArray.size() != 0) {
      return retArray.toArray();
    }
    else {
      return null;
    }
  }


  /**
   * Retrieves a list of registered management consoles matching the given
   * extension. Without an extension all management consoles are listed.
   *
   * @return Object [], or null if there are none
   */
  public Object [] listManagementConsoles(ConsoleExtensionDTO cep, String sessionId) {
    if (!getConsoleIntegration().isValidSession(sessionId,false)) {
        return null;
    }

    // A null extension falls back to the unfiltered list. The session is validated again inside
    // that call.
    if (cep == null) {
      return listManagementConsoles(sessionId);
    }

    // ValidateProps
    RegistrationDTO tmpRetModel = ConsoleIntegrationUtil.setComponentProps(cep, false);
    // A validation failure also gives null, so it cannot be told apart from an empty result.
    if (tmpRetModel.getStatus() > 0
        && tmpRetModel.getStatus() <= 100) {
      return null;
    }

    // refresh local caches to ensure application are update
    getConsoleIntegration().refreshExistingConfigurationData(false);

    // load management consoles
    ArrayList retArray = getConsoleIntegration().listIMS(cep);
    if (retArray != null && retArray.size() != 0) {
      return retArray.toArray();
    }
    else {
      return null;
    }
  }


  /**
   * List registered console extensions.
   * @return Object []
   */
  public Object [] listConsoleExtensions(String sessionId) {
    if (!getConsoleIntegration().isValidSession(sessionId,false)) {
        return null;
    }

    // refresh local caches to ensure application are update
    getConsoleIntegration().refreshExistingConfigurationData(false);

    // load console extensions
    ArrayList retArray = getConsoleIntegration().listProducts();
    if (retArray != null && retArray.size() != 0) {
      return retArray.toArray();
    }
    else {
      return null;
    }
  }

  public RegistrationDTO addExtensionToManagementConsole(ConsoleExtensionDTO cep,
                                                         ManagementConsoleDTO mc, String sessionId) {
      if (cep == null || mc == null) {
        return null;
      }

      if (!getConsoleIntegration().isValidSession(sessionId,true)) {
          RegistrationDTO retModel = new RegistrationDTO();
          retModel.setStatus(19);
          return retModel;
      }

      // ValidateProps
      RegistrationDTO tmpRetModel = ConsoleIntegrationUtil.setComponentProps(cep, false);
      if (tmpRetModel.getStatus() > 0
          && tmpRetModel.getStatus() <= 100) {
        return tmpRetModel;
      }
      // The extension is validated with false and the console with true, since the console must
      // already exist.
      tmpRetModel = ConsoleIntegrationUtil.setComponentProps(mc, true);
      if (tmpRetModel.getStatus() > 0
          && tmpRetModel.getStatus() <= 100) {
        return tmpRetModel;
      }

      // refresh local caches to ensure application are update
      getConsoleIntegration().refreshExistingConfigurationData(false);

      // append to management console
      tmpRetModel = getConsoleIntegration().addProductToIMS(cep, mc);

      if (tmpRetModel.getStatus() == 0
          || tmpRetModel.getStatus() > 100) {
        getConsoleIntegration().flushAll();
      }
      else {
        // refresh local caches to ensure application are update
        getConsoleIntegration().refreshExistingConfigurationData(true);
      }

      return tmpRetModel;
  }



  /**
   * Change the state of a component.  A component is enabled
   * by setting boolEnabled flag to true and false otherwise.
   *
   * @param component BaseComponentDTO
   * @param boolEnabled boolean
   *
   * @return RegistrationDTO
   */
  public RegistrationDTO setConsoleComponentState(BaseComponentDTO component,
      boolean boolEnabled, String sessionId) {
      if (component == null) {
        return null;
      }

      if (!getConsoleIntegration().isValidSession(sessionId,true)) {
          RegistrationDTO retModel = new RegistrationDTO();
          retModel.setStatus(19);
          return retModel;
      }

      // ValidateProps
      RegistrationDTO tmpRetModel = ConsoleIntegrationUtil.setComponentProps(component, false);
      if (tmpRetModel.getStatus() > 0
          && tmpRetModel.getStatus() <= 100) {
        return tmpRetModel;
      }

      // refresh local caches to ensure application are update
      getConsoleIntegration().refreshExistingConfigurationData(false);

      // register
      tmpRetModel = getConsoleIntegration().setComponentState(component, boolEnabled);

      if (tmpRetModel.getStatus() == 0
          || tmpRetModel.getStatus() > 100) {
        getConsoleIntegration().flushAll();
      }
      else {
        // refresh local caches to ensure application are update
        getConsoleIntegration().refreshExistingConfigurationData(true);
      }
      return tmpRetModel;
  }

  /**
   * Removes an extension from its management console.
   * @param extension ConsoleExtensionDTO
   * @param sessionId String.
   * @return RegistrationDTO
   */
  public RegistrationDTO removeExtensionFromManagementConsole(
      ConsoleExtensionDTO extension, String sessionId) {
      if (extension == null) {
        return null;
      }

      if (!getConsoleIntegration().isValidSession(sessionId,true)) {
          RegistrationDTO retModel = new RegistrationDTO();
          retModel.setStatus(19);
          return retModel;
      }

      // ValidateProps
      RegistrationDTO tmpRetModel = ConsoleIntegrationUtil.setComponentProps(extension, false);
      if (tmpRetModel.getStatus() > 0
          && tmpRetModel.getStatus() <= 100) {
        return tmpRetModel;
      }

      // As in unRegisterConsoleExtension, the return value is unused and the call runs before the
      // refresh.
      getConsoleIntegration().getIMSConsole(KeyUtil.getComponentKey(extension));

      // refresh local caches to ensure application are update
      getConsoleIntegration().refreshExistingConfigurationData(false);

      // remove from console
      tmpRetModel = getConsoleIntegration().removeProductFromIMS(extension);

      if (tmpRetModel.getStatus() == 0
          || tmpRetModel.getStatus() > 100) {
        getConsoleIntegration().flushAll();
      }
      else {
        // refresh local caches to ensure application are update
        getConsoleIntegration().refreshExistingConfigurationData(true);
      }
      return tmpRetModel;
  }

  /**
   * Return a ComponentDTO object for the queried component.
   * @param component BaseComponentDTO prepopulated with Name & Type.
   * @param sessionId
   * @return BaseComponentDTO, or null on an invalid session or invalid properties
   * @throws java.rmi.RemoteException
   */
  public BaseComponentDTO getConsoleComponent(BaseComponentDTO component,
      String sessionId)
      throws RemoteException {
    if (component == null) {
      return null;
    }

    // An invalid session, an invalid component and a component that is not found all return null,
    // with no status to tell them apart.
    if (!getConsoleIntegration().isValidSession(sessionId, false)) {
      return null;
    }

    // ValidateProps
    RegistrationDTO tmpRetModel = ConsoleIntegrationUtil.setComponentProps(component, true);
    if (tmpRetModel.getStatus() > 0
        && tmpRetModel.getStatus() <= 100) {
      return null;
    }

    // refresh local caches to ensure application are update
    getConsoleIntegration().refreshExistingConfigurationData(false);
    return getConsoleIntegration().getComponent(component);
  }

}
