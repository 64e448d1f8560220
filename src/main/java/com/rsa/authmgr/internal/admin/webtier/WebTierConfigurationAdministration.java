package com.rsa.authmgr.internal.admin.webtier;

import com.rsa.authmgr.admin.webtier.data.WebTierConfigurationDTO;
import com.rsa.authmgr.admin.webtier.data.WebTierServerListDTO;

/**
 * Web Tier Configuration Administration: the operations that the authentication manager's callers use.
 */
public interface WebTierConfigurationAdministration {
    /**
     * getProtocolVersion is the only operation here that declares no checked exception.
     */
    String getProtocolVersion(String arg0);
    /**
     * Each download and server list call may fail for lack of privilege or with
     * WebtierConfigurationsPackageException, and callers must handle both.
     */
    WebTierConfigurationDTO downloadWebTierCustomization(long arg0, int arg1) throws com.rsa.common.InsufficientPrivilegeException, WebtierConfigurationsPackageException;
    WebTierServerListDTO getLatestServerList(String arg0) throws com.rsa.common.InsufficientPrivilegeException, WebtierConfigurationsPackageException;
    WebTierConfigurationDTO downloadWebTierConfiguration(String arg0, int arg1) throws com.rsa.common.InsufficientPrivilegeException, WebtierConfigurationsPackageException;
    /**
     * Updates and getLatestWebTierConfiguration also declare DataNotFoundException and
     * InvalidArgumentException, so a missing or malformed target can be told apart from a
     * packaging failure.
     */
    void updateLatestVirtualHostStatus(String arg0, boolean arg1) throws com.rsa.common.DataNotFoundException, com.rsa.common.InsufficientPrivilegeException, com.rsa.common.InvalidArgumentException, WebtierConfigurationsPackageException;
    void updateLatestWebTierCustomizationVersion(long arg0, String arg1, boolean arg2) throws com.rsa.common.DataNotFoundException, com.rsa.common.InvalidArgumentException, com.rsa.common.InsufficientPrivilegeException, WebtierConfigurationsPackageException;
    WebTierConfigurationDTO getLatestWebTierConfiguration(String arg0, boolean arg1, String arg2, String arg3, String arg4) throws com.rsa.common.DataNotFoundException, com.rsa.common.InvalidArgumentException, com.rsa.common.InsufficientPrivilegeException, WebtierConfigurationsPackageException;
    void updateLatestWebTierConfigurationVersion(String arg0, String arg1, boolean arg2, String arg3, String arg4, String arg5) throws com.rsa.common.DataNotFoundException, com.rsa.common.InsufficientPrivilegeException, com.rsa.common.InvalidArgumentException, WebtierConfigurationsPackageException;
    WebTierConfigurationDTO downloadVirtualHost(String arg0) throws com.rsa.common.InsufficientPrivilegeException, WebtierConfigurationsPackageException;}
