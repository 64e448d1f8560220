/*
 * Keeps RADIUS server records in two stores: the local database reached through serverAccess, with
 * linked Host and Agent records, and the SBR server list reached over XUI as JAXB-marshalled XML
 * keyed by hostname. Adds and updates run license checks, validation and authorization against the
 * server's security domain, then attach a Host and an Agent and keep at most one primary per
 * domain. Deletes and combined SBR-plus-Agent updates run inside Spring TransactionTemplate
 * callbacks, where checked exceptions travel wrapped in TransactionException and are unwrapped by
 * the caller. init must run before any XML work because it builds the shared jaxbContext, and the
 * collaborators are supplied through the setters. Reconciliation methods compare hostnames across
 * both stores, delete SBR entries with no local match, force replication on, and restart replicas
 * that have not registered.
 */
package com.rsa.authmgr.internal.admin.radius.impl;

import com.rsa.authmgr.admin.agentmgt.data.CredentialType;
import com.rsa.authmgr.admin.agentmgt.data.RBAPrimaryAuthnMethod;
import com.rsa.authmgr.admin.radius.RadiusServerConfigurationException;
import com.rsa.authmgr.admin.radius.data.RadiusReplicationStatus;
import com.rsa.authmgr.admin.radius.data.ReplicaType;
import com.rsa.authmgr.admin.radius.data.validator.RadiusValidators;
import com.rsa.authmgr.internal.admin.agentmgt.AgentAdministration;
import com.rsa.authmgr.internal.admin.agentmgt.AgentLocator;
import com.rsa.authmgr.internal.admin.agentmgt.dal.Agent;
import com.rsa.authmgr.internal.admin.agentmgt.dal.AgentAccess;
import com.rsa.authmgr.internal.admin.common.impl.AdministrationBase;
import com.rsa.authmgr.internal.admin.hostmgt.HostAdministration;
import com.rsa.authmgr.internal.admin.hostmgt.dal.Host;
import com.rsa.authmgr.internal.admin.license.strategies.AMTokenStrategy;
import com.rsa.authmgr.internal.admin.radius.RadiusServerAdministration;
import com.rsa.authmgr.internal.admin.radius.RadiusServiceController;
import com.rsa.authmgr.internal.admin.radius.dal.RadiusServerAccess;
import com.rsa.authmgr.internal.admin.radius.dal.RadiusServerHBM;
import com.rsa.authmgr.internal.admin.radius.data.RadiusServer;
import com.rsa.authmgr.internal.admin.radius.impl.exception.RadiusReplicationDataAccessException;
import com.rsa.authmgr.internal.admin.radius.impl.exception.TransactionException;
import com.rsa.authmgr.internal.admin.radius.impl.util.RadiusLicenseCheck;
import com.rsa.authmgr.internal.admin.servermgt.dal.AgentProtocolServer;
import com.rsa.authmgr.internal.admin.servermgt.dal.AgentProtocolServerAccess;
import com.rsa.authmgr.internal.common.AMAdminActionKey;
import com.rsa.authmgr.internal.common.AMReasonKey;
import com.rsa.authmgr.internal.common.AMSystemActionKey;
import com.rsa.authmgr.internal.radius.jaxb.server.ObjectFactory;
import com.rsa.authmgr.internal.radius.jaxb.server.SBRRadiusServer;
import com.rsa.authmgr.internal.radius.jaxb.server.SBRRadiusServerList;
import com.rsa.authmgr.internal.radius.sbr.xui.XUIAccess;
import com.rsa.authmgr.internal.radius.sbr.xui.XUIConnectionManager;
import com.rsa.authmgr.internal.radius.sbr.xui.impl.XUIAccessImpl;
import com.rsa.authmgr.internal.radius.sbr.xui.impl.XUIConnectionManagerImpl;
import com.rsa.authmgr.internal.radius.util.JAXBUtil;
import com.rsa.authmgr.internal.radius.util.SecurityDomainUtil;
import com.rsa.authmgr.internal.radius.util.XUIUrlBuilder;
import com.rsa.authmgr.radius.common.RadiusDomainObjectType;
import com.rsa.authmgr.radius.common.RadiusReasonKey;
import com.rsa.authmgr.radius.exception.RadiusFailureCauses;
import com.rsa.authmgr.radius.exception.RadiusSystemException;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.Global;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.InvalidConfigurationException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.ProductInfo;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.da.ResourceData;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AdminActionKey;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.simple.SimpleDomainObjectDetails;
import com.rsa.ims.logging.trace.TraceLog;

import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.lang.StringUtils;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * This is the implementation of RadiusServerAdministration.
 * 
 */
public class RadiusServerAdministrationImpl extends AdministrationBase implements 
  RadiusServerAdministration 
{
  
  /**
   * Selects which stores the private delete touches: ALL removes the local record and, for a
   * replica, its SBR entry; AM_ONLY removes only the local record with its Agent and Host;
   * SBR_ONLY removes only a replica's SBR entry. For a primary server, none of the three removes
   * the SBR entry.
   */
  private static enum DELETE_TYPE {
    ALL, AM_ONLY, SBR_ONLY
  };

  /**
   * Shared by every instance and also handed to the base class through getAuditLogger, so
   * base-class audit events and the ones written here go to the same log.
   */
  protected static AuditLog audit = AuditLogFactory.getLog(RadiusServerAdministrationImpl.class); 

  private static TraceLog trace = TraceLog.getTraceLogger(RadiusServerAdministrationImpl.class);

  /**
   * Prefix for every RadiusReplicationDataAccessException built by createReplicaAccessException;
   * the String overload appends ": " and the detail, e.g. "Unable to load RADIUS Replication
   * Server: Empty Replication Server List".
   */
  public static final String REPLICA_ERRMSG_BASE = "Unable to load RADIUS Replication Server";


  /**
   * Root of the XUI server list. A read of this path alone returns the whole list; lookups append
   * a server predicate and replaces append a query string, and createSBRRadiusServer posts to the
   * same root with "?mode=add".
   */
  public static final String XUI_BASE_URI = "/CCM/serverlist/";

  /**
   * The collaborators below are set through the setters further down and are dereferenced without
   * null checks, so a method that needs one fails with a NullPointerException if it was never set.
   */
  private RadiusServerAccess serverAccess = null;
  private HostAdministration hostAdmin = null;
  private AgentProtocolServerAccess apsAccess = null;
  private AgentAdministration agentAdmin = null;
  private AgentAccess agentAccess = null;
  private AgentLocator agentLocator = null;
  private XUIConnectionManager xuiConnMgr;
  /**
   * Built once by init for the jaxb.server package and shared across calls; a JAXBContext can be
   * shared between threads, so each method creates its own Marshaller or Unmarshaller per call
   * instead of sharing one.
   */
  private JAXBContext jaxbContext;
  /**
   * Each update or delete builds a new TransactionTemplate from this manager, so the propagation
   * setting chosen there applies only to that call.
   */
  private PlatformTransactionManager platformTransactionManager = null;
  /**
   * Used only to restart a replica's service so it registers with the primary; it has a setter but
   * no getter.
   */
  private RadiusServiceController radiusServiceController = null;

 

  /**
   * Must be called before any method that marshals or unmarshals SBR XML, since those read
   * jaxbContext and would otherwise hit a null context.
   */
  public void init() {
    initJAXB();
  }

  /*
   * Initialize XML Binding context
   */
  private void initJAXB() {
    try {
      // newInstance with a package name binds every class that the package's ObjectFactory or
      // jaxb.index declares, which covers both SBRRadiusServer and SBRRadiusServerList.
      jaxbContext =
        JAXBContext
        .newInstance("com.rsa.authmgr.internal.radius.jaxb.server");

    }
    catch (JAXBException exp) {
      String errMsg = "Unable to instantiate JAXB context - RADIUS Servers";
      trace.log(Level.ERROR, " [JAXB_ISSUE] " + errMsg, exp);
      // Rethrown unchecked, so a bad binding package fails init at once instead of surfacing later
      // on the first XML call.
      throw new SystemException(errMsg, exp);
    }
  }

  /**
   * Adds a RADIUS Server to the system.
   * 
   * @param server
   *            The server object to add.
   * @return The GUID of the new Server.
   * @throws InsufficientPrivilegeException
   *             thrown if the principal lacks the CREATE privilege
   * @throws DuplicateDataException
   *             thrown if this Server already exists
   * @throws InvalidArgumentException
   *             thrown if the server has missing info
   * @throws DataNotFoundException
   *             thrown if data linked to this Server cannot be found
   * @throws ConcurrentUpdateException
   *             thrown if pending changes to referenced objects are
   *             detected
   */
  @Override
  public GUID add(RadiusServerHBM server) 
    throws InsufficientPrivilegeException, DuplicateDataException,
           InvalidArgumentException, DataNotFoundException, ConcurrentUpdateException
  {
    // Public entry point always applies the license check; only the two-argument overload lets a
    // caller skip it.
    return add(server, true);
  }
  /**
   * The order of steps matters: license, validation, authorization, host-in-use and
   * duplicate-primary checks all run before anything is written, so a rejected add leaves no Host,
   * server or Agent behind.
   */
  public GUID add(RadiusServerHBM server, boolean licenseCheck)
  throws InsufficientPrivilegeException, DuplicateDataException,
  InvalidArgumentException, DataNotFoundException, ConcurrentUpdateException
    {
    
    // Runs before validation, so an unlicensed caller is refused even for malformed input.
    if(licenseCheck)
      RadiusLicenseCheck.checkRadiusLicense("Create RADIUS Server");

    // The guard keeps server.toString() from being built when verbose tracing is off.
    if (trace.isEnabled(Level.VERBOSE)) {
      trace.log(Level.VERBOSE, "Entering add() server: " + server);
    }

    // Check for common problems like missing info
    RadiusValidators.validateAddRadiusServer(server);
 
    // Do we have access?
    checkAuth("CREATE", server);

    // Assure host isn't registered to another server
    if (isHostAlreadyUsed(server)) {
      // !!! the Host is used!
      trace.log(Level.ERROR, "add() Found Duplicate Host!");

      // Do not allow the Host to be used again for this new server
      throw new DuplicateDataException("Host already exists!", "RADIUS_SERVER_DUPLICATE_HOST");
    }

    // Only one primary server per domain
    checkDuplicatePrimary(server);

    // Only the persistence steps are inside this try; exceptions raised by the checks above
    // propagate as they are, without the re-keying and auditing done by the catch blocks below.
    try {

      // Set the last-updated attributes
      updateAccess(server);

      // We need to associate a Host with this RADIUS Server, either
      // reuse or create a new one
      addOrUpdateHostForNewServer(server);

      // Store this new Server
      GUID newGuid = this.serverAccess.add(server);

      // Audit this
      trace.log(Level.VERBOSE, "add() created new RadiusServer");
      // Logged before the Agent link is attempted. If createAgentAssociation throws anything other
      // than ObjectInUseException, that exception reaches the catch blocks below although the
      // server row has already been stored.
      audit.logAdminEvent(AMAdminActionKey.AM_RADIUS_CREATE_SERVER, server.
        getSimpleDomainObjectDetails());

      // An Agent in use does not fail the add
      try {
        // Links an existing Agent for the Host or creates a new one; see createAgentAssociation.
        createAgentAssociation(server);
        trace.log(Level.VERBOSE,
          "add() successfully associated with Agent");
      }
      catch (ObjectInUseException e) {
        // The add still succeeds; only the trace records that the Agent could not be linked.
        trace.log(Level.ERROR, 
          "Unable to Update/Delete Old Agent & Host.", e);
      }

      // Tuck this into the original object, for sake of those 
      // who would like to reference it later
      server.setId(newGuid);

      // newGuid was already set on server just above, so both the return value and the caller's
      // object carry the new id.
      trace.log(Level.VERBOSE, "Exiting add() => " + newGuid);

      return newGuid;
    }
    catch (DuplicateDataException e)
    {
      trace.log(Level.ERROR, "Duplicate data exception.", e);
      // Keeps the original message but gives it the RADIUS-specific message key; the original
      // exception is not attached as a cause.
      throw new DuplicateDataException(e.getMessage(),  
        "RADIUS_SERVER_ALREADY_EXISTS");

    }
    catch (UnexpectedDataStoreException e)
    {
      // A datastore failure is audited as a failed create before being replaced by an exception
      // that carries only the message key.
      audit.logAdminEvent(AMAdminActionKey.AM_RADIUS_CREATE_SERVER, Result.FAIL,
        RadiusReasonKey.SERVER_UNEXPECTED_DATASTORE,
        server.getSimpleDomainObjectDetails(), null);
      throw new UnexpectedDataStoreException("RADIUS_SERVER_UNEXPECTED_DATASTORE");
    


    }
    catch (InvalidArgumentException e) {
    trace.log(Level.ERROR, "Invalid argument exception.");
    // Wraps the original exception so its message and key travel inside the new one.
    throw new InvalidArgumentException(e);


    }
    catch (InsufficientPrivilegeException e) {


      // The principal is read here to fill the message parameter of the rethrown exception,
      // matching what checkAuth produces.
      String principalId = getPrincipalInSession();

      audit.logAdminEvent(AMAdminActionKey.AM_RADIUS_CREATE_SERVER,
          Result.FAIL, RadiusReasonKey.INSUFFICIENT_PRIVILEGE, 
          server.getSimpleDomainObjectDetails(), null);

      throw new InsufficientPrivilegeException(e.getMessage(), "RADIUS_SERVER_INSUFFICIENT_PRIVILEGE", 
          new Object[] { principalId });
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public RadiusServerHBM lookup(GUID guid) throws InsufficientPrivilegeException,
  DataNotFoundException, InvalidArgumentException {

    // The GUID null check comes before the fetch, and authorization comes after it because
    // checkAuth needs the stored server's security domain; so an unknown GUID raises
    // DataNotFoundException before any privilege check.
    RadiusLicenseCheck.checkRadiusLicense("View Radius Server");

    trace.log(Level.VERBOSE, "Entering lookup() guid=" + guid);

    if (guid == null) {
      throw new 
      InvalidArgumentException("Lookup requires non-null GUID", "INVALID_GUID");
    }

    RadiusServerHBM server = this.serverAccess.lookup(guid);
    checkAuth("READ", server);

    trace.log(Level.VERBOSE, "Exiting lookup()");

    return server;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public RadiusServerHBM lookupByHostId(GUID hostId) throws DataNotFoundException, InvalidArgumentException, InsufficientPrivilegeException {
    // Same pattern as lookup, keyed by the linked Host's GUID: license, null check, fetch, then
    // READ authorization on the fetched server's domain.
    RadiusLicenseCheck.checkRadiusLicense("View Radius Server");

    if (hostId == null) {
      throw new InvalidArgumentException("Lookup requires non-null GUID", "INVALID_GUID");
    }

    RadiusServerHBM server = this.serverAccess.lookupByHostId(hostId);
    checkAuth("READ", server);

    return server;
  }

  /**
   * No license or authorization check is made here; the IPs come from the Agent linked to the
   * server's Host, and a missing Agent surfaces as DataNotFoundException from agentLocator.
   */
  @Override
  public String[] retrieveAlternateIps(RadiusServerHBM server) throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException {
    Agent radiusServerAgent = agentLocator.lookupByHostId(server.getHost().getId());
    // Sizing the array to the set means toArray fills this array instead of allocating a second
    // one; an empty set yields a zero-length array.
    String[] alternateIps = new String[radiusServerAgent.getAlternateIpAddresses().size()];
    return radiusServerAgent.getAlternateIpAddresses().toArray(alternateIps);
  }
  /**
   * {@inheritDoc}
   */
  @Override
  public RadiusServerHBM lookupByHostname(String hostname) throws 
  InsufficientPrivilegeException, DataNotFoundException,
  InvalidArgumentException {

    // StringUtils.isEmpty rejects null and "" but lets a blank string such as " " through to the
    // data layer.
    RadiusLicenseCheck.checkRadiusLicense("View Radius Server");

    trace.log(Level.VERBOSE, "Entering lookupByHostname() hostname=" + hostname);

    if (StringUtils.isEmpty(hostname)){
      throw new InvalidArgumentException("lookupByHostname requires valid Hostname",
                                          "RADIUS_SERVER_INVALID_HOSTNAME");  
    }

    // Authorization comes after the fetch for the same reason as in lookup: the security domain is
    // only known from the stored server.
    RadiusServerHBM server = this.serverAccess.lookupByHostname(hostname);
    checkAuth("READ", server);

    trace.log(Level.VERBOSE, "Exiting lookupByHostname()");

    return server;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void updateSBRRadiusServerAndAlternateIp(final String hostname, 
      final GUID sdGuid, final SBRRadiusServer newServer, final String[] alternateIpAddress) throws RadiusReplicationDataAccessException,
      InsufficientPrivilegeException,
      DataNotFoundException, InvalidArgumentException, ConcurrentUpdateException,
      ObjectInUseException, DuplicateDataException {

    // Authorization is checked against the caller-supplied sdGuid, not the domain of the stored
    // server that is later loaded by hostname.
    RadiusLicenseCheck.checkRadiusLicense("Update Radius Server");

    checkAuth("UPDATE", sdGuid);

    // The current SBR entry is read before the transaction starts, so a missing entry or replica
    // access failure propagates directly without being wrapped.
    final SBRRadiusServer oldServer = this.lookupSBRRadiusServer(hostname, sdGuid);

    final TransactionTemplate updateTransaction = new TransactionTemplate(this.
      getPlatformTransactionManager());
    // REQUIRES_NEW suspends any caller transaction and runs this work in its own, so the Agent
    // change commits or rolls back independently of the caller.
    updateTransaction.
      setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);

    try {


      // Steps run in order: load the local server, replace the Agent's alternate IPs, merge into
      // oldServer, write oldServer to SBR. Each step throws an unchecked TransactionException on
      // failure, which makes the template roll back the Agent update; because the SBR write is
      // last, an earlier failure never reaches SBR.
      updateTransaction.execute(new TransactionCallback() {
        @Override
        public Object doInTransaction(TransactionStatus status) {
          RadiusServerHBM server = 
            lookupRadiusServerInTransaction(hostname);
          updateAlternateIpAddressInTransaction(alternateIpAddress, hostname,
              server);
          setFieldsForUpdate(oldServer, newServer, alternateIpAddress, 
              server);
          // Sends the merged oldServer, not newServer, so SBR fields that setFieldsForUpdate does
          // not touch keep their current values.
          executeSBRRadiusServerUpdateInTransaction(hostname, sdGuid, oldServer);
          return null;
        }
      });


    } catch (TransactionException transExp) {
      //unwrap the exception
      if (transExp.getCause() instanceof DataNotFoundException) {
        // The callback can only throw unchecked exceptions, so each checked cause is unwrapped
        // here and rethrown with its declared type; any other cause leaves the
        // TransactionException itself to propagate.
        throw (DataNotFoundException) transExp.getCause();           
      } 
      else if (transExp.getCause() instanceof InvalidArgumentException) {
        throw (InvalidArgumentException) transExp.getCause();
      }
      else if (transExp.getCause() instanceof ConcurrentUpdateException) {
        throw (ConcurrentUpdateException) transExp.getCause();
      }
      else if (transExp.getCause() instanceof DuplicateDataException) {
        throw (DuplicateDataException) transExp.getCause();
      }
      else if (transExp.getCause() instanceof RadiusReplicationDataAccessException) {
        throw (RadiusReplicationDataAccessException) transExp.getCause();
      }
      throw transExp;
    }
    // Reached only after the transaction has committed and the SBR write has returned.
    trace.log(Level.ERROR, "Successfully updated Alternate ip address and  replication fields to both SBR and AM");
  }


  /**
   * Wraps checked lookup failures in TransactionException so they can leave doInTransaction;
   * updateSBRRadiusServerAndAlternateIp unwraps them again.
   */
  private RadiusServerHBM lookupRadiusServerInTransaction(String hostname) {
    RadiusServerHBM server = null;
    try {
      server = this.serverAccess.lookupByHostname(hostname);
    } catch (InvalidArgumentException e) {
      throw new TransactionException(e);
    } catch (DataNotFoundException e) {
      throw new TransactionException(e);
    }
    return server;
  }




  /**
   * sdGuid is passed on but the executeXUIUpdate overload it reaches does not use it. When called
   * outside a transaction, as updateReplicationSecret does, a replica failure still arrives as
   * TransactionException.
   */
  private void executeSBRRadiusServerUpdateInTransaction(final String hostname,
      final GUID sdGuid, final SBRRadiusServer updatedRadiusServer) {
    trace.log(Level.VERBOSE, "Updating alternate ip address for the RADIUS server entry in SBR");
    try {

      executeXUIUpdate(hostname, sdGuid, updatedRadiusServer);

    } catch (RadiusReplicationDataAccessException e) {

      throw new TransactionException(e);

    }
    trace.log(Level.VERBOSE, "Successfully updated alternate ip address for RADIUS server in SBR");
  }




  /**
   * Replaces the Agent's whole alternate IP set with the given array: duplicates collapse, an
   * empty array clears the set, and a null array fails with NullPointerException at the length
   * read.
   */
  private void updateAlternateIpAddressInTransaction(String[] alternateIpAddress,
      String hostname, RadiusServerHBM server) {
    trace.log(Level.VERBOSE, "Updating Alternate ip address for the RADIUS server associated agent");
    Agent associatedAgent;
    try {
      // The Agent is found through the server's Host, so the Host must already be linked to an
      // Agent or the call fails with DataNotFoundException, wrapped.
      associatedAgent = agentAccess.lookupByHostId(server.getHost().getId());
      Set<String> alternateIps = new HashSet<String>(alternateIpAddress.length);
      if (alternateIpAddress.length > 0) {
        for (String ip : alternateIpAddress) {       
          alternateIps.add(ip);      
        }   
      }
      associatedAgent.setAlternateIpAddresses(alternateIps);
      // Every checked failure of the lookup or update is wrapped so the enclosing template rolls
      // back.
      agentAccess.update(associatedAgent);
    } catch (DataNotFoundException e) {

      throw new TransactionException(e);

    } catch (InvalidArgumentException e) {

      throw new TransactionException(e);

    } 
    catch (ConcurrentUpdateException e) {

      throw new TransactionException(e);

    }
    catch (DuplicateDataException e) {

      throw new TransactionException(e);

    }
    trace.log(Level.VERBOSE, "Successfully updated alternate ip address for the RADIUS server associated agent");
  }




  /**
   * Ignores sdGuid and uses the shared connection from xuiConnMgr; the final overload below does
   * the work.
   */
  @Override
  public void executeXUIUpdate(String hostname, GUID sdGuid, SBRRadiusServer newServer) throws RadiusReplicationDataAccessException
  {
    executeXUIUpdate(hostname, newServer, this.xuiConnMgr.getAccess());
  }

  /**
   * Final so the URL format and marshalling cannot be changed by subclasses that override the
   * other overload.
   */
  @Override
  public final void executeXUIUpdate(String replicaHostname, SBRRadiusServer newServer, XUIAccess xuiAccess) throws RadiusReplicationDataAccessException
  {
    // Build the XUI URL that replaces this server's entry.
    StringBuilder url = new StringBuilder();
    
    // For hostname "r1" the URL is "/CCM/serverlist/?mode=replace&child=server%5B@id='r1'%5D", the
    // percent-encoded square brackets enclosing an @id predicate. The hostname is inserted without
    // escaping, so a quote in it would change the predicate.
    url.append(XUI_BASE_URI).append("?mode=replace").append("&").append("child=server").append("%5B").append("@id=").append("'").append(replicaHostname).append("'").append("%5D");

    try
    {
      // The payload is always a one-element server list wrapping newServer.
      SBRRadiusServerList newList = new SBRRadiusServerList();
      newList.getServer().add(newServer);
            
      // Set after newServer is placed in the list; the list holds the same object, so the flag
      // still appears in the marshalled XML. The caller's object is modified as a side effect.
      newServer.setModified(Boolean.TRUE.toString());

      StringWriter sw = new StringWriter();
      Marshaller serverMarshaller = this.jaxbContext.createMarshaller();
      // "jaxb.formatted.output" is the standard Marshaller.JAXB_FORMATTED_OUTPUT property, giving
      // indented XML.
      serverMarshaller.setProperty("jaxb.formatted.output", Boolean.valueOf(true));

      // PrintWriter over a Writer adds no buffer of its own, so sw.toString() below already holds
      // the whole document without a flush.
      PrintWriter out = new PrintWriter(sw);


      serverMarshaller.marshal(newList, out);

      String xml = sw.toString();

      xuiAccess.update(url.toString(), xml);
    }
    catch (JAXBException exp)
    {
      // Binding errors become unchecked SystemException, while transport errors from XUI become
      // the checked replica exception below.
      trace.log(Level.ERROR, " [JAXB_ISSUE] Unable to convert Server POJO -> XML", exp);
      throw new SystemException("Unable to convert Server POJO -> XML", exp);
    }
    catch (RadiusSystemException e)
    {
      throw createReplicaAccessException(e);
    }
  }




  /**
   * @param oldServer
   * @param newServer
   * @param alternateIps
   * @param server
   */
  protected void setFieldsForUpdate(SBRRadiusServer oldServer, SBRRadiusServer newServer, String[] alternateIps, RadiusServerHBM server) {


    // Merges into oldServer, which is the object later written: replication is forced on, modified
    // is set, the secret changes only when a new one is given, and the address is rebuilt. Fields
    // of newServer other than enable and the cleartext secret are not copied.
    handleUpdateToReplicationField(oldServer, newServer, server);
    // Always mark as modified
    oldServer.setModified("true");
    // Replace the secret only when a new one is given
    String secret = newServer.getCleartextSecret();
    if (secret != null && ! "".equals(secret))
    {

      oldServer.setCleartextSecret(secret);
      // Clearing the encrypted value when a new cleartext secret is set means the SBR entry no
      // longer carries the old encrypted secret alongside the new cleartext one.
      oldServer.setEncryptedSecret("");
    }
    String commaSeparatedIps = server.getHost().getPrimaryIpAddress();
    for (String ip : alternateIps) {
      commaSeparatedIps = commaSeparatedIps + "," + ip;
    }
    oldServer.setAddress(commaSeparatedIps);
  }


  /**
   * @param oldServer
   * @param newServer
   * @param server
   */
  protected void handleUpdateToReplicationField(SBRRadiusServer oldServer,
                                                   SBRRadiusServer newServer,
                                                   RadiusServerHBM server) {
    // An attempt to disable replication is audited, and replication is always forced enabled
    if (newServer.getEnable().equals(Boolean.FALSE.toString())) {
      audit.logSystemEvent(AMSystemActionKey.DISABLE_REPLICATION_FOR_RADIUS_SERVER, 
          Result.WARN, AMReasonKey.CANNOT_DISABLE_REPLICATION_FOR_RADIUS_SERVER);
    }
    // The comparison is an exact string match on "false", so a value such as "FALSE" is not
    // audited, and a null enable value throws NullPointerException before this line. Whatever the
    // request held, oldServer ends up enabled.
    oldServer.setEnable(Boolean.TRUE.toString());
  }

  @Override
  public SBRRadiusServer lookupSBRRadiusServer(String hostname, GUID sdGuid)
    throws RadiusReplicationDataAccessException,
    InsufficientPrivilegeException, DataNotFoundException {

    // Goes through license and domain-level READ checks before reading SBR over the shared
    // connection; the overload that takes an XUIAccess performs neither check.
    RadiusLicenseCheck.checkRadiusLicense("View Radius Server");
    
    checkAuth("READ", sdGuid);
    
    return lookupSBRRadiusServer(hostname, xuiConnMgr.getAccess());
  }

 
  @Override
  public SBRRadiusServer lookupSBRRadiusServer(String replicaHostname, XUIAccess xuiAccess) throws RadiusReplicationDataAccessException,
      DataNotFoundException
  {

    StringBuilder url = new StringBuilder();
    // For hostname "r1" the read URL is "/CCM/serverlist/server%5B@id='r1'%5D".
    url.append(XUI_BASE_URI).append("server").append("%5B").append("@id=").append("'").append(replicaHostname).append("'").append("%5D");
  	
    try
    {
      // The response is parsed as a full server list even for a single-server query, then
      // selectXUIServerFromList picks the matching entry.
      String xmlServer = xuiAccess.read(url.toString());
      	
      // A new Unmarshaller per call, because Unmarshaller instances are not safe to share between
      // threads, unlike jaxbContext.
      Unmarshaller serverUnmarshaller = this.jaxbContext.createUnmarshaller();
      SBRRadiusServerList serverList = (SBRRadiusServerList)serverUnmarshaller.unmarshal(new StreamSource(new StringReader(xmlServer)));

      return selectXUIServerFromList(serverList.getServer(), replicaHostname);
    }
    catch (RadiusSystemException e)
    {
      throw createReplicaAccessException(e);
    }
    catch (JAXBException exp)
    {
      trace.log(Level.ERROR, " [JAXB_ISSUE] Unable to convert XML -> RADIUS Server POJO", 
                            exp);
      throw new SystemException( "Unable to convert XML -> RADIUS Server POJO", exp);
    }
  }

  /**
   * Always throws instead of returning. The declared return type lets call sites be written as
   * "throw createReplicaAccessException(e)", with the exception actually raised inside; the
   * original exception is attached as the cause.
   */
  protected RadiusReplicationDataAccessException createReplicaAccessException(Exception e)
    throws RadiusReplicationDataAccessException
  {
    throw new 
    RadiusReplicationDataAccessException(REPLICA_ERRMSG_BASE, e);
  }

  /**
   * Same throw-instead-of-return shape as above, with the message built as REPLICA_ERRMSG_BASE +
   * ": " + msg and no cause.
   */
  protected RadiusReplicationDataAccessException createReplicaAccessException(String msg) throws RadiusReplicationDataAccessException
  {
    throw 
      new RadiusReplicationDataAccessException(REPLICA_ERRMSG_BASE + ": " + 
                                               msg);
  }

  /**
   * A null or empty list counts as a replica access failure, not a missing server. Otherwise the
   * first entry whose id equals hostname exactly, case-sensitively, is returned, and no match
   * raises DataNotFoundException with the hostname as parameter. An entry with a null id throws
   * NullPointerException.
   */
  protected SBRRadiusServer selectXUIServerFromList(List<SBRRadiusServer> servers, String hostname) throws RadiusReplicationDataAccessException, DataNotFoundException
  {
    if ((servers == null) || (servers.size() < 1)) {
      throw createReplicaAccessException("Empty Replication Server List");
    }
    for (SBRRadiusServer replica : servers) {
      if (replica.getId().equals(hostname)) {
        return replica;
      }
    }
    throw new DataNotFoundException(
      new StringBuilder().append("Replication server '").append(hostname).append("' not found.").toString(), 
      "AM_SBR_REPLICA_RADIUS_NOT_FOUND", new Object[] { hostname });
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void delete(GUID guid) throws InsufficientPrivilegeException,
                                       DataNotFoundException,
                                       ObjectInUseException,
                                       InvalidArgumentException
  {
    // Full delete with the license check: the local record, its Agent and Host, and, for a
    // replica, the SBR entry.
    delete(guid, true, DELETE_TYPE.ALL);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void deleteAMOnly(GUID guid) throws InsufficientPrivilegeException,
                                             DataNotFoundException,
                                             ObjectInUseException,
                                             InvalidArgumentException
  {
    delete(guid, true, DELETE_TYPE.AM_ONLY);
  }

  /**
   * Same as delete but without the license check; it is not part of the overridden interface
   * methods.
   */
  public void deleteForMigration(GUID guid) throws InsufficientPrivilegeException,
                                                   DataNotFoundException,
                                                   ObjectInUseException,
                                                   InvalidArgumentException
  {
    delete(guid, false, DELETE_TYPE.ALL);
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void deleteSBROnly(GUID guid) throws InsufficientPrivilegeException,
                                              DataNotFoundException,
                                              ObjectInUseException,
                                              InvalidArgumentException
  {
    delete(guid, true, DELETE_TYPE.SBR_ONLY);
  }

  /**
   * The server is loaded before authorization because checkAuth needs its security domain, and it
   * is loaded outside the transaction, so a missing GUID never starts one.
   */
  private void delete(GUID guid, boolean performLicenseCheck, final DELETE_TYPE which) throws InsufficientPrivilegeException,
  DataNotFoundException, ObjectInUseException, InvalidArgumentException {

    if(performLicenseCheck)
      RadiusLicenseCheck.checkRadiusLicense("Delete Radius Server");
    trace.log(Level.VERBOSE, "Entering delete()");

    if (guid == null) {
      throw new InvalidArgumentException("Delete requires non-null GUID", "INVALID_GUID");
    }

    final RadiusServerHBM server;
    try {
      server = this.serverAccess.lookup(guid);
    }
   catch (DataNotFoundException e)
   {
      trace.log(Level.ERROR, "No RadiusServer found in delete attempt.", e);
      // Gives the not-found case the RADIUS-specific message key; the original exception is not
      // attached.
      throw new DataNotFoundException(
          e.getMessage(), "RADIUS_SERVER_SERVER_DATA_NOT_FOUND");

    }

     checkAuth("DELETE", server);
     
     // PROPAGATION_REQUIRED joins a caller's transaction if one is active, so a rollback triggered
     // here also rolls back the caller's work, and vice versa.
     final TransactionTemplate deleteTransaction = new TransactionTemplate( this.
    		 getPlatformTransactionManager() );
     /** Join the current transaction or start one **/
     deleteTransaction.setPropagationBehavior(TransactionDefinition.
    		 PROPAGATION_REQUIRED);

     try {

       deleteTransaction.execute(
    		   new TransactionCallback()
    		   {
    			   @Override
    			   public Object doInTransaction(TransactionStatus status)
    			   {
    				   // Each flag defaults to false and is set to true for a store the chosen
    				   // type skips, so the combined result reflects only the stores actually
    				   // touched.
    				   boolean amStatus = false, sbrStatus = false;

    				   switch (which) {
    				   case ALL:
    					   amStatus = deleteAMRadiusServerInTransaction(server);
    					   // A primary keeps its SBR entry; only replicas are removed from SBR.
    					   if (!server.isPrimaryRadiusServer()) {
    						   sbrStatus = deleteSBRRadiusServerInTransaction(server);
    					   }
    					   else {
    						   // returns true for status flag in case of primary. 
    						   // its just a dummy status update
    						   sbrStatus = true;
    					   }
    					   break;
    				   case AM_ONLY:
    					   sbrStatus = true;
    					   amStatus = deleteAMRadiusServerInTransaction(server);
    					   break;
    				   case SBR_ONLY:
    					    amStatus = true;
    					    if (!server.isPrimaryRadiusServer()) {
    						   sbrStatus = deleteSBRRadiusServerInTransaction(server);
    					    }
    					    else {
    							   // returns true for status flag in case of primary. 
    							   // its just a dummy status update
    							   sbrStatus = true;
    						}
    					   break;
    				   default:
    					   break;
    				   }

    				   // The Boolean returned by execute is discarded by the caller, so a false
    				   // status, such as a failed Agent deletion or an SBR delete that reports
    				   // false, does not raise an error.
    				   return Boolean.valueOf(amStatus && sbrStatus);
    			   }       
    		   }
    		   );

     } catch ( TransactionException transExp ) {
       // Only ObjectInUseException is audited and rethrown with its own type; any other wrapped
       // cause becomes SystemException. Unchecked exceptions other than TransactionException, for
       // example from the XUI delete, propagate untouched.
       if (transExp.getCause() instanceof ObjectInUseException) {
         audit.logAdminEvent(AMAdminActionKey.AM_RADIUS_DELETE_SERVER, Result.FAIL,
           RadiusReasonKey.SERVER_OBJECT_IN_USE,
           server.getSimpleDomainObjectDetails(), null);
         throw (ObjectInUseException) transExp.getCause();
       }
       throw new SystemException("Unexpected issue in deleting aRadius server object" , transExp );
     }
     trace.log(Level.VERBOSE, "Exiting delete()");
  }

  /**
   * @param server
   */
  private boolean deleteAMRadiusServerInTransaction(final RadiusServerHBM server)
  {
    // Removes the row, audits it, then tries the Agent and then the Host. A failed Agent deletion
    // skips the Host and returns false; a failed Host deletion is only traced and still returns
    // true.
    boolean retFlag = false;
    try {
      // An ObjectInUseException from this call is re-keyed and wrapped so it reaches the
      // ObjectInUseException branch in delete; the same exception type from deleteAgent or
      // deleteHost is caught by the generic handlers below instead.
      this.serverAccess.delete(server);

      trace.log(Level.VERBOSE, "delete() Deleted RadiusServer OK");
      audit.logAdminEvent(AMAdminActionKey.AM_RADIUS_DELETE_SERVER, 
          server.getSimpleDomainObjectDetails());

      // Try to delete the Agent and Host
      // Failures here are logged, not thrown
      try {
        // The Agent goes first because it holds a reference to the Host, which is set in
        // prepareAgentForServerLink.
        deleteAgent(server.getHost().getId());
        try {
          deleteHost(server.getHost().getId());
        }
          catch (Exception e) {
          trace.log(Level.ERROR, "delete() Failed to delete Host", e);
        }
        retFlag = true;
      } catch (Exception e) {
        trace.log(Level.ERROR, "delete() Failed to delete Agent", e);
      }                              
    }

    catch (ObjectInUseException inuse) {
      throw new TransactionException(new ObjectInUseException(inuse.getMessage(),
                                                "AGENTMGT_AGENT_OBJECT_INUSE"));
    }
    return retFlag;
  }
                  
  /**
   * @param server
   */
  private boolean deleteSBRRadiusServerInTransaction(final RadiusServerHBM server)
  {
      // SBR entries are keyed by the Host's name, the same value written as the entry id in
      // createSBRRadiusServer.
      return deleteSBROnlyByHostname(server.getHost().getName(),server.getSecurityDomainId());
  }

  /**
   * Makes no license or authorization check, and sdGuid is not used; the returned flag is whatever
   * the XUI delete reports.
   */
  @Override
  public boolean deleteSBROnlyByHostname(String hostname, GUID sdGuid) {
    boolean sbrStatus = false;
    String url = XUIUrlBuilder.buildDeleteRadiusServerURL(hostname);
    sbrStatus = this.xuiConnMgr.getAccess().
            delete(url);

    trace.log(Level.VERBOSE, "delete() Deleted SBR RadiusServer OK"); 
    return sbrStatus;
  }

  @Override
  public void updateReplicationSecret(RadiusServerHBM server, char[] secret)
      throws InsufficientPrivilegeException, DataNotFoundException, RadiusReplicationDataAccessException{
    
    // The checks use the server's own security domain rather than a caller-supplied one.
    RadiusLicenseCheck.checkRadiusLicense("Update Radius Server");

    checkAuth("UPDATE", server.getSecurityDomainId());

    SBRRadiusServer sbrServer = lookupSBRRadiusServer(server.getHost().getName(), server.getSecurityDomainId());
    // The char array is turned into a String, so the secret stays in memory as an immutable
    // String; a null array throws NullPointerException here.
    sbrServer.setCleartextSecret(String.valueOf(secret));
    // Called outside any transaction, so a replica access failure reaches the caller as
    // TransactionException rather than as the declared RadiusReplicationDataAccessException.
    executeSBRRadiusServerUpdateInTransaction(server.getHost().getName(), server.getSecurityDomainId(), sbrServer);
		
  }

/**
 * Because we cannot guarantee order, the Host, RadiusServer and SBR Radius
 * will be out of sync at times...when this occurs, the sbr server will not
 * exist and we need to recreate it.
 * 
 * @param server
 * @param secret
 * @return the status reported by SBR
 */
  @Override
  public boolean createSBRRadiusServer(RadiusServerHBM server, char[] secret) {

    // Makes no license or authorization check. The new entry takes the Host name as id, the
    // primary IP alone as address, replication enabled, and the given secret in cleartext.
    Host host = server.getHost();
    String hostname = host.getName();
    
    ObjectFactory objFactory = new ObjectFactory();
    SBRRadiusServer sbrServer = objFactory.createServerType();
    sbrServer.setId(hostname);
    sbrServer.setAddress(host.getPrimaryIpAddress());
    sbrServer.setEnable(String.valueOf(true));
    // The primary flag comes from the Host's isPrimaryServer, not from the RADIUS server's replica
    // type.
    sbrServer.setPrimary(String.valueOf(host.isPrimaryServer()));
    sbrServer.setCleartextSecret(String.valueOf(secret));
    SBRRadiusServerList sbrServerList = objFactory.createServerlist();
    sbrServerList.getServer().add(sbrServer);
    String xml = JAXBUtil.convertFromObjectToXML(sbrServerList,
      "RADIUS Servers", jaxbContext);

    // Posts to the list root with add mode, so an entry whose id already exists depends on how SBR
    // treats an add of an existing id.
    boolean sbrStatus = xuiConnMgr.getAccess().create(
      "/CCM/serverlist/?mode=add", xml);
    trace.log(Level.VERBOSE, "Created SBR RadiusServer: " + hostname);

    return sbrStatus;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Collection<RadiusServerHBM> search(Filter filter, GUID sdGuid) 
    throws UnexpectedDataStoreException, InsufficientPrivilegeException, 
        DataNotFoundException, InvalidArgumentException
  {
    RadiusLicenseCheck.checkRadiusLicense("View Radius Server");

    trace.log(Level.VERBOSE, "Entering search()");

    // A null filter is rejected before the domain check; the message key INVALID_GUID is reused
    // for this case.
    if (filter == null) {
      throw new InvalidArgumentException("Search requires non-null Filter",
        "INVALID_GUID");
    }

    // The domain is validated before authorization, so a malformed sdGuid fails before any
    // privilege audit is written.
    SecurityDomainUtil.validateSecurityDomain(sdGuid);

    // Check access
    this.checkAuth("READ", sdGuid);

    Collection<RadiusServerHBM> results = this.
      serverAccess.search(filter, sdGuid);

    trace.log(Level.VERBOSE,
      "Exiting search(filter, guid) => " + results.size() + " servers");

    return results;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Collection<RadiusServerHBM> search(GUID sdGuid) 
    throws UnexpectedDataStoreException, InsufficientPrivilegeException, 
           DataNotFoundException, InvalidArgumentException
  {
    // Filter.empty() matches every server in the domain, so this returns all servers there after
    // the same checks.
    return search(Filter.empty(), sdGuid);
  }

  /**
   * {@inheritDoc}
   * @throws InsufficientPrivilegeException 
   */
  @Override
  public Collection<RadiusServerHBM> search() 
    throws UnexpectedDataStoreException, InsufficientPrivilegeException,
           DataNotFoundException, InvalidArgumentException 
  {
    RadiusLicenseCheck.checkRadiusLicense("View Radius Server");

    trace.log(Level.VERBOSE, "Entering search()");

    Collection<RadiusServerHBM> results = null;
    // Return only the servers this principal can access
    Collection<RadiusServerHBM> filteredResults = new ArrayList<RadiusServerHBM>();
    // Loads every server across domains and keeps only those the principal may read; isAuthz is
    // used rather than checkAuth, so skipped servers are neither audited nor raise an error.
    results = this.serverAccess.findAll();
    for( RadiusServerHBM server : results ) {
      if( this.isAuthz("READ", server) ) {
        filteredResults.add(server);
      }
    }

    trace.log(Level.VERBOSE,
      "Exiting search(filter, guid) => " + 
      filteredResults.size() + " servers");

    return filteredResults;
  }

  /*
   ******************************************************************
   * Update methods *
   ******************************************************************
   */

  @Override
  public void update(RadiusServerHBM newServer)
    throws InsufficientPrivilegeException, ConcurrentUpdateException,
           ObjectInUseException, DataNotFoundException,
           DuplicateDataException, InvalidArgumentException
  {
    // Order: license, field validation, load the stored copy, compare old and new, authorize,
    // stamp, update the Host, demote any other primary, save, store admin credentials for a
    // primary, audit.
    RadiusLicenseCheck.checkRadiusLicense("Update Radius Server");

    trace.log(Level.VERBOSE, "Entering update()");

    RadiusValidators.validateRadiusServer(newServer);

    RadiusServerHBM oldServer = null;
    try {
      // Loaded in a fresh session so the stored state is read separately from newServer and the
      // comparison sees what is on file; a missing server is reported as an invalid argument, not
      // as not-found.
      oldServer = this.serverAccess.lookupInFreshSession(newServer.getId());
    } catch (DataNotFoundException e) {
      trace.log(Level.ERROR, "update() No Existing Server!");
      throw new InvalidArgumentException("Radius Server does not exist!", "RADIUS_SERVER_NO_EXISTING_SERVER");
    }

    RadiusValidators.validateUpdateRadiusServer(oldServer, newServer);

    // Can we do stuff?
    checkAuth("UPDATE", newServer);

    // Keep updated attributes current
    updateAccess(newServer);

    // Try to update host on file, if any
    handleHostUpdate(newServer);


    trace.log(Level.VERBOSE, "update() oldServer: " + oldServer);
    trace.log(Level.VERBOSE, "update() newServer: " + newServer);

    // The other primary is demoted before this server is saved, so the domain never holds two
    // primaries once both writes succeed.
    updateOldPrimaryIfNeeded(newServer);

    this.serverAccess.update(newServer);

    // Runs after the row is saved, so a secret-store failure throws SystemException while the row
    // update stands, unless an enclosing transaction rolls it back.
    persistSecretChanges(newServer);

    audit.logAdminEvent(AMAdminActionKey.AM_RADIUS_UPDATE_SERVER, 
                          newServer.getSimpleDomainObjectDetails());

    trace.log(Level.VERBOSE, "Exiting update()");
  }

  /**
   * Only a primary has admin credentials stored, under the two property keys used below; any
   * failure is wrapped as an unchecked SystemException.
   */
  private void persistSecretChanges(RadiusServerHBM radiusServer) {
    if ( radiusServer.isPrimaryRadiusServer() ) 
    {
      try 
      {
        radiusServer.saveAdminEncryptedInfo("com.rsa.radius.os.admin.password", radiusServer.getAdminPassword() );
        radiusServer.saveAdminEncryptedInfo("com.rsa.radius.os.admin.username", radiusServer.getAdminUsername() );
      } catch (Exception e)      {
        throw new SystemException("Failed to update radius admin credential to secret store.",e);
      }
    }
  }

  /**
   * If server is Primary, check for others in the domain and update
   * them to no longer be Primary.
   */
  protected void updateOldPrimaryIfNeeded(RadiusServerHBM server)
      throws ConcurrentUpdateException, DataNotFoundException,
             DuplicateDataException, InvalidArgumentException
  {

    // Any failure of the primary lookup, including not-found, ends the method quietly. When the
    // stored primary is this same server nothing changes; otherwise, e.g. a domain with primary A
    // where B becomes primary, A is set to REPLICA and saved.
    if (! server.isPrimaryRadiusServer())
    { return; }

    RadiusServerHBM existingPrimary = null;
    try {
      existingPrimary = this.serverAccess.lookupPrimaryServerBySecurityDomain(server.
          getSecurityDomainId());
    } catch (Exception e) {
      // No primary on file, nothing to demote
      return;
    }

    // Not us?!  Update old primary to no longer be primary
    if (existingPrimary == null || existingPrimary.getId().equals(server.getId())) {
      return;
    }

    // No longer primary
    existingPrimary.setReplicaType(ReplicaType.REPLICA);

    this.serverAccess.update(existingPrimary);
  }

  /**
   * At most a single RADIUS server may be primary per domain
   * 
   * @param server
   * @throws InvalidArgumentException
   */
  protected void checkDuplicatePrimary(RadiusServerHBM server)
    throws InvalidArgumentException
  {
    // Compares the replica type directly, so a null type throws NullPointerException. A successful
    // lookup means a primary already exists and the add is refused; not-found and invalid-argument
    // both count as no primary.
    if (! server.getReplicaType().equals(ReplicaType.PRIMARY))
    {return;}
    
    try {
      this.serverAccess.lookupPrimaryServerBySecurityDomain(server.getSecurityDomainId());
    } catch (DataNotFoundException e) {
      // Expect this, we are all set.
      return;
    } catch (InvalidArgumentException e) {
      // Treated as no primary
      return;
    }
    
    // If we reach here there must have been a primary, and that is bad.
    throw new InvalidArgumentException("Can't add a second Primary RADIUS Server",
        "RADIUS_SERVER_ONLY_ONE_PRIMARY");
  }

  /**
   * We try to see if the Host on file for this server is already used, no need to
   * recreate if so.
   * 
   * @param server
   * @throws DuplicateDataException
   * @throws InvalidArgumentException
   * @throws DataNotFoundException
   * @throws InsufficientPrivilegeException 
   * @throws ConcurrentUpdateException 
   */
  protected void addOrUpdateHostForNewServer(RadiusServerHBM server)
    throws DuplicateDataException, InvalidArgumentException, 
           DataNotFoundException, InsufficientPrivilegeException, 
           ConcurrentUpdateException
  {
    // A Host without a GUID is matched to a single existing Host by name or IP and reused
    // unchanged, otherwise created; a Host with a GUID is updated. In both non-reuse paths the
    // stored copy is reloaded and attached.
    Host host = server.getHost();
    GUID hostGuid = host.getId();

    // Do we have a Host ID?
    // No, so is there already a host for this name?
    if (hostGuid == null) 
    {

      Host existHost = checkForExistingHost(host);

      // If we have a match, attach it to Server and get out
      if (existHost != null) {

        // Reattach Host to Server
        server.setHost(existHost);

        // that's it, we leave now
        return;

      }
      // No we could not figure out what Host to reuse, create a new one
      trace.log(Level.VERBOSE, "add() creating new Host object host: " + host);

      // The returned GUID feeds the reload at the end of the method, replacing the caller's
      // unsaved Host object with the persisted one.
      hostGuid = this.hostAdmin.add(host);
    }
    else // check if we are updating an existing Host on a RadiusServer
    {
      trace.log(Level.VERBOSE, "add() updating Host object host: " + host);

      this.hostAdmin.update(host);
    }

    // If we hit here, it is either retrieved host or added host - attach it to RadiusServer
    // Then exit
    server.setHost(this.hostAdmin.lookup(hostGuid));
  }


  /**
   * Check if there is an existing host to reuse.  If so, just use that one.
   * 
   * @param host
   * @return the single matching Host, or null
   */
  protected Host checkForExistingHost(Host host)
  {
    // Make sure we reuse any existing host
    try
    {
      // Matches on name OR primary IP, with at most two results requested, which is enough to tell
      // none, one and many apart. Example: name matching Host A and IP matching Host B gives two
      // results, so null is returned and a new Host is created.
      Filter nameFilter = Filter.equal("name", host.getName());
      Filter ipFilter = Filter.equal("primaryIpAddress", host.getPrimaryIpAddress());
      Filter searchFilter = Filter.or(nameFilter, ipFilter);

      Host[] results = this.hostAdmin.search(searchFilter,
                                             // I only want to know if
                                             // more than 1 exists
                                             2); 

      //Eek, we found more hosts - we have a problem
      if (results.length > 1) {
        trace.log(Level.VERBOSE, "checkForExistingHost() - Found more than one!  Giving up.");
        return null;
      }
      //nothing found
      if (results.length < 1) {
        trace.log(Level.VERBOSE, "checkForExistingHost() - Host not found!  Giving up.");
        return null;
      }
      // We found a Host, let's reuse
      trace.log(Level.VERBOSE, "checkForExistingHost() - Found host!  guid=" + results[0].getId());
      return results[0]; // yeah we found a host!
    } catch (UnexpectedDataStoreException e) {
      trace.log(Level.VERBOSE, "checkForExistingHost() - Datastore Exception");
      // Datastore failures propagate wrapped, while an invalid name or IP only means no Host is
      // reused.
      throw new UnexpectedDataStoreException(e);
    } catch (InvalidArgumentException e) {
      trace.log(Level.VERBOSE, "checkForExistingHost() - Invalid name/ip!  Giving up");
      return null;

    }
  }



  /**
   * A host can only be managed by one RADIUS server.  If we already have one it
   * is an error!
   * 
   * @param server
   */
  protected void checkHostAlreadyUsed(RadiusServerHBM server)
  {
    // Only traces a duplicate and does not throw; add uses isHostAlreadyUsed directly and throws
    // there.
    if (isHostAlreadyUsed(server)) {
      // !!! the Host is used!
      trace.log(Level.ERROR, "add() Found Duplicate Host!");
    }
  }

  /**
   * A Host without a GUID cannot be linked to a server yet. Any failure of the lookup, not only
   * not-found, is treated as unused.
   */
  private boolean isHostAlreadyUsed(RadiusServerHBM server)
  {
    // Only a Host that already has a GUID can be in use
    if (server.getHost().getId() == null) {
      return false;
    }

    try {
      // Maybe an error, test if it if used
      this.serverAccess.lookupByHostId(server.getHost().getId());
      return true;
    }
    catch (Exception e) {
      return false;
    }
  }

  /**
   * Update the Host if we have one.
   * 
   * @throws DataNotFoundException
   * @throws InvalidArgumentException
   * @throws ConcurrentUpdateException
   * @throws DuplicateDataException
   * @throws InsufficientPrivilegeException 
   */
  protected void handleHostUpdate(RadiusServerHBM newServer)
      throws ConcurrentUpdateException, DataNotFoundException,
             DuplicateDataException, InvalidArgumentException, InsufficientPrivilegeException
  {

    // Updates the Host first and then reloads it, so the server is saved with the persisted Host;
    // a null Host throws NullPointerException.
    Host host = newServer.getHost();

    trace.log(Level.VERBOSE, "handleHostUpdate() orig. Host: "
        + host.getId());

    this.hostAdmin.update(host);

    host = this.hostAdmin.lookup(host.getId());

    // Ensure we have right host
    trace.log(Level.VERBOSE, "handleHostUpdate() new. Host: "
        + host.getId());

    // associate Host with Server
    newServer.setHost(host);
  }

  /*
   ******************************************************************
   * Common support methods *
   ******************************************************************
   */

  /**
   * Raises InsufficientPrivilegeException when the principal lacks
   * authorization for the given action on the RADIUS Server.
   * 
   * Audits the case of insufficient privilege.
   * 
   * @throws InsufficientPrivilegeException
   */
  protected void checkAuth(String action, RadiusServerHBM server) 
      throws InsufficientPrivilegeException {

    // Failure is audited with the action key mapped from the action string, so the action must be
    // one of the four that lookupActionKey knows or an IllegalArgumentException replaces the
    // privilege error.
    if (!this.isAuthz(action, server)) {
      audit.logAdminEvent(this.lookupActionKey(action), Result.FAIL,
        RadiusReasonKey.INSUFFICIENT_PRIVILEGE, 
        server.getSimpleDomainObjectDetails(), null);
      throw new InsufficientPrivilegeException("Insufficient privilege exception.",
      "RADIUS_SERVER_INSUFFICIENT_PRIVILEGE", new Object[] { getPrincipalInSession() });
    }
  }

  /**
   * Returns true if the principal has access to the RADIUS Server for
   * the given action.
   * 
   * @param action
   * @return true when the principal has access to the action
   */
  protected boolean isAuthz(String action, RadiusServerHBM server) {

    // Access is checked on the "RADIUS_SERVER" resource scoped to the server's security domain
    // through the authorization service inherited from AdministrationBase.
    ResourceData resourceData = new ResourceData("RADIUS_SERVER",
                                               server.getSecurityDomainId());
    return this.authorization.checkAccess(action, resourceData);
  }

  /**
   * Raises InsufficientPrivilegeException when the principal lacks
   * authorization for the given action in the security domain.
   * 
   * Audits the case of insufficient privilege.
   * 
   * @throws InsufficientPrivilegeException
   */
  protected void checkAuth(String action, GUID sdGuid) 
    throws InsufficientPrivilegeException {

    // Domain-level variant for callers that have no server object; the audit details carry only
    // the domain GUID, with null name and id.
    ResourceData rd = 
      new ResourceData("RADIUS_SERVER", sdGuid);

    if (!this.authorization.checkAccess(action, rd)) {
      audit.logAdminEvent(this.lookupActionKey(action), Result.FAIL,
        RadiusReasonKey.INSUFFICIENT_PRIVILEGE, 
        new SimpleDomainObjectDetails(RadiusDomainObjectType.RADIUS_SERVERS, null, null, sdGuid), null);
      throw new InsufficientPrivilegeException("Insufficient privilege exception." , "RADIUS_SERVER_INSUFFICIENT_PRIVILEGE",
               new Object[] { getPrincipalInSession() });      
    }
  }

   

  /**
   * Lookup the action key associated with the action.
   */
  protected AdminActionKey lookupActionKey(String action)
  {
    // Matching is exact and case-sensitive; any other action string, including "read", throws
    // IllegalArgumentException.
    if (action.equals("CREATE")) {
      return AMAdminActionKey.AM_RADIUS_CREATE_SERVER;
    }
    else if (action.equals("DELETE")) {
      return AMAdminActionKey.AM_RADIUS_DELETE_SERVER;
    }
    else if (action.equals("UPDATE")) {
      return AMAdminActionKey.AM_RADIUS_UPDATE_SERVER;
    }
    else if (action.equals("READ")) {
      return AMAdminActionKey.AM_RADIUS_VIEW_SERVER;
    }

    throw new IllegalArgumentException("Unkown Action Type:" + action);
  }
  /**
   * Deletes the Host unless an AgentProtocolServer is still associated
   * with it.
   * 
   * @param guid
   * @throws DataNotFoundException
   * @throws ObjectInUseException
   * @throws InvalidArgumentException
   * @throws InsufficientPrivilegeException
   */
  protected void deleteHost(GUID guid) throws DataNotFoundException,
      ObjectInUseException, InvalidArgumentException,
      InsufficientPrivilegeException {

    // Attempt to find the APS, should fail
    try {
      // Any lookup failure, including not-found, is treated as no AgentProtocolServer, so the Host
      // is deleted; a Host still linked to one is kept.
      AgentProtocolServer aps = this.apsAccess.lookupByHostId(guid);
      if (aps != null) {
        trace.log(Level.VERBOSE,
            "deleteHost() APS associated with Host, won't delete");
        return;
      }
    }
    // It is normal here - not an error
    catch (Exception e) {
    }

    // No AgentProtocolServer is associated with this Host
    trace.log(Level.VERBOSE, "deleteHost() Deleting Host...");
    this.hostAdmin.delete(guid);
    trace.log(Level.VERBOSE, "deleteHost() Host deleted");
  }

  /**
   * Remove the Agent associated with this Host.
   * 
   * @param hostGuid
   * @throws InsufficientPrivilegeException
   * @throws DataNotFoundException
   * @throws InvalidArgumentException
   * @throws ObjectInUseException
   */
  protected void deleteAgent(GUID hostGuid) throws InsufficientPrivilegeException,
      DataNotFoundException, InvalidArgumentException, ObjectInUseException {

    // Lets see if an Agent associated with this Host
    Agent agent = agentLocator.lookupByHostId(hostGuid);

    // Reached only when the lookup above found an Agent; a not-found propagates, and
    // deleteAMRadiusServerInTransaction then reports false and keeps the Host.
    trace.log(Level.VERBOSE, "deleteAgent() Found Agent, deleting...");
    this.agentAdmin.delete(agent.getId());
    trace.log(Level.VERBOSE, "deleteAgent() Agent and Host deleted.");
  }

  /**
   * Common updates to data on all adds/updates.
   * 
   * @param server
   *            The RadiusServer to update.
   */
  protected void updateAccess(RadiusServerHBM server) {
    // Keep updated attributes current
    server.setLastUpdatedOn(Calendar.getInstance().getTime());
    // Stamps the time of this call and the session principal, so both reflect the caller of add or
    // update, not the time the row is written.
    server.setLastUpdatedBy(this.getPrincipalInSession());
  }

  /**
   * Must create an Agent object associated with a Host for the RadiusServer
   * we just added.
   * 
   * @param server
   * @throws InsufficientPrivilegeException 
   * @throws DuplicateDataException 
   * @throws InvalidArgumentException 
   * @throws ConcurrentUpdateException 
   * @throws DataNotFoundException 
   * @throws ObjectInUseException 
   */
  protected void createAgentAssociation(RadiusServerHBM server) 
    throws InsufficientPrivilegeException, DuplicateDataException,
           InvalidArgumentException, ConcurrentUpdateException, 
           DataNotFoundException, ObjectInUseException
  { 
      
    // Get the host
    Host host = server.getHost();

    // Try to find the agent for the host
    Agent agent = null;
    // An existing Agent for the Host is relinked and updated; a DataNotFoundException instead
    // builds a new Agent. Only new Agents receive the RBA defaults, and other lookup failures
    // propagate.
    try
    {
      agent = agentLocator.lookupByHostId(host.getId());
      trace.log(Level.VERBOSE, "createAgentAssoc() found existing Agent");

      prepareAgentForServerLink(agent, server);

      this.agentAdmin.update(agent);
      trace.log(Level.VERBOSE, "createAgentAssoc() linked existing Agent");
    }
    catch (DataNotFoundException e) {
      trace.log(Level.VERBOSE, "createAgentAssoc() no existing Agent");
      
      // Initialize a new agent
      agent = new Agent();

      prepareAgentForServerLink(agent, server);

      setRBADefaultsIfTAZ(agent);

      this.agentAdmin.add(agent);
      trace.log(Level.VERBOSE, "createAgentAssoc() created new Agent");
      
      
    }
  }
  
  /**
   * Applies the tokenless RBA defaults when the token strategy is not licensed.
   * 
   * @param agent
   */
  private void setRBADefaultsIfTAZ(Agent agent) {
    // Applies only when the token strategy is not licensed for the product: LDAP password becomes
    // the required primary method and a fixed two-element set of credential types is accepted.
    AMTokenStrategy tokenStrat = new AMTokenStrategy();
    if (!RadiusLicenseCheck.isStrategyLicensed(ProductInfo.getProductId(),
        tokenStrat.getId())) {
      
      agent.setRequiredRbaPrimaryAuthnMethod(RBAPrimaryAuthnMethod.LDAP_PASSWORD);
      
      Set<CredentialType> credTypes = 
        new HashSet<CredentialType>(Arrays.asList(
            new CredentialType[] {
                CredentialType.AUTHN_ARTIFACT, 
                CredentialType.NATIVE_SECURID}));
      agent.setAcceptedCredentialTypes(credTypes);

    }
  }

  /**
   * Overwrites host, domain, a fixed client type value of 3, enabled and IP protection on every
   * call, so relinking an existing Agent resets these fields.
   */
  protected void prepareAgentForServerLink(Agent agent, RadiusServerHBM server)
  {
    // If created or found set some properties that must match
    // This is for new, created or found Agents
    agent.setHost(server.getHost());
    agent.setSecurityDomainId(server.getSecurityDomainId());
    agent.setClientType(3);
    agent.setEnabled(true);
    agent.setIpProtected(true);

    // Node secret is only applied when the server carries one
    if (server.getAgentNodeSecret() != null) {
      // The sent flag and update time change only when a node secret is supplied; with a null
      // secret the Agent's existing secret fields are left as they were.
      agent.setSentNodeSecret(true);

      agent.setNodeSecret(server.getAgentNodeSecret());

      agent.setLastUpdatedOn(Calendar.getInstance().getTime());
    }
  }

/**
 * This will return an array maintaining the following order to information:
 * 0 - Host Name
 * 1 - Server ID
 * 2 - Security domain ID
 */
protected static String[] getServerDomainObjectArray(RadiusServerHBM server)
{
  // Entries stay null where the server lacks that part, e.g. a server not yet saved has null at
  // index 1.
  String[] result = new String[3];

  if (server.getHost() != null && server.getHost().getName() != null)
    result[0] = server.getHost().getName();
  if (server.getId() != null)
    result[1] = server.getId().getId();
  if (server.getSecurityDomainId() != null)
    result[2] = server.getSecurityDomainId().getId();

  return result;
}

  /******************************************************************
   *
   * Administration implementation methods
   *
   ******************************************************************/

  @Override
  protected String getAdminResource()
  {
    // Names the same "RADIUS_SERVER" resource that the authorization checks in this class use.
    return "RADIUS_SERVER";
  }

  @Override
  protected AuditLog getAuditLogger()
  {
    return audit;
  }

  /*******************************************************************
   *
   * Spring container support methods
   *
   *******************************************************************/

  public AgentAdministration getAgentAdmin() {
    return this.agentAdmin;
  }

  public void setAgentAdmin(AgentAdministration agentAdmin) {
    this.agentAdmin = agentAdmin;
  }

  public HostAdministration getHostAdmin() {
    return this.hostAdmin;
  }

  public void setHostAdmin(HostAdministration hostAdministration) {
    this.hostAdmin = hostAdministration;
  }

  public RadiusServerAccess getServerAccess() {
    return this.serverAccess;
  }

  public void setServerAccess(RadiusServerAccess serverAccess) {
    this.serverAccess = serverAccess;
  }

  /**
   * @return Returns the agentLocator.
   */
  public AgentLocator getAgentLocator() {
    return this.agentLocator;
  }

  /**
   * @param agentLocator
   *            The agentLocator to set.
   */
  public void setAgentLocator(AgentLocator agentLocator) {
    this.agentLocator = agentLocator;
  }

  public AgentProtocolServerAccess getApsAccess() {
    return this.apsAccess;
  }

  public void setApsAccess(AgentProtocolServerAccess apsAccess) {
    this.apsAccess = apsAccess;
  }


  public XUIConnectionManager getXuiConnMgr() {
    return this.xuiConnMgr;
  }

  public void setXuiConnMgr(XUIConnectionManager xuiConnMgr) {
    this.xuiConnMgr = xuiConnMgr;
  }


  @Override
  public boolean isRadiusConfigured(GUID realmGUID) throws InvalidArgumentException, DataNotFoundException, RadiusServerConfigurationException {
    // The domain is validated first, and only a missing primary server counts as not configured.
    SecurityDomainUtil.validateSecurityDomainWithDNFE(realmGUID);

    boolean isRadiusServerConfigured = true;
    try {
      serverAccess.lookupPrimaryServerBySecurityDomain(realmGUID);
    } catch (DataNotFoundException e) {
      throw new RadiusServerConfigurationException(
          RadiusFailureCauses.RADIUS_SERVER_IS_NOT_CONFIGURED, 
          "RADIUS server is not configured", "RADIUS_SERVER_NOT_CONFIGURED", null);
    }

    if(isRadiusServerConfigured) {
      try {
        // A primary on record is not enough: the SBR connection must also open, and its failure is
        // rethrown as a configuration error that keeps the original causes, message, key and
        // parameters.
        xuiConnMgr.getAccess().initXUIConnection();
      } catch (RadiusSystemException exp) {
        throw new RadiusServerConfigurationException(exp.getExpectionCauses(), exp.getMessage(), exp.getMessageKey(), exp.getParameters());
      }
    }

    // Returns true on every path that does not throw.
    return isRadiusServerConfigured;
  }

  @Override
  public com.rsa.authmgr.internal.radius.jaxb.server.SBRRadiusServer getRegisteredRADIUSServer(String adminUsername, String adminPassword, String radiusSrvHostname) throws InvalidConfigurationException {

    String xuiURLForRegRadiusServer = XUI_BASE_URI;
    // Opens a one-off connection with the given credentials and a custom SSL factory, bypassing
    // xuiConnMgr, and reads the whole server list.
    XUIAccess xuiAccess = new XUIAccessImpl(XUIConnectionManagerImpl.createXUIConnectionUsingCustomSSLFactory(
        adminUsername, adminPassword, radiusSrvHostname));

    String xmlPayload = xuiAccess.read(xuiURLForRegRadiusServer);
    if (StringUtils.isBlank(xmlPayload)) {
      throw new InvalidConfigurationException("Unable to retrive the registered RADIUS server entry from SBR - " + radiusSrvHostname, "RADIUS_SERVER_NOT_REGISTERED_TO_SBR", 
          new Object[] { radiusSrvHostname } );
    }

    // Returns the first entry of the list; an empty but non-blank list throws
    // IndexOutOfBoundsException.
    return (SBRRadiusServer) convertToReplicaListFromXML(xmlPayload).getServer().get(0);
  }

  @Override
  public boolean testRADIUSServerXUIConnection(String adminUsername, String adminPassword, String radiusSrvHostname) {

    String xuiURLForRegRadiusServer = XUI_BASE_URI;
    XUIAccess xuiAccess = new XUIAccessImpl(XUIConnectionManagerImpl.createXUIConnectionUsingCustomSSLFactory(
        adminUsername, adminPassword, radiusSrvHostname));

    // Only XUI and connection failures mean false; any other RadiusSystemException cause
    // propagates, and a successful read of the list means true.
    try {
      xuiAccess.read(xuiURLForRegRadiusServer);
    }
    catch (RadiusSystemException e) {
      if ((e.getExpectionCauses() == RadiusFailureCauses.XUI_ISSUES) 
          || e.getExpectionCauses() == RadiusFailureCauses.RADIUS_SERVER_CONNECTION_FAILURE) {
        return false;
      }
      
      throw e;
    }
    return true;
  }

  @Override
  public SBRRadiusServerList getAllRegisteredRADIUSServers(GUID securityDomain) throws InvalidConfigurationException {

    // Uses the shared connection; securityDomain does not filter the read and appears only in the
    // error message.
    String xmlPayload = this.xuiConnMgr.getAccess().read(XUI_BASE_URI);
    SBRRadiusServerList listOfReplicas = convertToReplicaListFromXML(xmlPayload);

    if (StringUtils.isBlank(xmlPayload)) {
      String message = "Unable to retrive the registered RADIUS server entries from SBR for Security Domain " + securityDomain;
      throw new InvalidConfigurationException(message, "RADIUS_SERVER_NOT_REGISTERED_TO_SBR", 
          new Object[] { securityDomain });
    }

    return listOfReplicas;
  }

  @Override
  public RadiusServer lookupRADIUSServerFromSBR(String hostname,
      GUID securityDomainGUID) throws InsufficientPrivilegeException,
      DataNotFoundException {


    SBRRadiusServer sbrRadiusServer;
    try {

      // Both replica access failures and a missing SBR entry end in the same DataNotFoundException
      // below; InsufficientPrivilegeException from the lookup propagates.
      sbrRadiusServer = lookupSBRRadiusServer(hostname, securityDomainGUID);
      return new RadiusServer(sbrRadiusServer);

    } catch (RadiusReplicationDataAccessException ex) {

      trace.log(Level.ERROR, "Error loading Replica info: " + ex);

    } catch (DataNotFoundException dnfeFromSBR) {

      trace.log(Level.ERROR, "Unable to lookup the RADIUS server from SBR: " + dnfeFromSBR);

    }

    throw new DataNotFoundException("Unable to lookup RADIUS Server information from SBR Server", "RADIUS_SERVER_NOT_FOUND");
  }

  @Override
  public RadiusServer lookupRADIUSServer(GUID radiusServerGUID)
      throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException {

    // The local lookup applies license and READ checks first; its host name and domain then drive
    // the SBR lookup, and a missing SBR entry propagates as DataNotFoundException.
    RadiusServerHBM radiusServerHBM = lookup(radiusServerGUID);
    String hostname = radiusServerHBM.getHost().getName();
    GUID securityDomainGUID = radiusServerHBM.getSecurityDomainId();

    SBRRadiusServer sbrRadiusServer;
    try {

      sbrRadiusServer = lookupSBRRadiusServer(hostname, securityDomainGUID);
      return new RadiusServer(radiusServerHBM, sbrRadiusServer);

    } catch (RadiusReplicationDataAccessException ex) {

      trace.log(Level.ERROR, "Unable to access RADIUS replication data: " + ex);
      throw new DataNotFoundException("Unable to lookup RADIUS Server information", "RADIUS_SERVER_NOT_FOUND");

    }
  }

  @Override
  public String[] retrieveAlternateIps(RadiusServer server)
      throws InsufficientPrivilegeException, DataNotFoundException,
      InvalidArgumentException {
    // Same lookup as the RadiusServerHBM overload, again without license or authorization checks.
    Agent radiusServerAgent = agentLocator.lookupByHostId(server.getHost().getId());
    String[] alternateIps = new String[radiusServerAgent.getAlternateIpAddresses().size()];
    return radiusServerAgent.getAlternateIpAddresses().toArray(alternateIps);
  }

  @Override
  public Collection<RadiusServer> searchRADIUSServer(Filter filter, GUID sdGuid)
      throws UnexpectedDataStoreException, InsufficientPrivilegeException,
      DataNotFoundException, InvalidArgumentException {
    RadiusLicenseCheck.checkRadiusLicense("View Radius Server");

    trace.log(Level.VERBOSE, "Entering search()");

    if (filter == null) {
      throw new InvalidArgumentException("Search requires non-null Filter",
        "INVALID_GUID");
    }

    SecurityDomainUtil.validateSecurityDomain(sdGuid);

    // Check access
    this.checkAuth("READ", sdGuid);

    // Same checks as search(filter, sdGuid), but each result is combined with its SBR entry,
    // costing one remote read per readable server.
    Collection<RadiusServerHBM> results = this.serverAccess.search(filter, sdGuid);

    trace.log(Level.VERBOSE,
      "Exiting search(filter, guid) => " + results.size() + " servers");

    return buildCollectionOfRadiusServer(results);
  }




  @Override
  public Collection<RadiusServer> searchRADIUSServer(GUID sdGuid)
      throws UnexpectedDataStoreException, InsufficientPrivilegeException,
      DataNotFoundException, InvalidArgumentException {
    // Filter.empty() makes this every server in the domain.
    return searchRADIUSServer(Filter.empty(), sdGuid);
  }




  @Override
  public Collection<RadiusServer> searchRADIUSServer()
      throws UnexpectedDataStoreException, InsufficientPrivilegeException,
      DataNotFoundException, InvalidArgumentException {
    RadiusLicenseCheck.checkRadiusLicense("View Radius Server");

    trace.log(Level.VERBOSE, "Entering searchRADIUSServer()");

    // Loads servers from all domains; buildCollectionOfRadiusServer drops those the principal
    // cannot read.
    Collection<RadiusServerHBM> results = this.serverAccess.findAll();

    trace.log(Level.VERBOSE,
      "Exiting searchRADIUSServer() => " + results.size() + " servers");

    return buildCollectionOfRadiusServer(results);
  }

  /**
   * Checks the SBR to see if all radius servers are enabled for replication.
   * If not enabled, force enables replication.
   * 
   * @throws InsufficientPrivilegeException
   * @throws DataNotFoundException
   * @throws InvalidArgumentException
   * @throws RadiusReplicationDataAccessException
   */
  @Override
  public void ensureRadiusReplicationIsEnabled(GUID securityDomainGuid)
    throws InvalidArgumentException, InsufficientPrivilegeException,
    DataNotFoundException, RadiusReplicationDataAccessException {

    // For each server in the domain: read its SBR entry, restarting a replica once if it is
    // missing; a missing primary aborts the call and a missing replica is skipped. Entries that
    // are not enabled get UPDATE authorization, enable and address set, are written, audited and
    // reread to confirm.
    RadiusLicenseCheck.checkRadiusLicense("Update Radius Server");
    
    Collection<RadiusServerHBM> radiusServers = 
      this.serverAccess.search(securityDomainGuid);

    for (RadiusServerHBM radiusServer : radiusServers) {  
      SBRRadiusServer radiusSerevrFromSBR = null;
      String hostname = radiusServer.getHost().getName();
      // Only replicas are restarted when missing; a primary is expected to be present already.
      boolean attemptReplicaRegistrationIfMissing = (! radiusServer.isPrimaryRadiusServer());
      
      try {
        radiusSerevrFromSBR = lookupSBRRadiusServer(hostname, securityDomainGuid, 
            attemptReplicaRegistrationIfMissing);
      } catch (DataNotFoundException de) {
        // Primary is supposed to exist, if it doesn't then it is DNFE
        // but a missing replica is skipped
        audit.logSystemEvent(AMSystemActionKey.RADIUS_REPLICATION_SERVER_CONFIG_CHECK, Result.FAIL, 
            AMReasonKey.AM_LOAD_RADIUS_SERVER_CONFIG_FAILED, de, hostname);
        trace.log(Level.ERROR, "Error while trying to load data from radius service for hostname " + hostname, de);
        
        if(radiusServer.isPrimaryRadiusServer()) {
          // Aborts the loop, so servers later in the collection are not checked.
          throw de;
        }
        else {
          // it appears that this is a replica that is not yet registered to the primary
          // lets skip this try to enable this server, lets move on to next server
          continue;
        }
      }
      
      // If it is enabled for replication, then we don't have to worry about it
      // If it is not enabled for replication, lets forcibly enable it
      if( ! Boolean.valueOf(radiusSerevrFromSBR.getEnable()) ) {
        checkAuth("UPDATE", radiusServer);

        // The address is replaced by the Host's primary IP alone, dropping any alternate IPs it
        // listed.
        updateAllNecessaryReplicationFields(radiusServer, radiusSerevrFromSBR);

        // A replica access failure here propagates and stops the loop.
        executeXUIUpdate(radiusServer.getHost().getName(), radiusServer.getSecurityDomainId(), radiusSerevrFromSBR);
        trace.log(Level.VERBOSE, "Force Enabling replication for RADIUS server\"" + radiusServer.getHost().getName() + "\" ");
        audit.logAdminEvent(AMAdminActionKey.AM_ENABLE_RADIUS_REPLICATION,
            radiusServer.getSimpleDomainObjectDetails());

        // Reread so the logged state is what SBR now reports, not the object just sent.
        radiusSerevrFromSBR = lookupSBRRadiusServer(radiusServer.getHost().getName(), securityDomainGuid);
        if(!Boolean.valueOf(radiusSerevrFromSBR.getEnable())) {
          trace.log(Level.ERROR, "Force enabling replication failed for RADIUS server \"" + radiusServer.getHost().getName() + "\" ");
        }
        
        checkReplicationStatusAndLog(radiusSerevrFromSBR);
      }
    }
  }

  private SBRRadiusServer lookupSBRRadiusServer(String hostname, GUID securityDomainGuid,
      boolean attemptReplicaServerRegistrationIfMissing) throws InsufficientPrivilegeException,
      RadiusReplicationDataAccessException, DataNotFoundException {
    
    SBRRadiusServer radiusServerFromSBR = null;
    try {
      // Retries the lookup once after a restart; a second miss propagates as
      // DataNotFoundException, and a restart failure is only logged by the trigger, so the retry
      // still runs.
      radiusServerFromSBR = lookupSBRRadiusServer(hostname, securityDomainGuid);
    } catch (DataNotFoundException e) {
      if(!attemptReplicaServerRegistrationIfMissing) {
        throw e;
      }
      
      triggerReplicaRadiusRegistrationWithPrimary(hostname);
      radiusServerFromSBR = lookupSBRRadiusServer(hostname, securityDomainGuid);
    }
    return radiusServerFromSBR;
  }

  @Override
  public void removeOrphanedSBRRadiusServers(GUID securityDomainGuid)
      throws InvalidArgumentException {
    // Makes no authorization check. Local names come from Host names and SBR names from entry ids,
    // compared exactly; e.g. local {a,b} against SBR {a,b,c} deletes only c.
    RadiusLicenseCheck.checkRadiusLicense("Update Radius Server");

    Collection<RadiusServerHBM> radiusServers = this.serverAccess.search(securityDomainGuid);

    // Read the radius servers registered in SBR
    SBRRadiusServerList sbrServerList = getAllRegisteredRADIUSServers(securityDomainGuid);

    Set<String> amRadiusServerNames = loadRadiusServerNamesFromAM(radiusServers);

    for (com.rsa.authmgr.internal.radius.jaxb.server.SBRRadiusServer sbrRadiusServer : sbrServerList.getServer()) {
      if(isOrphanedSBRRadiusServer(sbrRadiusServer, amRadiusServerNames) ) {
        removeOrphanedSBRRadiusServer(sbrRadiusServer, securityDomainGuid);
      }
    }

  }

  @Override
  public boolean isAMRadiusServerListConsistentWithSBRRadiusServerList(
      GUID securityDomainGuid) throws InvalidArgumentException {

    // Set equality ignores order and duplicates, so two entries for the same name on one side
    // still match one on the other.
    Collection<RadiusServerHBM> amRadiusServers = this.serverAccess.search(securityDomainGuid);
    Set<String> amRadiusServerNamesSet = loadRadiusServerNamesFromAM(amRadiusServers);

    // Read the radius servers registered in SBR
    SBRRadiusServerList sbrServerList = getAllRegisteredRADIUSServers(securityDomainGuid);
    Set<String> sbrRadiusServerNamesSet = loadRadiusServerNamesFromSBR(sbrServerList.getServer());

    return amRadiusServerNamesSet.equals(sbrRadiusServerNamesSet);
  }

  private Set<String> loadRadiusServerNamesFromAM(
      Collection<RadiusServerHBM> amRadiusServers) {

    Set<String> amRadiusServerNames = new HashSet<String>();

    for (RadiusServerHBM amRadiusServer : amRadiusServers) {
      // A server whose Host is null throws NullPointerException here.
      String name = amRadiusServer.getHost().getName();
      amRadiusServerNames.add(name);
    }

    return amRadiusServerNames;
  }

  private Set<String> loadRadiusServerNamesFromSBR(
      List<com.rsa.authmgr.internal.radius.jaxb.server.SBRRadiusServer> sbrRadiusServers) {

    Set<String> sbrRadiusServerNames = new HashSet<String>();

    for (com.rsa.authmgr.internal.radius.jaxb.server.SBRRadiusServer sbrRadiusServer : sbrRadiusServers) {
      // A null entry id is added as a null member and never equals any local name.
      String name = sbrRadiusServer.getId();
      sbrRadiusServerNames.add(name);
    }

    return sbrRadiusServerNames;
  }

  private void removeOrphanedSBRRadiusServer(
      SBRRadiusServer sbrRadiusServer, GUID securityDomainGuid) {
    String sbrHostname = sbrRadiusServer.getId();

    // The audit result follows the boolean from SBR; an exception from the delete propagates and
    // stops the caller's loop.
    if (deleteSBROnlyByHostname(sbrHostname, securityDomainGuid)) {
      audit.logSystemEvent(
        AMSystemActionKey.UNUSED_RADIUS_SERVER_CONFIG_DETECTED_AND_REMOVED,
        Result.SUCCESS,
        AMReasonKey.AM_RADIUS_SERVER_CONFIG_DELETE_SUCCESS,
        sbrHostname);
      trace.log(Level.VERBOSE, "Removed orphaned SBR server with hostname \"" + sbrHostname + "\" ");
    }else {
      audit.logSystemEvent(
        AMSystemActionKey.UNUSED_RADIUS_SERVER_CONFIG_DETECTED_AND_REMOVED,
        Result.FAIL,
        AMReasonKey.AM_RADIUS_SERVER_CONFIG_DELETE_FAILED,
        sbrHostname);
      trace.log(Level.ERROR, "Failed to remove orphaned SBR server with hostname \"" + sbrHostname + "\" ");
    }    
  }

  private boolean isOrphanedSBRRadiusServer(
      com.rsa.authmgr.internal.radius.jaxb.server.SBRRadiusServer sbrRadiusServer,
      Set<String> amRadiusServerNames) {

    // The check is an exact, case-sensitive match of the SBR id against local Host names.
    String sbrHostname = sbrRadiusServer.getId();

    return (!amRadiusServerNames.contains(sbrHostname));
  }

  private void triggerReplicaRadiusRegistrationWithPrimary(
      String replicaHostname) {

    try {
      // Stop comes before start, so a service that is already running still restarts; any failure
      // is audited and traced but swallowed.
      this.radiusServiceController.stopIfRunning(replicaHostname);
      this.radiusServiceController.startIfNotRunning(replicaHostname);
      audit.logSystemEvent(
        AMSystemActionKey.RADIUS_REPLICA_RESTART_TO_REGISTER_WITH_PRIMARY,
        Result.SUCCESS,
        AMReasonKey.AM_RADIUS_SERVICE_RESTART_SUCCESS,
        replicaHostname);
    }
    catch (Exception e) {
      audit.logSystemEvent(
        AMSystemActionKey.RADIUS_REPLICA_RESTART_TO_REGISTER_WITH_PRIMARY,
        Result.FAIL,
        AMReasonKey.AM_RADIUS_SERVICE_RESTART_FAILED, e,
        replicaHostname);
      trace.log(Level.ERROR,
        "Error while attempting to restart RADIUS service on host " +
          replicaHostname, e);
    }

  }

  private void checkReplicationStatusAndLog(
      SBRRadiusServer sbrAfterEnablingReplication) {
    // Nothing is logged when the entry is enabled; otherwise the event type follows the entry's
    // own primary flag.
    if(!Boolean.valueOf(sbrAfterEnablingReplication.getEnable())) {
      if(Boolean.valueOf(sbrAfterEnablingReplication.getPrimary())) {
        audit.logSystemEvent(AMSystemActionKey.INVALID_REPLICATION_STATE_PRIMARY, Result.FAIL,
            AMReasonKey.INVALID_RADIUS_REPLICATION_STATE, sbrAfterEnablingReplication.getId());
      }
      else {
        audit.logSystemEvent(AMSystemActionKey.INVALID_REPLICATION_STATE_REPLICA, Result.FAIL,
            AMReasonKey.INVALID_RADIUS_REPLICATION_STATE, sbrAfterEnablingReplication.getId());
      }
    }
  }

  private void updateAllNecessaryReplicationFields(RadiusServerHBM radiusServer,
      SBRRadiusServer radiusSerevrFromSBR) {
    // Only enable and address change; the other fields read from SBR are written back unchanged.
    radiusSerevrFromSBR.setEnable(Boolean.TRUE.toString());
    radiusSerevrFromSBR.setAddress(radiusServer.getHost().getPrimaryIpAddress());
  }

  private Collection<RadiusServer> buildCollectionOfRadiusServer(
      Collection<RadiusServerHBM> serverCollection) throws DataNotFoundException, InsufficientPrivilegeException {
    Collection<RadiusServer> returnResults = new ArrayList<RadiusServer>();

    for (RadiusServerHBM server : serverCollection) {

      // Servers the principal cannot read are dropped silently, without an audit.
      if(isAuthz("READ", server)) {

        String hostname = server.getHost().getName();
        GUID securityDomainGUID = server.getSecurityDomainId();
        returnResults.add(new RadiusServer(server, safeLookupSBRRadiusServerForListing(hostname, securityDomainGUID)));

      }



    }
    return returnResults;
  }

  private SBRRadiusServer safeLookupSBRRadiusServerForListing(String hostname,
      GUID securityDomainGUID) {
    SBRRadiusServer sbrRadiusServer = null;
    try {

      // Every failure, including Errors since Throwable is caught, gives a placeholder entry whose
      // status is CANNOT_DETERMINE, so one unreachable or missing SBR entry does not fail the
      // whole listing.
      sbrRadiusServer = lookupSBRRadiusServer(hostname, securityDomainGUID);
  
    } catch(Throwable ex){

      trace.log(Level.VERBOSE, "Couldn't get RADIUS information from SBR => " + ex.getMessage());
      
      // Fall back to a placeholder server whose status cannot be determined
      sbrRadiusServer = new SBRRadiusServer();
      sbrRadiusServer.setStatus(RadiusReplicationStatus.CANNOT_DETERMINE.decoratedStatus());
      
    }
    return sbrRadiusServer;
  }

  private SBRRadiusServerList convertToReplicaListFromXML(String xmlPayload) {
    // Shares jaxbContext with the other conversions, so init must have run.
    return (SBRRadiusServerList) JAXBUtil.convertFromXMLToObject(xmlPayload, "RADIUS server list", this.jaxbContext);
  }



  public PlatformTransactionManager getPlatformTransactionManager() {
    return platformTransactionManager;
  }



  public void setPlatformTransactionManager(PlatformTransactionManager platformTransactionManager) {
    this.platformTransactionManager = platformTransactionManager;
  }
  public AgentAccess getAgentAccess() {
    return agentAccess;
  }

  public void setAgentAccess(AgentAccess agentAccess) {
    this.agentAccess = agentAccess;
  }

  private void enableSBRServerReplication(String hostname, SBRRadiusServer server, XUIAccess xuiAccess) 
    throws RadiusReplicationDataAccessException, DataNotFoundException {
    // Force replication on and point the entry at this node's address
    server.setEnable("true");
    // The address becomes this node's IP from Global, whatever hostname the entry belongs to.
    server.setAddress(Global.NODE_IP);

    executeXUIUpdate(hostname, server, xuiAccess);
  }

  @Override
  public void enableSBRServerReplication(GUID realmId )
    throws RadiusReplicationDataAccessException, InsufficientPrivilegeException, DataNotFoundException {
    // Targets this node's own hostname over the shared connection, with the lookup applying
    // license and READ checks.
    enableSBRServerReplication(Global.NODE_HOSTNAME, lookupSBRRadiusServer(Global.NODE_HOSTNAME, realmId), this.xuiConnMgr.getAccess());
  }

  @Override
  public void enableSBRServerReplication(String hostname, XUIAccess connection)
    throws RadiusReplicationDataAccessException, DataNotFoundException {
    // Works on any host through the given connection and makes no license or authorization check,
    // since both lookup and write use the XUIAccess overloads.
    enableSBRServerReplication(hostname, lookupSBRRadiusServer(hostname, connection), connection);
  }

  public void setRadiusServiceController(
      RadiusServiceController radiusServiceController) {
    this.radiusServiceController = radiusServiceController;
  }

}
