/*
 * Administers RADIUS replication between a primary SBR server and its replicas for one security
 * domain. Most operations first check a license and an authorization rule. They then either post
 * an XML publish or notify request to the XUI publish URL, or read the registered SBR server list
 * from RadiusServerAdministration and interpret each server's primary flag and status string.
 * Health checking classifies each server and then looks up the matching stored server by host
 * name, so the injected decorator can compute a display status. Every collaborator arrives through
 * a setter and must be set before the methods that use it are called.
 */
package com.rsa.authmgr.internal.admin.radius.impl;

import com.rsa.authmgr.admin.radius.data.RadiusReplicationStatus;
import com.rsa.authmgr.admin.radius.data.RadiusServerDTO;
import com.rsa.authmgr.internal.admin.radius.RadiusReplicationAdministration;
import com.rsa.authmgr.internal.admin.radius.RadiusReplicationHealthStatus;
import com.rsa.authmgr.internal.admin.radius.RadiusReplicationStatusDecorator;
import com.rsa.authmgr.internal.admin.radius.RadiusServerAdministration;
import com.rsa.authmgr.internal.admin.radius.dal.RadiusServerAccess;
import com.rsa.authmgr.internal.admin.radius.dal.RadiusServerHBM;
import com.rsa.authmgr.internal.admin.radius.impl.util.RadiusAuthzCheck;
import com.rsa.authmgr.internal.admin.radius.impl.util.RadiusLicenseCheck;
import com.rsa.authmgr.internal.common.AMAdminActionKey;
import com.rsa.authmgr.internal.common.AMReasonKey;
import com.rsa.authmgr.internal.common.AMSystemActionKey;
import com.rsa.authmgr.internal.radius.jaxb.server.SBRRadiusServer;
import com.rsa.authmgr.internal.radius.sbr.xui.XUIAccess;
import com.rsa.authmgr.internal.radius.sbr.xui.XUIConnectionManager;
import com.rsa.authmgr.radius.common.RadiusDomainObjectType;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.InvalidConfigurationException;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.simple.SimpleDomainObjectDetails;
import com.rsa.ims.logging.trace.TraceLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** 
 * Handles Radius replication administration
 */
public class RadiusReplicationAdministrationImpl implements
    RadiusReplicationAdministration
{
  /**
   * Each constant carries the string written as the ccm element's action attribute in the payload
   * built by createXMLPayLoad.
   */
  public static enum ReplicationAction
  {

    PUBLISH("publish"),
    NOTIFY("notify");

    private String action;

    ReplicationAction(String action)
    {
      this.action = action;
    }

    public String getAction()
    {
      return action;
    }
  }

  protected static AuditLog audit =
      AuditLogFactory.getLog(RadiusReplicationAdministrationImpl.class);

  private final static TraceLog trace =
      TraceLog.getTraceLogger(RadiusReplicationAdministrationImpl.class);

  /**
   * Path given to XUIAccess.create for both PUBLISH and NOTIFY requests.
   */
  public static final String XUI_PUBLISH_URL = "/CCM/publish/";
  /**
   * A single space, written as the id attribute of the PUBLISH payload sent by
   * trustedPublishToAll.
   */
  public static final String ALL_RADIUS_SERVER = " ";
  private XUIConnectionManager xuiConnMgr;
  private RadiusServerAccess serverAccess;
  private RadiusAuthzCheck authz;
  private RadiusServerAdministration radiusAdmin;
  /**
   * Used only by initializeDecoratedStatus, so it must be injected before checkReplicationHealth
   * is called.
   */
  private RadiusReplicationStatusDecorator replicationStatusDecorator;

  public void setReplicationStatusDecorator(
      RadiusReplicationStatusDecorator replicationStatusDecorator)
  {
    this.replicationStatusDecorator = replicationStatusDecorator;
  }

  public RadiusAuthzCheck getAuthz()
  {
    return authz;
  }

  public void setAuthz(RadiusAuthzCheck authz)
  {
    this.authz = authz;
  }

  public XUIConnectionManager getXuiConnMgr()
  {
    return xuiConnMgr;
  }

  public void setXuiConnMgr(XUIConnectionManager xuiConnMgr)
  {
    this.xuiConnMgr = xuiConnMgr;
  }

  public RadiusServerAdministration getRadiusServerAdministration()
  {
    return radiusAdmin;
  }

  public void setRadiusServerAdministration(RadiusServerAdministration radiusAdmin)
  {
    this.radiusAdmin = radiusAdmin;
  }

  public RadiusServerAccess getServerAccess()
  {
    return serverAccess;
  }

  public void setServerAccess(RadiusServerAccess serverAccess)
  {
    this.serverAccess = serverAccess;
  }

  @Override
  public boolean notifyReplication(GUID p_repServer, GUID p_securityDomain)
      throws InsufficientPrivilegeException,
      DataNotFoundException
  {
    // check for licenses
    RadiusLicenseCheck.checkRadiusLicense("Radius Notify Replication Package");

    // The server's domain object details feed the authorization check before any request is sent.
    RadiusServerHBM repServer = serverAccess.lookup(p_repServer);
    authZCheck(repServer.getSimpleDomainObjectDetails(), p_securityDomain);

    // When the server is found, the NOTIFY is sent, audited and traced; the method returns true
    // whether or not that happened.
    if (repServer != null)
    {
      // The payload names the server by host name; for host "rad1" the body holds <ccm
      // action="notify" id="rad1"/>.
      this.xuiConnMgr.getAccess().create(XUI_PUBLISH_URL, createXMLPayLoad(
          ReplicationAction.NOTIFY, repServer.getHost().getName()));

      audit.logAdminEvent(AMAdminActionKey.AM_RADIUS_REPLICATION_NOTIFY,
          repServer.getSimpleDomainObjectDetails());

      if (trace.isEnabled(Level.VERBOSE))
      {
        trace.log(Level.VERBOSE, "Successfully submitted replication NOTIFY to "
            + "replication server :" + repServer.toString());
      }
    }

    return true;
  }

  /**
   * Every update-type operation here needs UPDATE permission for the AM_RADIUS_UPDATE_SERVER
   * action on RADIUS_SERVER, scoped to the given security domain and domain object; a denial
   * surfaces as InsufficientPrivilegeException.
   */
  private void authZCheck(DomainObjectDetails p_domainObj, GUID p_sdGuid)
      throws InsufficientPrivilegeException
  {
    this.authz.authzCheck("UPDATE",
        AMAdminActionKey.AM_RADIUS_UPDATE_SERVER, "RADIUS_SERVER",
        p_sdGuid, p_domainObj);
  }

  /**
   * If the fixed GUID string fails to parse, the error is traced at VERBOSE and null is returned,
   * so the caller's authorization check receives a null domain object.
   */
  private SimpleDomainObjectDetails buildDomainObjectForPublish(GUID securityDomain)
  {
    SimpleDomainObjectDetails domainObj = null;
    try
    {
      domainObj =
          new SimpleDomainObjectDetails(
              RadiusDomainObjectType.RADIUS_SERVERS, "RADIUS_SERVER",
              GUID.parse("ims.publish_to_all_radius_server"),
              securityDomain);
    }
    catch (GUID.UnknownGUIDTypeException e)
    {
      trace.log(Level.VERBOSE,
          "Invalid GUID exception in creating SimpleDomainObjectDetails for publish - "
              + e.getMessage(), e);
    }

    return domainObj;
  }

  @Override
  public boolean isDataInSync(GUID securityDomain)
      throws InsufficientPrivilegeException, InvalidConfigurationException
  {
    List<SBRRadiusServer> listOfSBRRadiusServer =
        getListOfSBRRadiusServer(securityDomain);

    // A single registered server counts as in sync without its status being read, so a lone
    // primary whose status is MODIFIED still yields true.
    if (listOfSBRRadiusServer.size() == 1)
    {
      return true;
    }

    // With several servers, every one of them, the primary included, must match UP_TO_DATE, and
    // the first mismatch returns false. An empty list skips the loop and returns true.
    for (SBRRadiusServer radiusServer : listOfSBRRadiusServer)
    {

      if (!RadiusReplicationStatus.UP_TO_DATE.matchStatus(radiusServer.getStatus()))
      {
        return false;
      }
    }

    return true;
  }

  @Override
  public boolean isPrimaryModified(GUID securityDomain)
      throws InsufficientPrivilegeException,
      InvalidConfigurationException
  {
    List<SBRRadiusServer> listOfSBRRadiusServer =
        getListOfSBRRadiusServer(securityDomain);

    // Find the primary and check whether it has unpublished changes
    for (SBRRadiusServer radiusServer : listOfSBRRadiusServer)
    {
      // The primary flag is a string; parseBoolean gives true only for "true" in any letter case,
      // and false for null or any other text.
      boolean isPrimary = Boolean.parseBoolean(radiusServer.getPrimary());

      // Only the first entry flagged primary decides the result: MODIFIED or UNPUBLISHED returns
      // true, and any other status returns false.
      if (isPrimary)
      {
        if (RadiusReplicationStatus.MODIFIED.matchStatus(radiusServer.getStatus()))
        {
          return true;
        }

        if (RadiusReplicationStatus.UNPUBLISHED.matchStatus(radiusServer.getStatus()))
        {
          return true;
        }

        return false;
      }
    }

    // Reached when no entry is flagged primary, which includes an empty server list.
    String message =
        "No primary SBR found for security domain - "
            + securityDomain;

    throw new InvalidConfigurationException(message,
        "RADIUS_LOCAL_MISCONFIGURED", new Object[]{ securityDomain });
  }

  @Override
  public boolean isReplicaUpdateInProgress(GUID securityDomain)
      throws InsufficientPrivilegeException,
      InvalidConfigurationException
  {
    List<SBRRadiusServer> listOfSBRRadiusServer =
        getListOfSBRRadiusServer(securityDomain);

    for (SBRRadiusServer radiusServer : listOfSBRRadiusServer)
    {
      boolean isPrimary = Boolean.parseBoolean(radiusServer.getPrimary());

      // Only replicas are examined, so a primary reporting IN_PROGRESS is ignored; the first
      // replica that is IN_PROGRESS returns true.
      if (!isPrimary)
      {
        if (RadiusReplicationStatus.IN_PROGRESS.matchStatus(radiusServer.getStatus()))
        {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Shared by the three status queries. It applies the publish license name and the UPDATE
   * authorization check, so even these read-style queries need update privilege.
   */
  private List<SBRRadiusServer> getListOfSBRRadiusServer(GUID securityDomain)
      throws InsufficientPrivilegeException, InvalidConfigurationException
  {
    // check for licenses
    RadiusLicenseCheck.checkRadiusLicense("Radius Publish Replication Package");

    authZCheck(buildDomainObjectForPublish(securityDomain),
        securityDomain);

    if (trace.isEnabled(Level.VERBOSE))
    {
      trace.log(Level.VERBOSE,
          "Successfully retrieved replication STATUS from SBR server");
    }

    List<SBRRadiusServer> listOfSBRRadiusServer =
        this.radiusAdmin.getAllRegisteredRADIUSServers(securityDomain).getServer();

    return listOfSBRRadiusServer;
  }

  @Override
  public boolean publishReplication(GUID securityDomain)
      throws InsufficientPrivilegeException
  {
    // Runs with the enabled check turned on; the audit event below is written only if this call
    // returns without throwing.
    publishReplication(securityDomain, true);

    // Only log auditing info if everything went OK.
    audit.logAdminEvent(AMAdminActionKey.AM_RADIUS_REPLICATION_PUBLISH,
        new SimpleDomainObjectDetails(RadiusDomainObjectType.RADIUS_SERVERS, null,
            null, securityDomain));

    return true;
  }

  /**
   * Steps run in this order: license, authorization, optional enabled check, orphan removal, then
   * the publish itself. The enabled check and the orphan removal swallow their exceptions, so the
   * PUBLISH is still sent when either of them fails.
   */
  @Override
  public boolean publishReplication(GUID securityDomain, boolean checkRepIsEnabled)
      throws InsufficientPrivilegeException
  {
    // check for licenses
    RadiusLicenseCheck.checkRadiusLicense("Radius Publish Replication Package");

    authZCheck(buildDomainObjectForPublish(securityDomain),
        securityDomain);

    // Is the security domain enabled?
    if (checkRepIsEnabled)
    {
      ensureRadiusReplicationIsEnabled(securityDomain);
    }

    removeOrphanedSBRRadiusServers(securityDomain);

    trustedPublishToAll(xuiConnMgr.getAccess());

    if (trace.isEnabled(Level.VERBOSE))
    {
      trace.log(Level.VERBOSE,
          "Successfully submitted replication PUBLISH to SBR server");
    }

    return true;
  }

  /**
   * Performs no license or authorization check itself; publishReplication runs both before calling
   * it.
   */
  @Override
  public void trustedPublishToAll(XUIAccess xuiAccess)
  {
    xuiAccess.create(XUI_PUBLISH_URL,
        createXMLPayLoad(ReplicationAction.PUBLISH, ALL_RADIUS_SERVER));
  }

  @Override
  public void ensureRadiusReplicationIsEnabled(GUID securityDomain)
  {
    // Any exception is written as a failed system audit event and not rethrown, so callers carry
    // on even when replication is not enabled.
    try
    {
      this.radiusAdmin.ensureRadiusReplicationIsEnabled(securityDomain);
    }
    catch (Exception anyExp)
    {
      audit.logSystemEvent(AMSystemActionKey.INVALID_REPLICATION_STATE_REPLICA,
          Result.FAIL, AMReasonKey.INVALID_RADIUS_REPLICATION_STATE, anyExp);
    }
  }

  /**
   * Exceptions are traced at ERROR and swallowed so the publish that follows still runs.
   */
  private void removeOrphanedSBRRadiusServers(GUID securityDomain)
  {
    try
    {
      this.radiusAdmin.removeOrphanedSBRRadiusServers(securityDomain);
    }
    catch (Exception e)
    {
      trace.log(Level.ERROR,
          "Unexpected exception when trying to remove orphaned SBR servers", e);
    }
  }

  /**
   * For example, PUBLISH with the all-servers id produces <?xml version = "1.0"?><publish><ccm
   * action="publish" id=" "/></publish>. The server string is appended exactly as given; 100 is
   * only the builder's starting capacity.
   */
  public static String createXMLPayLoad(ReplicationAction repAction, String server)
  {
    StringBuilder buff = new StringBuilder(100);
    buff.append("<?xml version = \"1.0\"?>");
    buff.append("<publish>");
    buff.append("<ccm action=\"").append(repAction.getAction()).append("\" ");
    buff.append("id=\"").append(server).append("\"/>");
    buff.append("</publish>");
    return buff.toString();
  }

  @Override
  public List<RadiusReplicationHealthStatus> checkReplicationHealth(GUID securityDoamin)
      throws InsufficientPrivilegeException,
      InvalidConfigurationException
  {
    RadiusLicenseCheck.checkRadiusLicense("View Radius Server");

    // Health viewing needs READ permission for AM_RADIUS_VIEW_SERVER, checked against a fixed
    // domain object that stands for all replica servers in the domain.
    authz.authzCheck("READ", AMAdminActionKey.AM_RADIUS_VIEW_SERVER, "RADIUS_SERVER",
        securityDoamin,
        new SimpleDomainObjectDetails(RadiusDomainObjectType.RADIUS_SERVERS,
            "RADIUS_SERVER", new IMSGUID("all-replica-radius-servers"),
            securityDoamin));

    List<SBRRadiusServer> sbrRadiusServers =
        radiusAdmin.getAllRegisteredRADIUSServers(securityDoamin).getServer();

    // One result per registered server, kept in the order the SBR list returns them.
    List<RadiusReplicationHealthStatus> replicationHealthStatus = new ArrayList<RadiusReplicationHealthStatus>(sbrRadiusServers.size());

    for (SBRRadiusServer sbrRadiusServer : sbrRadiusServers)
    {
      // Each server is first classified and then decorated; a failure while decorating any one
      // server aborts the whole call with InvalidConfigurationException.
      replicationHealthStatus.add(initializeDecoratedStatus(securityDoamin,
          examineReplicationHealth(sbrRadiusServer), sbrRadiusServer));
    }

    return replicationHealthStatus;
  }

  @Override
  public boolean isAMRadiusServerListConsistentWithSBRRadiusServerList(
      GUID securityDomainGuid) throws InvalidArgumentException
  {
    // Delegates directly, with no license or authorization check.
    return radiusAdmin.isAMRadiusServerListConsistentWithSBRRadiusServerList(securityDomainGuid);
  }

  private RadiusReplicationHealthStatus initializeDecoratedStatus(GUID securityDoamin,
      RadiusReplicationHealthStatus statusToInitialize,
      SBRRadiusServer sbrRadiusServer)
      throws InvalidConfigurationException
  {

    RadiusServerHBM radiusServer = null;

    try
    {
      // The SBR server id is used as the host name for the stored-server lookup. Any exception
      // becomes InvalidConfigurationException with the DATA_NOT_FOUND key, and its original
      // message is traced only at VERBOSE.
      radiusServer = serverAccess.lookupByHostname(sbrRadiusServer.getId());
    }
    catch (Exception anyExp)
    {
      if (trace.isEnabled(Level.VERBOSE))
      {
        trace.log(Level.VERBOSE, anyExp.getMessage());
      }

      throw new InvalidConfigurationException("Unable to lookup replica RADIUS Server : "
          + sbrRadiusServer.getId(), "DATA_NOT_FOUND", new Object[0]);
    }

    try
    {
      // The decorator fills a fresh RadiusServerDTO, and only that DTO's status is kept on the
      // health result.
      statusToInitialize.setDecoratedStatus(replicationStatusDecorator.decorateReplicationStatus(
          securityDoamin, radiusServer, sbrRadiusServer,
          new RadiusServerDTO()).getStatus());

      return statusToInitialize;
    }
    catch (Exception anyExp)
    {
      if (trace.isEnabled(Level.VERBOSE))
      {
        trace.log(Level.VERBOSE, anyExp.getMessage());
      }

      // The message carries the raw SBR status string; the original exception's message is traced
      // only at VERBOSE.
      throw new InvalidConfigurationException("Unable to decorate replica RADIUS Server's replication status : "
          + sbrRadiusServer.getStatus(),
          "UNABLE_TO_DECORATE_RADIUS_REPLICATION_STATUS", new Object[0]);
    }
  }

  /**
   * checks error condition for primary and replica
   */
  private RadiusReplicationHealthStatus examineReplicationHealth(SBRRadiusServer radiusServer)
  {
    RadiusReplicationHealthStatus status =
        new RadiusReplicationHealthStatus(radiusServer.getId());

    // Starts flagged as an error and is cleared only for known-good pairs: a primary that is
    // MODIFIED, UNPUBLISHED or UP_TO_DATE, or a replica that is IN_PROGRESS or UP_TO_DATE. A
    // replica reporting MODIFIED, or a primary reporting IN_PROGRESS, therefore stays an error.
    status.setErrorDetected(true);

    // Boolean.valueOf applies the same rule as parseBoolean: only "true", in any letter case,
    // counts as primary.
    boolean isPrimary =
        Boolean.valueOf(radiusServer.getPrimary());

    if (isPrimary)
    {
      if (RadiusReplicationStatus.MODIFIED.matchStatus(radiusServer.getStatus()))
      {
        // primary modified is not an error condition
        status.setErrorDetected(false);
      }
      else if (RadiusReplicationStatus.UNPUBLISHED.matchStatus(radiusServer.getStatus()))
      {
        // primary unpublished is not an error condition
        status.setErrorDetected(false);
      }
      else if (RadiusReplicationStatus.UP_TO_DATE.matchStatus(radiusServer.getStatus()))
      {
        // primary up to date is not an error condition
        status.setErrorDetected(false);
      }
    }
    else
    {
      if (RadiusReplicationStatus.IN_PROGRESS.matchStatus(radiusServer.getStatus()))
      {
        // replica publishing is not an error condition
        status.setErrorDetected(false);
      }
      else if (RadiusReplicationStatus.UP_TO_DATE.matchStatus(radiusServer.getStatus()))
      {
        // replica up to date is not an error condition
        status.setErrorDetected(false);
      }
    }

    if (status.isErrorDetected())
    {
      // The error status records the raw SBR status string, for example a replica's MODIFIED.
      status.setErrorStatus(radiusServer.getStatus());
    }

    return status;
  }
}
