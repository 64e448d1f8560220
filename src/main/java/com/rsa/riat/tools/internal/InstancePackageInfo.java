/*
 * Holds the settings gathered for one instance package: instance name, application server host,
 * identity source mapping, system domain, deployment UUID, root CA certificate GUID and its
 * last-modified date, and the PackageImporter for the package. It is a plain mutable holder: each
 * setter stores its argument without checks, each getter returns the stored value, and unset
 * fields read as null.
 */
package com.rsa.riat.tools.internal;

import com.rsa.ims.util.packaging.PackageImporter;

import java.util.Date;
import java.util.Properties;

public class InstancePackageInfo
{   
    private String instanceName;
    private String appServerHostName;
    private Properties identitySourceMapping;  
    private String systemDomainName;
	private String deploymentUUID;
    private String rootCACertGuid;
    private java.util.Date rootCACertLastModifiedOn;
    private PackageImporter instancePackageImporter;
    
    public void setInstanceName(String instanceName)
    {
        this.instanceName = instanceName;
    }

    public String getInstanceName()
    {
        return instanceName;
    }

    public void setAppServerHostName(String appServerName)
    {
        this.appServerHostName = appServerName;
    }

    public String getAppServerHostName()
    {
        return appServerHostName;
    }
    
    /**
     * The Properties object is kept by reference, so later changes the caller makes to it show
     * through getIdentitySourceMapping.
     */
    public void setIdentitySourceMapping(Properties identitySourceMap)
    {
        this.identitySourceMapping = identitySourceMap;
    }
    
    public Properties getIdentitySourceMapping()
    {
        return identitySourceMapping;
    }
    
    public void setSystemDomainName(String systemDomainName)
    {
        this.systemDomainName = systemDomainName;
    }

    public String getSystemDomainName()
    {
        return systemDomainName;
    }
    
    
    public void setInstancePackageImporter(PackageImporter importer)
    {
        this.instancePackageImporter = importer;
    }
    
    public PackageImporter getInstancePackageImporter()
    {
        return instancePackageImporter;
    }
    
    public void setRootCACertGuid(String rootCAGuid)
    {
        this.rootCACertGuid = rootCAGuid;
    }

    public String getRootCACertGuid()
    {
        return rootCACertGuid;
    }

    /**
     * The Date is stored as given, not copied, so mutating it afterwards changes the value the
     * getter returns.
     */
    public void setRootCACertLastModifiedOn(Date rootCALastModified)
    {
        this.rootCACertLastModifiedOn = rootCALastModified;
    }

    public Date getRootCACertLastModifiedOn()
    {
        return rootCACertLastModifiedOn;
    }

	public void setDeploymentUUID(String deploymentUUID) {
		this.deploymentUUID = deploymentUUID;
	}

	public String getDeploymentUUID() {
		return deploymentUUID;
	}

}
