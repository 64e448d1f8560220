package com.rsa.ims.registry.impl;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.registry.HomeInstanceUnknownException;
import com.rsa.ims.registry.dal.InstanceAccess;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.springframework.beans.factory.InitializingBean;

/**
 * Spring bean which is used to set the Home Instance ID value during startup. It operates in 'nodb' mode as well - in
 * which case the deployment must be bootstrapped with a valid Home Instance ID through a system property.<br>
 */
public final class HomeInstanceID
  implements InitializingBean
{
  //--------------------
  //PRIVATE CONSTANTS
  //--------------------
  private static final String INSTANCE_NAME = "com.rsa.instanceName";
  /**
   * System property naming the directory that holds jndi.properties. It is only consulted when the
   * instance name property is unset.
   */
  private static final String PROPERTIES_DIRECTORY = "properties.directory";
  private static final String JNDI_PROPERTIES = "jndi.properties";



  //--------------------
  //PRIVATE MEMBERS
  //--------------------
  private static AuditLog auditLog = AuditLogFactory.getLog(HomeInstanceID.class);

  /**
   * Static, so one resolved ID is shared by every bean and caller in the class loader. Only the
   * database path stores it; the nodb result is rebuilt on each call.
   */
  private static GUID homeID = null;
  private InstanceAccess instanceAccess;
  private boolean nodb = false;



  //--------------------
  //SETTERS USED FOR SPRING CONFIGURATION METHODS
  //--------------------

  public void setInstanceAccess(InstanceAccess instanceAccess)
  {
    this.instanceAccess = instanceAccess;
  }


  public void setNodb(boolean nodb)
  {
    this.nodb = nodb;
  }



  //--------------------
  //SPRING METHODS
  //--------------------
  public void afterPropertiesSet()
    throws HomeInstanceUnknownException
  {
    // Publishes the resolved ID at bean initialisation. An unresolved ID throws here and so fails
    // context startup.
    com.rsa.ims.common.HomeInstanceID.set(getHomeInstanceID(nodb,
                                                            instanceAccess));
  }



  //--------------------
  //PUBLIC STATIC METHODS
  //--------------------

  /**
   * Retrieves the Home Instance ID, either from the properties or a DB lookup.
   * 
   * @param nodb
   *          true if the system is to be run without a datbase, false otherwise
   * 
   * @param instanceAccess
   *          if a database is being used (nodb = false) then this parameter must be non-null
   */
  public static GUID getHomeInstanceID(boolean nodb,
                                       InstanceAccess instanceAccess)
    throws HomeInstanceUnknownException
  {
    // Once a database lookup has succeeded, later calls return the cached ID without checking nodb
    // or instanceAccess again.
    if (null != homeID)
    {
      return homeID;
    }

    String instName = System.getProperty(INSTANCE_NAME);
    if (null == instName)
    {
      /* try to read from jndi.properties */
      String propsDir = System.getProperty(PROPERTIES_DIRECTORY);
      if (null != propsDir)
      {
        // The file is read only if the directory property is set. A missing or unreadable file
        // leaves instName null, which leads to the generic failure below.
        try (InputStream in = new FileInputStream(propsDir + File.separator + JNDI_PROPERTIES))
        {
          Properties p = new Properties();
          p.load(in);
          instName = p.getProperty(INSTANCE_NAME);
        }
        catch (IOException x)
        {
          // ignored; an unresolved name is reported below
        }
      }
    }

    // Without a database the name is needed; with one, instanceAccess is also needed. A null
    // instanceAccess with nodb false falls through to the "undefined" failure even when a name was
    // found.
    if ((null != instName) && (nodb || (null != instanceAccess)))
    {
      try
      {
        if (nodb)
        {
          // In nodb mode the property value itself is parsed as the GUID, so it must be a GUID
          // string rather than a name.
          return new IMSGUID(instName);
        }

        homeID = instanceAccess.lookupInstanceID(instName);
        return homeID;
      }
      catch (DataNotFoundException x)
      {
        HomeInstanceUnknownException e = new HomeInstanceUnknownException(instName);
        e.initCause(x);

        auditLog.logSystemEvent(SystemActionKey.REGISTRY_INITIALIZATION,
                                Result.FAIL,
                                ReasonKey.HOME_INSTANCE_UNKNOWN,
                                e,
                                "com.rsa.instanceName has an unregistered instance name",
                                instName);
        throw e;
      }
    }

    // This message is also used when a name exists but instanceAccess is null, so it can mislead.
    auditLog.logSystemEvent(SystemActionKey.REGISTRY_INITIALIZATION,
                            Result.FAIL,
                            ReasonKey.HOME_INSTANCE_UNKNOWN,
                            "System property \"" + INSTANCE_NAME + "\" undefinied.");
    throw new HomeInstanceUnknownException();
  }
}
