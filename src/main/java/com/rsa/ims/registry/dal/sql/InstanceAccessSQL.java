/*
 * Reads and writes the instance registry in a relational database, mostly through plain JDBC on
 * connections borrowed from Spring's JdbcDaoSupport, and through JdbcTemplate for the version
 * table. Instances live in IMS_INSTANCE. Their nodes live in IMS_INSTANCE_NODE, with extra
 * addresses in IMS_INSTANCE_NODE_ADDRESSES, and liveness and primary flags come from
 * IMS_REPLICATION_SITE_STATUS. Each method that borrows its own connection follows one pattern: it
 * runs prepared statements closed in finally blocks, traces and audits any SQLException before
 * wrapping it in UnexpectedDataStoreException, and releases the connection last. Deregistering an
 * instance deletes node addresses, nodes, component dependencies, patches, extensions and
 * components before the instance row itself.
 */
package com.rsa.ims.registry.dal.sql;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.Global;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.common.SQLErrorHelper;
import com.rsa.ims.common.SQLTricks;
import com.rsa.ims.common.TimestampHelper;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.registry.dal.InstanceAccess;
import com.rsa.ims.registry.data.Instance;
import com.rsa.ims.registry.data.InstanceVersion;
import com.rsa.ims.registry.data.Node;
import com.rsa.ims.registry.data.Status;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

/**
 *
 * The SQL implementation of the <code>InstanceAccess</code> interface
 * to read/write instance data from/to the database using SQL statement
 *
 */
public final class InstanceAccessSQL extends JdbcDaoSupport implements InstanceAccess
{
   /**
    * Engine trace facade instance
    */
   private static TraceLog trace = TraceLog.getTraceLogger(InstanceAccessSQL.class);

   /**
    * AuditLog instance
    */
   private static AuditLog auditLog = AuditLogFactory.getLog(InstanceAccessSQL.class);

   /**
    * Classifies SQLExceptions for registerInstance and updateInstance, where the code 1 is handled
    * as a unique constraint violation. It is either injected through setErrorHelper or built by
    * initDao from a live connection, and it must be set before either of those methods meets a
    * database error, since both switch on its result.
    */
   private SQLErrorHelper errorHelper;

   /**
    * Set the <code>SQLErrorHelper</code> helper instance for this DAO
    * 
    * @param errorHelper The <code>SQLErrorHelper</code> instance
    */
   public void setErrorHelper(SQLErrorHelper errorHelper)
   {
      this.errorHelper = errorHelper;
   }
   
   /**
    * Initialize the DAO instance with a <code>SQLErrorHelper</code> helper instance
    */
   @Override
   protected void initDao() throws Exception
   {
      // Borrows a connection only so the helper can be constructed from it, and returns it in the
      // finally block even if the constructor throws. In Spring's usual lifecycle initDao runs
      // after properties are set, so a helper built here replaces one injected earlier.
      Connection con = this.getConnection();
      try
      {
         this.errorHelper = new SQLErrorHelper(con);
      }
      finally
      {
         this.releaseConnection(con);
      }
   }

   /**
    * Inserts one IMS_INSTANCE row under a freshly generated GUID, taking NAME from the instance's
    * hostname. The GUID is set on the instance only after the insert succeeds and the connection
    * is released, so a failed registration leaves the passed instance without the new id.
    */
   public GUID registerInstance(Instance instance)
         throws DuplicateDataException, UnexpectedDataStoreException
   {
      IMSGUID guid = new IMSGUID();

      Connection con = this.getConnection();
      try
      {
         String stmt = "INSERT INTO " +
            "IMS_INSTANCE " +
            "(ID, NAME, CPU_COUNT, DESCRIPTION) " +
            "VALUES (?, ?, ?, ?)";
         PreparedStatement ps = con.prepareStatement(stmt);
         try
         {
            int pidx = 0;
            ps.setString(++pidx, guid.getId());
            ps.setString(++pidx, instance.getHostname());
            ps.setInt(++pidx, instance.getCpuCount());
            ps.setString(++pidx, instance.getDescription());
            int c = ps.executeUpdate();
            // An insert reporting any count other than one is treated as a store failure; this
            // exception is not an SQLException, so it bypasses the catch below and only the
            // finally blocks run.
            if (c != 1)
            {
               throw new UnexpectedDataStoreException("Unable to insert to IMS_INSTANCE");
            }
         }
         finally
         {
            ps.close();
         }
      }
      catch (SQLException e)
      {
         // Code 1, a unique constraint violation, means another instance already uses this name
         // and is reported as DuplicateDataException carrying the hostname; every other code is
         // traced, audited as a failed registration and wrapped.
         switch(this.errorHelper.analyzeSQLException(e))
         {
            // unique constraint violation
            case 1:
               throw new DuplicateDataException("Duplicate instance name.",
                     "REGISTRY_DUPLICATE_INSTANCE", instance.getHostname());

            default :
               trace.log(Level.ERROR, "Unexpected database exception " +
                     "while register an instance", e);
               auditLog.logSystemEvent(SystemActionKey.REGISTRY_INSTANCE_REGISTRATION,
                     Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e, instance.getHostname());
               throw new UnexpectedDataStoreException(e);
         }
      }
      finally
      {
         this.releaseConnection(con);
      }

      instance.setGuid(guid);
      return guid;
   }

   /**
    * Rewrites name, CPU count and description of the row matching the instance GUID; the GUID
    * itself is never changed. The instance must already carry a GUID, since its id is bound into
    * the WHERE clause.
    */
   public void updateInstance(Instance instance)
         throws DuplicateDataException, DataNotFoundException,
         UnexpectedDataStoreException
   {
      Connection con = this.getConnection();
      try
      {
         String stmt = "UPDATE " +
            "IMS_INSTANCE SET NAME = ?, CPU_COUNT = ?, DESCRIPTION = ? " +
            "WHERE ID = ?";
         PreparedStatement ps = con.prepareStatement(stmt);
         try
         {
            int pidx = 0;
            ps.setString(++pidx, instance.getHostname());
            ps.setInt(++pidx, instance.getCpuCount());
            ps.setString(++pidx, instance.getDescription());
            ps.setString(++pidx, instance.getGuid().getId());
            int c = ps.executeUpdate();
            // Zero updated rows means no instance has this GUID; the DataNotFoundException thrown
            // here is not an SQLException, so it passes the catch untouched while the finally
            // blocks still close the statement and release the connection.
            if (c != 1)
            {
               throw new DataNotFoundException("Instance not found.",
                     "REGISTRY_INSTANCE_NOT_FOUND", instance.getGuid());
            }
         }
         finally
         {
            ps.close();
         }
      }
      catch (SQLException e)
      {
         // Renaming onto a name another instance already holds violates the unique constraint and
         // surfaces as DuplicateDataException, mirroring registerInstance.
         switch(this.errorHelper.analyzeSQLException(e))
         {
            // unique constraint violation
            case 1:
               throw new DuplicateDataException("Duplicate Instance Name.",
                     "REGISTRY_DUPLICATE_INSTANCE", instance.getHostname());

            default:
               trace.log(Level.ERROR, "Unexpected database exception " +
                     "while update an instance", e);
               auditLog.logSystemEvent(SystemActionKey.REGISTRY_INSTANCE_UPDATE,
                     Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e, instance.getHostname());
               throw new UnexpectedDataStoreException(e);
         }
      }
      finally
      {
         this.releaseConnection(con);
      }
   }

   /**
    * Resolves an exact instance name to its GUID. Only the first matching row is read; an unknown
    * name raises DataNotFoundException from inside the try, which the SQLException handler does
    * not catch.
    */
   public GUID lookupInstanceID(String instanceName)
         throws DataNotFoundException, UnexpectedDataStoreException
   {
      String instance_id = null;

      Connection con = this.getConnection();
      try
      {
         String stmt = "SELECT ID " +
            "FROM IMS_INSTANCE " +
            "WHERE NAME = ?";
         PreparedStatement ps = con.prepareStatement(stmt);
         try
         {
            ps.setString(1, instanceName);
            ResultSet rs = ps.executeQuery();
            try
            {
               if (rs.next())
               {
                  int pidx = 0;
                  instance_id = rs.getString(++pidx);
               }
               else
               {
                  throw new DataNotFoundException("Instance not found.",
                        "REGISTRY_INSTANCE_NAME_NOT_FOUND");
               }
            }
            finally
            {
               rs.close();
            }
         }
         finally
         {
            ps.close();
         }
      }
      catch (SQLException e)
      {
         trace.log(Level.ERROR, "Unexpected database exception " +
               "while looking up an instance name", e);
         auditLog.logSystemEvent(SystemActionKey.REGISTRY_INSTANCE_LOOKUP,
               Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e);
         throw new UnexpectedDataStoreException(e);
      }
      finally
      {
         this.releaseConnection(con);
      }

      // Reached only when a row was found, since the not-found branch throws before getting here.
      return new IMSGUID(instance_id);
   }

   /**
    * Loads the single instance with this GUID through extractInstance; a missing row raises
    * DataNotFoundException, so the method never returns null.
    */
   public Instance lookupInstance(GUID guid)
         throws DataNotFoundException, UnexpectedDataStoreException
   {
      Instance instance = null;

      Connection con = this.getConnection();
      try
      {
         String stmt = "SELECT " +
            "ID, NAME, CPU_COUNT, DESCRIPTION " +
            "FROM IMS_INSTANCE " +
            "WHERE ID = ?";
         PreparedStatement ps = con.prepareStatement(stmt);
         try
         {
            ps.setString(1, guid.getId());
            ResultSet rs = ps.executeQuery();
            try
            {
               if (rs.next())
               {
                  instance = this.extractInstance(rs);
               }
               else
               {
                  throw new DataNotFoundException("Instance not found.",
                        "REGISTRY_INSTANCE_NOT_FOUND", guid);
               }
            }
            finally
            {
               rs.close();
            }
         }
         finally
         {
            ps.close();
         }
      }
      catch (SQLException e)
      {
         auditLog.logSystemEvent(SystemActionKey.REGISTRY_INSTANCE_LOOKUP,
               Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e);
         trace.log(Level.ERROR, "Unexpected database exception " +
               "while look up an instance", e);
         throw new UnexpectedDataStoreException(e);
      }
      finally
      {
         this.releaseConnection(con);
      }

      return instance;
   }

   /**
    * Helper to extract instance data from the given <code>ResultSet</code>
    *
    * @param rs The database result set
    * @return The requested instance data
    * @throws SQLException
    */
   private Instance extractInstance(ResultSet rs)
         throws SQLException
   {
      // Reads columns by position, so every SELECT handed to this helper must list ID, NAME,
      // CPU_COUNT and DESCRIPTION first and in this order; lookupInstance and searchInstances both
      // do.
      Instance instance = new Instance();
      int pidx = 0;
      instance.setGuid(new IMSGUID(rs.getString(++pidx)));
      instance.setHostname(rs.getString(++pidx));
      instance.setCpuCount(rs.getInt(++pidx));
      instance.setDescription(rs.getString(++pidx));
      return instance;
   }

   /**
    * Lists instances ordered by IS_PRIMARY descending, optionally restricted by a name pattern
    * that is converted by a SQLTricks helper before being bound to LIKE. A null or empty filter
    * returns every instance.
    */
   public Instance[] searchInstances(String nameFilter)
         throws UnexpectedDataStoreException
   {
      List<Instance> instances = new ArrayList<Instance>();

      boolean filterName = (nameFilter != null && nameFilter.length() > 0);
      StringBuilder sb = new StringBuilder();
      sb.append("SELECT INST.ID, INST.NAME, INST.CPU_COUNT, INST.DESCRIPTION");
      sb.append(" FROM IMS_INSTANCE INST, IMS_REPLICATION_SITE_STATUS STS");
      // The (+) marks an Oracle outer join, so instances without a replication status row are
      // still returned; an instance with several status rows appears once per row.
      sb.append(" WHERE INST.ID = STS.INSTANCE_ID(+)");

      if (filterName)
      {
         // The LIKE placeholder exists only when filtering, which is why pidx stays at zero and
         // nothing is bound otherwise.
         sb.append(" AND INST.NAME LIKE ?");
      }
      
      sb.append(" ORDER BY STS.IS_PRIMARY DESC");

      Connection con = this.getConnection();
      try
      {
         int pidx = 0;
         PreparedStatement ps = con.prepareStatement(sb.toString());
         try
         {
            if (filterName)
            {
               ps.setString(++pidx, SQLTricks.fixWildcards(nameFilter));
            }
            ResultSet rs = ps.executeQuery();
            try
            {
               while (rs.next())
               {
                  instances.add(this.extractInstance(rs));
               }
            }
            finally
            {
               rs.close();
            }
         }
         finally
         {
            ps.close();
         }
      }
      catch (SQLException e)
      {
         trace.log(Level.ERROR, "Unexpected database exception " +
               "while search instances", e);
         auditLog.logSystemEvent(SystemActionKey.REGISTRY_INSTANCE_LOOKUP,
               Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e);
         throw new UnexpectedDataStoreException(e);
      }
      finally
      {
         this.releaseConnection(con);
      }

      // An empty result gives an empty array, never null.
      return instances.toArray(new Instance[instances.size()]);
   }

   /**
    * Removes an instance and everything hanging off it on one connection: clearComponents deletes
    * node addresses, nodes and components first, and the instance row is deleted last.
    */
   public void deregisterInstance(GUID guid)
         throws DataNotFoundException, UnexpectedDataStoreException
   {
      int c = 0;

      Connection con = this.getConnection();
      // Child rows are cleared even when the instance row turns out not to exist; a missing
      // instance is only detected afterwards from the delete count. An
      // UnexpectedDataStoreException from clearComponents skips the instance delete entirely.
      try
      {
         // Look for the components and their nodes, if any, on this instance
         this.clearComponents(con, guid);

         // Deregister the instance
         String stmt = "DELETE " +
            "FROM IMS_INSTANCE " +
            "WHERE ID = ?";
         PreparedStatement ps = con.prepareStatement(stmt);
         try
         {
            ps.setString(1, guid.getId());
            c = ps.executeUpdate();
         }
         finally
         {
            ps.close();
         }
      }
      catch (SQLException e)
      {
         trace.log(Level.ERROR, "Unexpected database exception " +
               "while deregistering an instance", e);
         auditLog.logSystemEvent(SystemActionKey.REGISTRY_INSTANCE_DEREGISTER,
               Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e, guid.getId());
         throw new UnexpectedDataStoreException(e);
      }
      finally
      {
         this.releaseConnection(con);
      }

      // Checked after the connection has been released, so a DataNotFoundException leaves no
      // connection held; the child deletions above have already executed by then.
      if (c != 1)
      {
         throw new DataNotFoundException("Instance not found.",
               "REGISTRY_INSTANCE_NOT_FOUND", guid);
      }
   }

   /**
    * Deregisters every instance except the given one. Each deregisterInstance call borrows its own
    * connection while this method still holds the one used for the ID query.
    */
   public void deregisterOtherInstances(GUID excludedInstance)
         throws DataNotFoundException, UnexpectedDataStoreException
   {
      PreparedStatement ps = null;
      Connection con = this.getConnection();

      try
      {
         ps = con.prepareStatement("SELECT ID FROM IMS_INSTANCE WHERE ID <> ?");
         ps.setString(1, excludedInstance.getId());
         ResultSet rs = ps.executeQuery();

         while (rs.next())
         {
            // deregister the particular instance
            String instanceId = rs.getString(1);
            // A DataNotFoundException here means the row vanished between the ID query and the
            // delete, so the loop moves on to the next instance instead of aborting.
            try
            {
               this.deregisterInstance(new IMSGUID(instanceId));
            }
            catch (DataNotFoundException ignore)
            {
            }
         }
      }
      catch (SQLException e)
      {
         trace.log(Level.ERROR, "Unexpected database exception " +
               "while deregistering other instances", e);
         auditLog.logSystemEvent(SystemActionKey.REGISTRY_INSTANCE_DEREGISTER,
               Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e, excludedInstance.getId());
         throw new UnexpectedDataStoreException(e);
      }
      finally
      {
         if (ps != null)
         {
            try
            {
               ps.close();
            }
            catch (SQLException e) { /* silent */ }
         }
         this.releaseConnection(con);
      }
   }

   /**
    * Returns the ID of the instance flagged primary in IMS_REPLICATION_SITE_STATUS, falling back
    * to IMS_INSTANCE; the result is null only when neither query returns a row.
    */
   public String getPrimaryInstance()
   {
      String instanceId = null;
      Connection con = this.getConnection();

      try
      {
         PreparedStatement ps = con.prepareStatement("SELECT INSTANCE_ID FROM IMS_REPLICATION_SITE_STATUS WHERE IS_PRIMARY = '1'");
         try
         {
            ResultSet rs = ps.executeQuery();
            try
            {
               // If several rows are flagged primary, the loop keeps the last one read.
               while (rs.next())
               {
                  instanceId = rs.getString(1);
               }
            }
            finally
            {
               rs.close();
            }

            // Without a primary flag the method falls back to IMS_INSTANCE and again keeps the
            // last ID read; with one instance that is its ID, and with none the result stays null.
            if (instanceId == null)
            {
               /*
                * No replication --> no information about
                * primary/secondary at all --> There should
                * only be one instance then
                */
               PreparedStatement instPs = con.prepareStatement("SELECT ID FROM IMS_INSTANCE");
               ResultSet instRs = null;
               try
               {
                  instRs = instPs.executeQuery();

                  while (instRs.next())
                  {
                     instanceId = instRs.getString(1);
                  }
               }
               finally
               {
                  if (instRs != null)
                  {
                     instRs.close();
                  }
                  instPs.close();
               }
            }
         }
         finally
         {
            ps.close();
         }
      }
      catch (SQLException e)
      {
         trace.log(Level.ERROR, "Unexpected database exception " +
               "while looking for primary instance", e);
         auditLog.logSystemEvent(SystemActionKey.REGISTRY_TOPOLOGY_READ,
               Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e);
         throw new UnexpectedDataStoreException(e);
      }
      finally
      {
         this.releaseConnection(con);
      }

      return instanceId;
   }

   /**
    * Sets each instance's replication status from the TIME_STAMP of its status rows, with one
    * query per instance on a single connection; a null or empty array returns at once without
    * touching the database.
    */
   public void updateReplicationStatus(Instance[] instances)
   {
      if (instances == null || instances.length < 1)
      {
         return;
      }

      Connection con = this.getConnection();
      try
      {
         for (Instance instance : instances)
         {
            String stmt = "SELECT TIME_STAMP FROM" +
                  " IMS_REPLICATION_SITE_STATUS WHERE INSTANCE_ID = ?";
            PreparedStatement ps = con.prepareStatement(stmt);
            ResultSet rs = null;
            try
            {
               ps.setString(1, instance.getGuid().getId());
               // Reset to UNKNOWN before querying, so an instance with no status row, or only null
               // timestamps, ends as UNKNOWN; with several rows the last non-null timestamp
               // decides.
               instance.setReplicationStatus(Status.UNKNOWN);

               rs = ps.executeQuery();
               while (rs.next())
               {
                  Date lastActivity = TimestampHelper.denormalize(rs.getTimestamp(1));
                  // A timestamp less than 300000 ms (five minutes) old gives UP: one written
                  // 240000 ms ago yields UP, one written 360000 ms ago yields DOWN.
                  if (lastActivity != null)
                  {
                     // consider instance being down after not updating the timestamp for 5 minutes
                     if (System.currentTimeMillis() - lastActivity.getTime() < 300000)
                     {
                        instance.setReplicationStatus(Status.UP);
                     }
                     else
                     {
                        instance.setReplicationStatus(Status.DOWN);
                     }
                  }
               }
            }
            finally
            {
               if (rs != null)
               {
                  rs.close();
               }
               ps.close();
            }
         }
      }
      catch (SQLException e)
      {
         trace.log(Level.ERROR, "Unexpected database exception " +
               "while reading replication status", e);
         auditLog.logSystemEvent(SystemActionKey.REGISTRY_TOPOLOGY_READ,
               Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e);
         throw new UnexpectedDataStoreException(e);
      }
      finally
      {
         this.releaseConnection(con);
      }
   }

   /**
    * Inserts a node row and then one address row per entry of getAddresses. A node without a GUID
    * gets a new one, written back onto the node before the insert so the caller sees it.
    */
   public void addNode(Node node) throws UnexpectedDataStoreException
   {
      Connection con = this.getConnection();

      try
      {
         if (node.getGuid() == null)
         {
            node.setGuid(new IMSGUID());
         }

         String stmt = "INSERT INTO IMS_INSTANCE_NODE " +
               "(ID, INSTANCE_ID, NAME, HOST, IP, LAST_UPDATED_ON, ACTIVATION_TIME) " +
               "VALUES (?, ?, ?, ?, ?, ?, ?)";
         PreparedStatement ps = con.prepareStatement(stmt);
         try
         {
            int pidx = 0;
            ps.setString(++pidx, node.getGuid().getId());
            ps.setString(++pidx, node.getInstanceGuid());
            ps.setString(++pidx, node.getName());
            ps.setString(++pidx, node.getHostName());
            ps.setString(++pidx, node.getListeningAddress());
            // Both timestamps go through TimestampHelper.normalize on write, and getNodes and
            // getThisNode apply denormalize when reading them back.
            ps.setTimestamp(++pidx, TimestampHelper.normalize(node.getLastUpdatedOn()));
            ps.setTimestamp(++pidx, TimestampHelper.normalize(node.getActivationTime()));
            ps.executeUpdate();
         }
         finally
         {
            ps.close();
         }

         // A null array inserts no address rows; NODE_ID is bound once and stays set for every
         // batched entry while only the IP parameter changes.
         String[] addresses = node.getAddresses();
         if (addresses != null)
         {
            String mStmt = "INSERT INTO IMS_INSTANCE_NODE_ADDRESSES " +
                  "(NODE_ID, IP) VALUES (?, ?)";
            ps = con.prepareStatement(mStmt);
            try
            {
               ps.setString(1, node.getGuid().getId());
               for (int i=0; i<addresses.length; i++)
               {
                  ps.setString(2, addresses[i]);
                  ps.addBatch();
               }
               ps.executeBatch();
            }
            finally
            {
               ps.close();
            }
         }
      }
      catch (SQLException e)
      {
         trace.log(Level.ERROR, "Unexpected database exception " +
               "while adding instance node", e);
         auditLog.logSystemEvent(SystemActionKey.REGISTRY_TOPOLOGY_WRITE,
               Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e);
         throw new UnexpectedDataStoreException(e);
      }
      finally
      {
         this.releaseConnection(con);
      }
   }

   /**
    * Deletes the node's address rows before the node row so no address outlives its node; a GUID
    * that matches nothing completes without error.
    */
   public void deleteNode(GUID guid) throws UnexpectedDataStoreException
   {
      Connection con = this.getConnection();

      try
      {
         PreparedStatement ps = con.prepareStatement("DELETE FROM IMS_INSTANCE_NODE_ADDRESSES WHERE NODE_ID = ?");
         try
         {
            ps.setString(1, guid.getId());
            ps.executeUpdate();
         }
         finally
         {
            ps.close();
         }

         ps = con.prepareStatement("DELETE FROM IMS_INSTANCE_NODE WHERE ID = ?");
         try
         {
            ps.setString(1, guid.getId());
            ps.executeUpdate();
         }
         finally
         {
            ps.close();
         }
      }
      catch (SQLException e)
      {
         trace.log(Level.ERROR, "Unexpected database exception " +
               "while deleting instance node", e);
         auditLog.logSystemEvent(SystemActionKey.REGISTRY_TOPOLOGY_WRITE,
               Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e);
         throw new UnexpectedDataStoreException(e);
      }
      finally
      {
         this.releaseConnection(con);
      }
   }

   /**
    * Stamps LAST_UPDATED_ON of one node with the normalized timestamp.
    */
   public void updateNodeStatus(GUID guid, Date timestamp)
         throws UnexpectedDataStoreException
   {
      Connection con = this.getConnection();

      try
      {
         String stmt = "UPDATE IMS_INSTANCE_NODE SET LAST_UPDATED_ON = ? WHERE ID = ?";
         PreparedStatement ps = con.prepareStatement(stmt);
         try
         {
            ps.setTimestamp(1, TimestampHelper.normalize(timestamp));
            ps.setString(2, guid.getId());
            int updatedRows = ps.executeUpdate();
            // A count other than one, such as zero for an unknown GUID, is only traced at ERROR
            // level; the caller gets no exception.
            if (updatedRows != 1)  // only one row should be updated
            {
               trace.log(Level.ERROR, "Failed to update the node status: " + updatedRows);
            }
         }
         finally
         {
            ps.close();
         }
      }
      catch (SQLException e)
      {
         trace.log(Level.ERROR, "Unexpected database exception " +
               "while updating the node status", e);
         auditLog.logSystemEvent(SystemActionKey.REGISTRY_TOPOLOGY_WRITE,
               Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e);
         throw new UnexpectedDataStoreException(e);
      }
      finally
      {
         this.releaseConnection(con);
      }
   }

   /**
    * Stores the product patch string on one node; as in updateNodeStatus, an unexpected row count
    * is traced but not thrown.
    */
   public void updateNodeProductPatch(GUID guid, String productPatch)
         throws UnexpectedDataStoreException
   {
      Connection con = this.getConnection();

      trace.log(Level.VERBOSE, "Node GUID is " + guid.getId() +
            " and patch version is " + productPatch);

      try
      {
         String stmt = "UPDATE IMS_INSTANCE_NODE SET PRODUCT_PATCH = ? WHERE ID = ?";
         PreparedStatement ps = con.prepareStatement(stmt);
         try
         {
            ps.setString(1, productPatch);
            ps.setString(2, guid.getId());
            int updatedRows = ps.executeUpdate();
            if (updatedRows != 1)  // only one row should be updated
            {
               trace.log(Level.ERROR, "Failed to update the node product patch: " + updatedRows);
            }
         }
         finally
         {
            ps.close();
         }
      }
      catch (SQLException e)
      {
         trace.log(Level.ERROR, "Unexpected database exception " +
               "while updating the node product patch", e);
         auditLog.logSystemEvent(SystemActionKey.REGISTRY_TOPOLOGY_WRITE,
               Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e);
         throw new UnexpectedDataStoreException(e);
      }
      finally
      {
         this.releaseConnection(con);
      }
   }

   /**
    * Loads the nodes of one instance, or of every instance when instanceId is null, each with its
    * extra addresses. The WHERE clause and its parameter binding sit under the same null check,
    * keeping placeholder and value in step.
    */
   public List<Node> getNodes(GUID instanceId)
   {
      Connection con = this.getConnection();
      List<Node> nodes = new ArrayList<Node>();

      StringBuilder sb = new StringBuilder();
      sb.append("SELECT ID, INSTANCE_ID, NAME, HOST, IP, LAST_UPDATED_ON, ACTIVATION_TIME");
      sb.append(" FROM IMS_INSTANCE_NODE");
      if (instanceId != null)
      {
         sb.append(" WHERE INSTANCE_ID = ?");
      }

      try
      {
         PreparedStatement ps = con.prepareStatement(sb.toString());
         ResultSet rs = null;
         try
         {
            if (instanceId != null)
            {
               ps.setString(1, instanceId.getId());
            }
            rs = ps.executeQuery();
            while (rs.next())
            {
               Node node = new Node();
               String guid = rs.getString(1);
               node.setGuid(new IMSGUID(guid));
               node.setInstanceGuid(rs.getString(2));
               node.setName(rs.getString(3));
               node.setHostName(rs.getString(4));
               node.setListeningAddress(rs.getString(5));
               node.setLastUpdatedOn(TimestampHelper.denormalize(rs.getTimestamp(6)));
               node.setActivationTime(TimestampHelper.denormalize(rs.getTimestamp(7)));

               // One extra query per node fetches its addresses on the same connection while the
               // outer result set is still open.
               PreparedStatement mPs = con.prepareStatement("SELECT IP FROM IMS_INSTANCE_NODE_ADDRESSES WHERE NODE_ID = ?");
               try
               {
                  mPs.setString(1, guid);
                  ResultSet mRs = mPs.executeQuery();
                  List<String> addresses = new ArrayList<String>();
                  try
                  {
                     while (mRs.next())
                     {
                        addresses.add(mRs.getString(1));
                     }
                  }
                  finally
                  {
                     mRs.close();
                  }
                  // Addresses stay unset rather than an empty array when the node has none, the
                  // same null that addNode treats as no addresses.
                  if (addresses.size() > 0) // if there is any
                  {
                     node.setAddresses(addresses.toArray(new String[addresses.size()]));
                  }
               }
               finally
               {
                  mPs.close();
               }

               nodes.add(node);
            }
         }
         finally
         {
            if (rs != null)
            {
               rs.close();
            }
            ps.close();
         }
      }
      catch (SQLException e)
      {
         trace.log(Level.ERROR, "Unexpected database exception " +
               "while get instance nodes", e);
         auditLog.logSystemEvent(SystemActionKey.REGISTRY_TOPOLOGY_READ,
               Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e);
         throw new UnexpectedDataStoreException(e);
      }
      finally
      {
         this.releaseConnection(con);
      }

      return nodes;
   }

   /**
    * Helper to remove the nodes of the given instance and to look for the
    * components with their patches, dependencies and extensions and remove
    * them from the registry if any is found in the current instance
    *
    * @param con The database connection
    * @param instanceId The instance id
    * @throws UnexpectedDataStoreException
    */
   private void clearComponents(Connection con, GUID instanceId)
         throws UnexpectedDataStoreException
   {
      // Works on the caller's connection and never releases it, since deregisterInstance owns it.
      // A database error is traced, audited as a failed deregistration and wrapped, so the
      // caller's instance delete is never reached.
      try
      {
         // First wipe out the nodes and their corresponding addresses
         String stmt = "DELETE FROM IMS_INSTANCE_NODE_ADDRESSES WHERE NODE_ID IN " +
               "(SELECT ID FROM IMS_INSTANCE_NODE WHERE INSTANCE_ID = ?)";
         // Addresses must go before their nodes, because this subquery finds them through
         // IMS_INSTANCE_NODE rows that the next statement deletes.
         PreparedStatement ps = con.prepareStatement(stmt);
         try
         {
            ps.setString(1, instanceId.getId());
            ps.executeUpdate();
         }
         finally
         {
            ps.close();
         }

         stmt = "DELETE FROM IMS_INSTANCE_NODE WHERE INSTANCE_ID = ?";

         ps = con.prepareStatement(stmt);
         try
         {
            ps.setString(1, instanceId.getId());
            ps.executeUpdate();
         }
         finally
         {
            ps.close();
         }

         // Look for registered components
         stmt = "SELECT ID FROM IMS_COMPONENT_REGISTRY WHERE INSTANCE_ID = ?";
         ps = con.prepareStatement(stmt);
         List<String> compIds;
         try
         {
            ps.setString(1, instanceId.getId());
            ResultSet rs = ps.executeQuery();
            try
            {
               compIds = new ArrayList<String>();
               while (rs.next())
               {
                  compIds.add(rs.getString(1));
               }
            }
            finally
            {
               rs.close();
            }
         }
         finally
         {
            ps.close();
         }

         // Component IDs are gathered first so their dependency, patch and extension rows can be
         // deleted before the component rows; when the instance has no components nothing more
         // runs.
         int mc = compIds.size();
         if (mc > 0)
         {
            // Remove the components' dependencies, patches and extensions first
            String[] stmts = {
                  "DELETE FROM IMS_COMPONENT_DEPENDENCY WHERE REGISTRY_ID = ?",
                  "DELETE FROM IMS_COMPONENT_PATCH WHERE REGISTRY_ID = ?",
                  "DELETE FROM IMS_COMPONENT_EXTENSION WHERE REGISTRY_ID = ?"
            };

            // Each of the three statements is prepared once and batched with one entry per
            // component ID; with two components, six deletes run in three batches before the final
            // component delete.
            for (int i=0; i<stmts.length; i++)
            {
               ps = con.prepareStatement(stmts[i]);
               try
               {
                  for (int cidx = 0; cidx<mc; cidx++)
                  {
                     ps.setString(1, compIds.get(cidx));
                     ps.addBatch();
                  }
                  ps.executeBatch();
               }
               finally
               {
                  ps.close();
               }
            }

            // OK, now we remove the components themselves
            stmt = "DELETE FROM IMS_COMPONENT_REGISTRY WHERE INSTANCE_ID = ?";
            ps = con.prepareStatement(stmt);
            try
            {
               ps.setString(1, instanceId.getId());
               ps.executeUpdate();
            }
            finally
            {
               ps.close();
            }
         }
      }
      catch (SQLException e)
      {
         trace.log(Level.ERROR, "Unexpected database exception " +
               "while clear all components in an instance", e);
         auditLog.logSystemEvent(SystemActionKey.REGISTRY_INSTANCE_DEREGISTER,
               Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e);
         throw new UnexpectedDataStoreException(e);
      }
   }

   /**
    * Finds the node row for the machine running this code and stores its name, host name and
    * listening address in Global. Returns null when no node matches.
    */
   public Node getThisNode() throws UnexpectedDataStoreException
   {
      StringBuilder sb = new StringBuilder();
      sb.append("SELECT ID, INSTANCE_ID, NAME, HOST, IP, LAST_UPDATED_ON, ACTIVATION_TIME ");
      sb.append("FROM IMS_INSTANCE_NODE WHERE IP");
      if (Global.NODE_IP != null)
      {
         sb.append(" = '").append(Global.NODE_IP).append("'");
      }
      else
      {
         sb.append(" IN (").append(this.getNetworkInterfaces()).append(")");
      }

      Connection con = this.getConnection();

      try
      {
         PreparedStatement ps = con.prepareStatement(sb.toString());
         try
         {
            ResultSet rs = ps.executeQuery();
            try
            {
               // Only the first matching row is used; with no ORDER BY, which row comes first when
               // several match is up to the database.
               if (rs.next())
               {
                  Node node = new Node();
                  node.setGuid(new IMSGUID(rs.getString(1)));
                  node.setInstanceGuid(rs.getString(2));
                  node.setName(rs.getString(3));
                  node.setHostName(rs.getString(4));
                  node.setListeningAddress(rs.getString(5));
                  node.setLastUpdatedOn(TimestampHelper.denormalize(rs.getTimestamp(6)));
                  node.setActivationTime(TimestampHelper.denormalize(rs.getTimestamp(7)));

                  // These assignments are shared through Global: after them, the next call takes
                  // the exact-address branch.
                  Global.NODE_ID = node.getName();
                  Global.NODE_HOSTNAME = node.getHostName();
                  Global.NODE_IP = node.getListeningAddress();

                  return node;
               }
            }
            finally
            {
               rs.close();
            }
         }
         finally
         {
            ps.close();
         }
      }
      catch (SQLException e)
      {
         trace.log(Level.ERROR, "Unexpected database exception " +
               "while retrieving this instance node", e);
         auditLog.logSystemEvent(SystemActionKey.REGISTRY_TOPOLOGY_READ,
               Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e);
         throw new UnexpectedDataStoreException(e);
      }
      finally
      {
         this.releaseConnection(con);
      }

      return null;
   }

   /**
    * Get the quoted, comma separated, non-loopback IPv4 addresses of
    * all the network interfaces of this node
    *
    * @return All the IPv4 addresses of this node
    */
   private String getNetworkInterfaces()
   {
      // Builds the value list for the SQL IN clause: each address in single quotes, a comma before
      // every entry but the first, and IPv6 and loopback addresses skipped.
      StringBuilder sb = new StringBuilder();
      Enumeration<NetworkInterface> interfaces = null;

      try
      {
         interfaces = NetworkInterface.getNetworkInterfaces();
      }
      catch (SocketException e)
      {
         trace.log(Level.ERROR, "Error retrieving all the network interfaces of this node", e);
         // When the interfaces cannot be listed, the error is traced and an empty string is
         // returned.
         return sb.toString();
      }

      while (interfaces.hasMoreElements())
      {
         NetworkInterface ni = interfaces.nextElement();
         Enumeration<InetAddress> addresses = ni.getInetAddresses();
         while (addresses.hasMoreElements())
         {
            InetAddress address = addresses.nextElement();
            if (!(address instanceof Inet6Address) && !address.isLoopbackAddress())
            {
               if (sb.length() > 0)
               {
                  sb.append(",");
               }
               sb.append("'").append(address.getHostAddress()).append("'");
            }
         }
      }

      return sb.toString();
   }

   /**
    * Renames the instance whose name matches oldInstanceName ignoring case, since both the column
    * and the argument are upper-cased for the comparison; the new name is stored exactly as given.
    */
   public void replaceInstanceName(String oldInstanceName, String newInstaceName)
         throws DataNotFoundException, UnexpectedDataStoreException
   {
      int c = 0;

      Connection con = this.getConnection();
      try
      {
         String stmt = "UPDATE IMS_INSTANCE SET NAME = ? WHERE upper(NAME) = ?";
         PreparedStatement ps = con.prepareStatement(stmt);
         try
         {
            int pidx = 0;
            ps.setString(++pidx, newInstaceName);
            ps.setString(++pidx, oldInstanceName.toUpperCase());
            c = ps.executeUpdate();
         }
         finally
         {
            ps.close();
         }
      }
      catch (SQLException e)
      {
         trace.log(Level.ERROR, "Unexpected database exception " +
               "while update an instance", e);
         auditLog.logSystemEvent(SystemActionKey.REGISTRY_INSTANCE_UPDATE,
               Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e, newInstaceName);
         throw new UnexpectedDataStoreException(e);
      }
      finally
      {
         this.releaseConnection(con);
      }

      // Exactly one renamed row is expected; otherwise DataNotFoundException reports the new name,
      // after the connection has already been released.
      if (c != 1)
      {
         throw new DataNotFoundException("Instance not found.",
               "REGISTRY_INSTANCE_NOT_FOUND", newInstaceName);
      }
   }

   /**
    * Get all ids of instance without replication entries
    *
    * @return list of instance ids that are not listed into IMS_REPLICATION_SITES table,
    *         empty if there is only a single instance
    */
   public List<String> getUnregisteredInstanceIdList() throws Exception
   {
      // The first SELECT keeps instance IDs with no row in ims_replication_sites; the MINUS
      // removes every ID when IMS_INSTANCE holds exactly one row. With one instance the result is
      // empty; with three instances of which one has replication rows, the other two are returned.
      final String sql = "SELECT DISTINCT id "
            + "  FROM ims_instance "
            + "  WHERE id NOT IN (SELECT irs.instance_id "
            + "                              FROM ims_replication_sites irs "
            + "                               GROUP BY irs.instance_id) "
            + "    MINUS "
            + "     SELECT id "
            + "    FROM ims_instance "
            + "    WHERE 1 = (SELECT COUNT(*) FROM ims_instance)  ";

      // JdbcTemplate acquires and releases its own connection here, and a database error surfaces
      // as Spring's DataAccessException rather than UnexpectedDataStoreException.
      return getJdbcTemplate().query(sql, new RowMapper()
      {
         public Object mapRow(ResultSet rs, int rowNum) throws SQLException
         {
            return rs.getString("ID");
         }
      });
   }

   /**
    * Column list shared by lookupInstanceVersion and getInstanceVersions; VERSION_MAPPER reads by
    * position, so this order and the mapper's indexes must change together.
    */
   private static final String VERSION_COLUMNS =
      "INSTANCE_ID, MAJOR, MINOR, SERVICE_PACK, PATCH, HOT_FIX, BUILD_LABEL, DISPLAY_VERSION, INSTALLED_ON";

   /**
    * Maps a row of IMS_INSTANCE_VERSION, in the order of VERSION_COLUMNS.
    */
   private static final RowMapper VERSION_MAPPER = new RowMapper()
   {
      public Object mapRow(ResultSet rs, int rowNum) throws SQLException
      {
         InstanceVersion version = new InstanceVersion();
         version.setInstanceGuid(new IMSGUID(rs.getString(1)));
         version.setMajor(rs.getInt(2));
         version.setMinor(rs.getInt(3));
         version.setServicePack(rs.getInt(4));
         version.setPatch(rs.getInt(5));
         version.setHotFix(rs.getInt(6));
         version.setBuildLabel(rs.getString(7));
         version.setDisplayVersion(rs.getString(8));
         // The installation time is denormalized on read, matching the normalize applied in
         // updateInstanceVersion.
         version.setVersionInstalledOn(TimestampHelper.denormalize(rs.getTimestamp(9)));
         return version;
      }
   };

   public void updateInstanceVersion(InstanceVersion version) throws DataNotFoundException, UnexpectedDataStoreException
   {
      // The instance must exist; its version row is updated, or added when there is none yet.
      lookupInstance(version.getInstanceGuid());
      // One array serves both the UPDATE and the INSERT because the INSERT lists its columns in
      // the same order, with INSTANCE_ID last as in the UPDATE's WHERE clause. UPDATED_ON is
      // always the current time, which getMostRecentInstanceUpdateTime later reads.
      Object[] values = new Object[] {
         Integer.valueOf(version.getMajor()), Integer.valueOf(version.getMinor()),
         Integer.valueOf(version.getServicePack()), Integer.valueOf(version.getPatch()),
         Integer.valueOf(version.getHotFix()), version.getBuildLabel(), version.getDisplayVersion(),
         TimestampHelper.normalize(version.getVersionInstalledOn()),
         TimestampHelper.normalize(new Date()), version.getInstanceGuid().getId() };
      try
      {
         int c = getJdbcTemplate().update("UPDATE IMS_INSTANCE_VERSION SET MAJOR = ?, MINOR = ?, SERVICE_PACK = ?, "
               + "PATCH = ?, HOT_FIX = ?, BUILD_LABEL = ?, DISPLAY_VERSION = ?, INSTALLED_ON = ?, UPDATED_ON = ? "
               + "WHERE INSTANCE_ID = ?", values);
         // Zero updated rows means the instance has no version row yet, so one is inserted with
         // the same values; the update and the insert run as two separate statements.
         if (c == 0)
         {
            getJdbcTemplate().update("INSERT INTO IMS_INSTANCE_VERSION (MAJOR, MINOR, SERVICE_PACK, PATCH, HOT_FIX, "
                  + "BUILD_LABEL, DISPLAY_VERSION, INSTALLED_ON, UPDATED_ON, INSTANCE_ID) "
                  + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", values);
         }
      }
      catch (org.springframework.dao.DataAccessException e)
      {
         throw new UnexpectedDataStoreException("Unable to store the version of instance "
               + version.getInstanceGuid().getId(), e);
      }
   }

   /**
    * Returns the first version row of the instance; an empty result raises DataNotFoundException,
    * so the method never returns null. Unlike updateInstanceVersion, it does not check that the
    * instance exists.
    */
   public InstanceVersion lookupInstanceVersion(GUID instanceId) throws DataNotFoundException, UnexpectedDataStoreException
   {
      List<?> versions;
      try
      {
         versions = getJdbcTemplate().query("SELECT " + VERSION_COLUMNS + " FROM IMS_INSTANCE_VERSION WHERE INSTANCE_ID = ?",
               new Object[] { instanceId.getId() }, VERSION_MAPPER);
      }
      catch (org.springframework.dao.DataAccessException e)
      {
         throw new UnexpectedDataStoreException("Unable to read the version of instance " + instanceId.getId(), e);
      }
      if (versions.isEmpty())
      {
         throw new DataNotFoundException("No version found for instance " + instanceId.getId(),
               "REGISTRY_INSTANCE_VERSION_NOT_FOUND", instanceId.getId());
      }
      return (InstanceVersion) versions.get(0);
   }

   public InstanceVersion[] getInstanceVersions() throws UnexpectedDataStoreException
   {
      try
      {
         List<?> versions = getJdbcTemplate().query("SELECT " + VERSION_COLUMNS + " FROM IMS_INSTANCE_VERSION",
               VERSION_MAPPER);
         // An empty table yields an empty array.
         return versions.toArray(new InstanceVersion[versions.size()]);
      }
      catch (org.springframework.dao.DataAccessException e)
      {
         throw new UnexpectedDataStoreException("Unable to read the instance versions", e);
      }
   }

   public long getMostRecentInstanceUpdateTime() throws UnexpectedDataStoreException
   {
      try
      {
         // MAX without GROUP BY yields one row, holding null when the table is empty, and that
         // null maps to 0. Otherwise the Date is wrapped in a Timestamp so it passes through
         // denormalize like the other stored times, and its milliseconds are returned.
         List<?> times = getJdbcTemplate().queryForList("SELECT MAX(UPDATED_ON) FROM IMS_INSTANCE_VERSION", Date.class);
         Date latest = times.isEmpty() ? null : (Date) times.get(0);
         return latest == null ? 0L : TimestampHelper.denormalize(new java.sql.Timestamp(latest.getTime())).getTime();
      }
      catch (org.springframework.dao.DataAccessException e)
      {
         throw new UnexpectedDataStoreException("Unable to read the instance update time", e);
      }
   }

}
