/*
 * Helper methods turn columns of a log-report result row into display strings. Result codes are
 * matched against Result ordinals and log levels against Level numbers. Security-domain and
 * identity-source GUID columns are resolved to names through a ReportHelper that is created on
 * first use. Instance IDs are resolved to host names through the registry bean, and each answer is
 * cached in a map held by the helper object.
 */
package com.rsa.ims.report;

import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.registry.RegistrationService;
import com.rsa.reportframework.common.ReportHelper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * This is a abstract class and is to be used as a delegate by other Report class.
 */
public abstract class AbstractLogReportHelper
{
  /**
   * Created on the first getField call and reused for all later rows.
   */
  private ReportHelper reportHelper = null;
  /**
   * Maps each instance ID to its resolved name, or to the ID itself when the lookup failed, so a
   * failing lookup is not repeated.
   */
  private HashMap<String, String> instnameMap = null;
  

  protected String getField(ResultSet resultSet,
                            String fieldName)
      throws SQLException
  {
    String value = null;
    if (reportHelper == null)
    {
      reportHelper = new ReportHelper();
    }

    value = resultSet.getString(fieldName);

    // wasNull refers to the getString just read, so a SQL NULL yields an empty string before any
    // GUID conversion is attempted.
    if (resultSet.wasNull())
    {
      return "";
    }

    // Column names containing "_SECDOM_" or "_IDSRC_" hold GUID strings that are replaced by
    // display names; any other column is returned as read.
    if (fieldName.contains("_SECDOM_"))
    {
      return reportHelper.getFullSecurityDomainNameByGUID(new IMSGUID(value));
    }
    else if (fieldName.contains("_IDSRC_"))
    {
      return reportHelper.getIdentitySourceNameByGUID(new IMSGUID(value));
    }
    else
    {
      return resultSet.getString(fieldName);
    }
  }


  protected String readActionResult(ResultSet resultSet)
      throws SQLException
  {
    // Any value other than the SUCCESS and FAIL ordinals reads as WARN.
    int ordinalValue = resultSet.getInt("ACTION_RESULT");

    if (ordinalValue == Result.SUCCESS.ordinal())
    {
      return "SUCCESS";
    }
    else if (ordinalValue == Result.FAIL.ordinal())
    {
      return "FAIL";
    }
    else
    {
      return "WARN";
    }
  }


  protected String readResultKey(ResultSet resultSet)
      throws SQLException
  {
    /*
     * If the result key is null, use one of the generic messages based on the result.
     */
    int ordinalValue = resultSet.getInt("ACTION_RESULT");
    String stringValue = resultSet.getString("RESULT_KEY");

    // wasNull checks RESULT_KEY, the column read last, which is why getString must follow getInt
    // here.
    if (resultSet.wasNull())
    {
      if (ordinalValue == Result.SUCCESS.ordinal())
      {
        return "ATTEMPT_SUCCESSFUL";
      }
      else if (ordinalValue == Result.FAIL.ordinal())
      {
        return "ATTEMPT_FAILED";
      }
      else
      {
        return "ATTEMPT_WARN";
      }
    }
    else
    {
      return stringValue;
    }
  }


  protected String readLogLevel(ResultSet resultSet)
      throws SQLException
  {
    // Any number matching none of the four levels falls back to "INFO".
    int ordinalValue = resultSet.getInt("LOG_LEVEL");

    if (ordinalValue == Level.ERROR.getLevel())
    {
      return Level.ERROR.getName();
    }
    else if (ordinalValue == Level.WARN.getLevel())
    {
      return Level.WARN.getName();
    }
    else if (ordinalValue == Level.INFO.getLevel())
    {
      return Level.INFO.getName();
    }
    else if (ordinalValue == Level.FATAL.getLevel())
    {
      return Level.FATAL.getName();
    }
    else
    {
      return "INFO";
    }

  }


  /**
   * This caches the instance Id to instance name mapping
   * 
   * @param instanceId
   *          the instance id to resolve
   */
  protected String getInstanceName(String instanceId)
  {
    if(instnameMap == null)
    {
      instnameMap = new HashMap<>();
    }
    String instanceName = instnameMap.get(instanceId);
    if(instanceName == null)
    {
      RegistrationService registryService = (RegistrationService) ComponentUtils.getBean(RegistrationService.BEAN_NAME);
      try
      {
        // Any exception, such as an unknown instance or an unparsable ID, makes the raw ID serve
        // as the name.
        instanceName = registryService.lookupInstance(new IMSGUID(instanceId)).getHostname();
      }
      catch (Exception e)
      {
        instanceName = instanceId;
      }
      instnameMap.put(instanceId, instanceName);      
    }
    return instanceName;
  }
}
