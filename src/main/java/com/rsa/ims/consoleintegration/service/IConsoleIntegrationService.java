/*
 * Declares the remote operations of the console integration service. They register and unregister
 * management consoles and console extensions, register and fetch per-console configurations, list
 * consoles and extensions, and read or toggle one console component. Each method takes the
 * caller's session ID as its last argument and may throw RemoteException, because the interface
 * extends java.rmi.Remote. Command classes in this package reach it by fetching the bean named
 * ConsoleIntegrationService, casting it to this type and storing the returned value for the
 * caller.
 */
package com.rsa.ims.consoleintegration.service;

import com.rsa.ims.consoleintegration.service.data.BaseComponentDTO;
import com.rsa.ims.consoleintegration.service.data.ComponentConfigurationsDTO;
import com.rsa.ims.consoleintegration.service.data.ConsoleConfigurationDTO;
import com.rsa.ims.consoleintegration.service.data.ConsoleExtensionDTO;
import com.rsa.ims.consoleintegration.service.data.ManagementConsoleDTO;
import com.rsa.ims.consoleintegration.service.data.RegistrationDTO;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface IConsoleIntegrationService extends Remote {
    /**
     * Registration and unregistration both return a RegistrationDTO, so the outcome comes back as
     * data rather than as a void call.
     */
    public RegistrationDTO registerManagementConsole(ManagementConsoleDTO imsdto,String sessionID) throws RemoteException;
    
    public RegistrationDTO unRegisterManagementConsole(ManagementConsoleDTO imsdto,String sessionID) throws RemoteException;

    /**
     * This overload and the next differ only in whether a ManagementConsoleDTO accompanies the
     * extension.
     */
    public RegistrationDTO registerConsoleExtension(ConsoleExtensionDTO prodvo,String sessionID) throws RemoteException;
        
    public RegistrationDTO registerConsoleExtension(ConsoleExtensionDTO prodvo,ManagementConsoleDTO imsdto,String sessionID) throws RemoteException;

    public RegistrationDTO unRegisterConsoleExtension(ConsoleExtensionDTO prodvo,String sessionID) throws RemoteException;

    /**
     * The four register configuration methods share one signature: the owning component, a
     * ConsoleConfigurationDTO named menudto in each, and the session ID.
     */
    public RegistrationDTO registerMenuConfiguration(BaseComponentDTO compdto,ConsoleConfigurationDTO menudto,String sessionID) throws RemoteException;
    
    public RegistrationDTO registerConsoleConfigurations(BaseComponentDTO compdto,ConsoleConfigurationDTO menudto,String sessionID) throws RemoteException;
    
    public RegistrationDTO registerPageHelpConfiguration(BaseComponentDTO compdto,ConsoleConfigurationDTO menudto,String sessionID) throws RemoteException;

    public RegistrationDTO registerDomainObjectConfiguration(BaseComponentDTO compdto,ConsoleConfigurationDTO menudto,String sessionID) throws RemoteException;
    
    /**
     * Unlike the per-type getters below, this takes no locale and returns a
     * ComponentConfigurationsDTO instead of a ConsoleConfigurationDTO.
     */
    public ComponentConfigurationsDTO 
                            getAllConfigurations(ManagementConsoleDTO imsdto,String sessionID) throws RemoteException;
    
    /**
     * The four per-type getters all take the console, a locale string and the session ID, and each
     * returns a ConsoleConfigurationDTO.
     */
    public ConsoleConfigurationDTO getMenuConfiguration(ManagementConsoleDTO imsdto,String locale,String sessionID) throws RemoteException;
    
    public ConsoleConfigurationDTO getDomainObjectConfiguration(ManagementConsoleDTO imsdto,String locale,String sessionID) throws RemoteException;
    
    public ConsoleConfigurationDTO getConsoleConfigurations(ManagementConsoleDTO imsdto,String locale,String sessionID) throws RemoteException;
    
    public ConsoleConfigurationDTO getPageHelpConfiguration(ManagementConsoleDTO imsdto,String locale,String sessionID) throws RemoteException;
    
    /**
     * The only getter scoped by nothing but the session ID.
     */
    public ConsoleConfigurationDTO getInstalledComponentList(String sessionID) throws RemoteException;

    /**
     * The listing methods return untyped Object[] arrays, so callers cast elements themselves.
     * ListManagementConsolesCmd chooses between this overload and the next by whether an extension
     * is set.
     */
    public Object[] listManagementConsoles(String sessionID) throws RemoteException;

    public Object[] listManagementConsoles(ConsoleExtensionDTO prodvo,String sessionID) throws RemoteException;

    public Object[] listConsoleExtensions(String sessionID) throws RemoteException;
    
    public RegistrationDTO addExtensionToManagementConsole(ConsoleExtensionDTO prodvo,ManagementConsoleDTO imsdto,String sessionID) throws RemoteException;
    
    /**
     * The boolean gives the enabled state to apply to the component.
     */
    public RegistrationDTO setConsoleComponentState(BaseComponentDTO compdto, boolean enabled, String sessionID) throws RemoteException;

    public RegistrationDTO removeExtensionFromManagementConsole(ConsoleExtensionDTO prodvo, String sessionID) throws RemoteException;
    
    /**
     * The query and the reply share the BaseComponentDTO type; GetConsoleComponentCmd holds them
     * apart as compdto and retdto.
     */
    public BaseComponentDTO getConsoleComponent (BaseComponentDTO compdto, String sessionID) throws RemoteException;
}
