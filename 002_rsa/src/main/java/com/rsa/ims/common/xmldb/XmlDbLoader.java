/*
 * Contract for loading an XML dataset into a database: callers set replacements, constraint and
 * trigger switches and the database type, then call load with the file, connection details and key
 * and owner strings.
 */
package com.rsa.ims.common.xmldb;

import java.util.List;

/**
 * Base interface for xml dataset creation tasks.
 */
public interface XmlDbLoader
{
  public void setReplacements(List replacements);
  public void setDisableConstraints(boolean disableConstraints);
  public void setDisableTriggers(boolean disableTriggers);
  public void setEnabledTriggerTables(String enabledTriggerTables);
  public void setDbType(String dbType);
  public void load(String xmlDatasetFile, String host, String port, String
      database, String user, String password, String caKey, String caKeyPassword,
      String ottOwner) throws Exception;
}
