/*
 * Stores SQL-backed groups in two table families: IMS_GROUP rows whose extended attributes sit in
 * IMS_GROUP_EXT_ATT_VALUE, and versioned IMS_GROUP_DATA records, with membership links kept in
 * IMS_PRINCIPAL_GROUP and IMS_GROUP_SUBGROUP. Most methods take a connection from the inherited
 * getConnection, run prepared statements, and release the result set, statement and connection in
 * finally blocks. The two searches instead park the connection, statement and cursor in a
 * caller-supplied SearchContext, so repeated calls page through one query. SQLExceptions are
 * classified by the inherited errorHelper into typed exceptions, or logged and wrapped in
 * UnexpectedDataStoreException. Extended attribute values are stored one row per value, in a
 * column picked from the runtime type of the values array.
 */
package com.rsa.ims.admin.dal.sql;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.Attribute;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.SearchContext;
import com.rsa.ims.admin.dal.GroupAccessDTO;
import com.rsa.ims.admin.dal.GroupDataAccessDTO;
import com.rsa.ims.admin.dal.SystemISGroupAccess;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.common.TimestampHelper;
import com.rsa.ims.common.search.FilterPrinter;
import com.rsa.ims.common.search.FilterSQL;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.logging.trace.TraceLog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Connection handling, statement and result-set release, trimOneSpace, errorHelper and the logging
 * helpers are inherited from GenericAccessSQL. The methods here build SQL, bind parameters in
 * column order and map each row onto a DTO by column index, so a select list and its reader loop
 * must always change together.
 */
public class GroupAccessSQL extends GenericAccessSQL implements SystemISGroupAccess {
   
   /**
    * Converter passed to Concat.withCommaAndPrefix in searchGroup. Each entry of
    * GroupAccessDTO.DEFAULT_CORE is rendered through its own toString and appended after an
    * IMS_GROUP. prefix as a selected column.
    */
   private static final Concat.StringConverter GROUP_SC = new Concat.StringConverter() {
      public String toString(Object obj) {
         return obj.toString();
      }
   };
   
   /**
    * One logger for the class. Every VERBOSE message below is guarded by isEnabled, so SQL text is
    * only concatenated when tracing is on.
    */
   private static TraceLog trace = TraceLog.getTraceLogger(GroupAccessSQL.class);
   
   /**
    * Translates filter attribute names into IMS_GROUP_DATA column names for the FilterSQL used by
    * searchGroupData and countGroupData. It is filled once in the constructor and only read after
    * that.
    */
   private final Map<String, String> mapping = new HashMap<String, String>(3);

   /**
    * Two names are mapped. For example, a filter on SecurityDomainId becomes a condition on the
    * OWNER_ID column, and a filter on Name becomes one on NAME.
    */
   public GroupAccessSQL() {
      mapping.put("Name", "NAME");
      mapping.put("SecurityDomainId", "OWNER_ID");
   }
      
   /**
    * Creates an IMS_GROUP row holding only ID and NAME, then writes each extended attribute
    * through addAttribute, which opens its own connection. The generated GUID is returned so the
    * caller can address the new group.
    */
   public GUID addGroup(IdentitySource source, GroupAccessDTO group) throws UnexpectedDataStoreException, DuplicateDataException, InvalidArgumentException {
      Connection conn = getConnection(source);
      PreparedStatement stmt = null;
      // The key is generated here rather than by the database, so the same value can be bound in
      // the insert, used for the attribute rows and returned.
      GUID guid = new IMSGUID();
      try {
         stmt = conn.prepareStatement("INSERT INTO IMS_GROUP (ID, NAME) VALUES(?,?)");
         // The running index keeps the bind order aligned with the column list (ID, NAME).
         int i = 1;
         stmt.setString(i++, guid.getId());
         stmt.setString(i++, group.getName());

         stmt.executeUpdate();
         
         // A null attribute array means there are no extended attributes to write. Each element of
         // a non-null array produces one IMS_GROUP_EXT_ATT_VALUE row per value it carries.
         if (null != group.getAttributes()){
               for (int j=0; j < group.getAttributes().length ; j++){
                  this.addAttribute(source, guid, group.getAttributes()[j]);
               }
         }
      } catch (SQLException e) {
         // handleAddException always throws, so the return below is reached only when the insert
         // succeeded.
         handleAddException(e, group.getName());
      } finally {
         releaseStatement(stmt);
         releaseConnection(conn);
      }
      return guid;
   }
      
   /**
    * Inserts an IMS_GROUP_DATA record under a freshly generated GUID, using a connection obtained
    * for a null identity source. getId is called on the identity source GUID and on the security
    * domain, so both must be non-null. A duplicate or an over-long value is mapped through
    * handleAddException.
    */
   public GUID addGroupData(GroupDataAccessDTO group) throws UnexpectedDataStoreException, DuplicateDataException, InvalidArgumentException {
      Connection conn = getConnection((IdentitySource)null);
      PreparedStatement stmt = null;
      GUID guid = new IMSGUID();
      try {
         stmt = conn.prepareStatement("INSERT INTO IMS_GROUP_DATA (ID, ROW_VERSION, LAST_UPDATED_BY, LAST_UPDATED_ON, IDENTITY_SRC_ID, IDENTITY_SRC_KEY, OWNER_ID, GROUP_TYPE, NAME, DESCRIPTION) VALUES(?,?,?,?,?,?,?,?,?,?)");
         int i = 1;
         stmt.setString(i++, guid.getId());
         // New records start at ROW_VERSION 1. updateGroupData matches this value in its WHERE
         // clause, so callers must pass it back.
         stmt.setInt(i++,1);
         stmt.setString(i++, group.getLastModifiedBy());
         // The timestamp is normalized before binding. Both lookups apply
         // TimestampHelper.denormalize when reading LAST_UPDATED_ON back.
         stmt.setTimestamp(i++, TimestampHelper.normalize(group.getLastModifiedOn()));
         stmt.setString(i++, group.getIdentitySourceGuid().getId());
         stmt.setString(i++, group.getIdentitySourceKey());
         stmt.setString(i++, group.getSecurityDomain().getId());
         stmt.setInt(i++, group.getType());
         stmt.setString(i++, group.getName());
         stmt.setString(i++, group.getDescription());
         stmt.executeUpdate();
      } catch (SQLException e) {
         handleAddException(e, group.getName());
      } finally {
         releaseStatement(stmt);
         releaseConnection(conn);
      }
      return guid;
   }
      
   /**
    * Turns the category from errorHelper.analyzeSQLException into an exception. Category 1 becomes
    * DuplicateDataException with key GROUP_DUPLICATE, and 4 becomes InvalidArgumentException with
    * key DATA_TOO_LONG. Any other value is logged under CREATE_GROUP with the info strings and
    * rethrown wrapped in UnexpectedDataStoreException. The method never returns normally.
    */
   private void handleAddException(SQLException e, String... info) throws DuplicateDataException, InvalidArgumentException {
      switch (errorHelper.analyzeSQLException(e)) {
      case 1:
         throw new DuplicateDataException(e.getMessage(), "GROUP_DUPLICATE");
      case 4:
         throw new InvalidArgumentException(e.getMessage(), "DATA_TOO_LONG");
      default:
         logUnexpectedSQLException(e, SystemActionKey.CREATE_GROUP, info);
         throw new UnexpectedDataStoreException(e);
      }
   }
   
   /**
    * Same mapping as handleAddException, plus category 3, which becomes ConcurrentUpdateException
    * with key CONCURRENT_UPDATE_ROW_VERSION. Unclassified errors are logged under UPDATE_GROUP.
    * Every path ends in a throw.
    */
   private void handleUpdateException(SQLException e, String... info) throws DuplicateDataException, InvalidArgumentException, ConcurrentUpdateException {
      switch (errorHelper.analyzeSQLException(e)) {
      case 1:
         throw new DuplicateDataException(e.getMessage(), "GROUP_DUPLICATE");
      case 3:
          throw new ConcurrentUpdateException("Concurrent update of object by mulitple sources--change rejected", "CONCURRENT_UPDATE_ROW_VERSION");
      case 4:
         throw new InvalidArgumentException(e.getMessage(), "DATA_TOO_LONG");
      default:
         logUnexpectedSQLException(e, SystemActionKey.UPDATE_GROUP, info);
         throw new UnexpectedDataStoreException(e);
      }
   }

   /**
    * Removes a group's extended attribute rows first and its IMS_GROUP row second, so no value
    * rows are left keyed to an ID that is gone. Membership tables are not touched here. A GUID
    * that matches no row deletes nothing and raises no exception.
    */
   public void deleteGroup(IdentitySource source, GUID principal) throws DataNotFoundException, UnexpectedDataStoreException, ObjectInUseException {
      Connection conn = getConnection(source);
      PreparedStatement stmt = null;
      try {  
         stmt = conn.prepareStatement("DELETE FROM IMS_GROUP_EXT_ATT_VALUE WHERE GROUP_ID = ?");
         stmt.setString(1, principal.getId());
         stmt.executeUpdate();
         // The first statement is released before the variable is reassigned, because the finally
         // block only sees whatever stmt refers to at the end.
         releaseStatement(stmt);

         stmt = conn.prepareStatement("DELETE FROM IMS_GROUP WHERE ID = ?");
         stmt.setString(1, principal.getId());
         stmt.executeUpdate();
      } catch (SQLException e) {
         // source.getName() is dereferenced here, so a non-null source is needed even on the error
         // path.
         logUnexpectedSQLException(e, SystemActionKey.DELETE_GROUP, source.getName(), principal.getId());
         throw new UnexpectedDataStoreException(e);
      } finally {
         releaseStatement(stmt);
         releaseConnection(conn);
      }
   }     
   
   /**
    * Deletes, in order: the group's links to its subgroups, links naming it as a subgroup, its
    * principal memberships, and finally its IMS_GROUP_DATA record. The link rows that reference
    * the group go before the record. All four statements share one connection, and a step that
    * matches zero rows is not an error.
    */
   public void deleteGroupData(GUID principal) throws DataNotFoundException, UnexpectedDataStoreException, ObjectInUseException {
      Connection conn = getConnection((IdentitySource)null);
      PreparedStatement stmt = null;
      try {  
         //Clean up linking information from the system
         
         //first, remove the group's subgroup links
         stmt = conn.prepareStatement("DELETE FROM IMS_GROUP_SUBGROUP WHERE GROUP_ID = ?");
         stmt.setString(1, principal.getId());
         stmt.executeUpdate();
         
         // Each statement is released before stmt is reused, since the finally block only releases
         // the last statement assigned.
         releaseStatement(stmt);
         
         //second, remove links where the group is a subgroup
         stmt = conn.prepareStatement("DELETE FROM IMS_GROUP_SUBGROUP WHERE SUBGROUP_ID = ?");
         stmt.setString(1, principal.getId());
         stmt.executeUpdate();

         releaseStatement(stmt);
         
         // Principal memberships are keyed by GROUP_ID, so one delete clears every member link of
         // this group.
         stmt = conn.prepareStatement("DELETE FROM IMS_PRINCIPAL_GROUP WHERE GROUP_ID = ?");
         stmt.setString(1, principal.getId());
         stmt.executeUpdate();

         releaseStatement(stmt);
         
         stmt = conn.prepareStatement("DELETE FROM IMS_GROUP_DATA WHERE ID = ?");
         stmt.setString(1, principal.getId());
         stmt.executeUpdate();
         
      } catch (SQLException e) {
         logUnexpectedSQLException(e, SystemActionKey.DELETE_GROUP, principal.getId());
         throw new UnexpectedDataStoreException(e);
      } finally {
         releaseStatement(stmt);
         releaseConnection(conn);
      }
   }     
   
   /**
    * Convenience overload that returns the default core columns and passes no search attribute
    * list.
    */
   public GroupAccessDTO[] searchGroup(IdentitySource source, Filter filterSpecified, int maxResults, SearchContext context) throws UnexpectedDataStoreException {
      return searchGroup(source, filterSpecified, maxResults, GroupAccessDTO.DEFAULT_CORE, null, context);
   }
   
   /**
    * Selects groups matching a filter over core and extended attributes. FilterSQL is given the
    * attribute table and its GROUP_ID join column so conditions can reach attribute values through
    * the left outer join. DISTINCT collapses the identical rows the join yields for a group with
    * several attribute rows. With a SearchContext, the connection, statement and result set are
    * created once, stored in the context and reused, so each call resumes the cursor where the
    * previous one stopped. Without a context, everything is released before returning.
    */
   public GroupAccessDTO[] searchGroup(IdentitySource source, Filter filter, int maxResults, String[] physicalCoreAttributesToReturn, String[] searchAttributes, SearchContext context) throws UnexpectedDataStoreException {
      ArrayList<GroupAccessDTO> foundGroups = new ArrayList<GroupAccessDTO>();
      
      Connection conn = null;
      
      // A connection already held by the context is reused. Only when none is stored is a new one
      // obtained, and it is then saved for later pages.
      if (null != context) {
         conn = context.getConn();
      }
      
      if(conn == null) {
         conn = getConnection(source);
         
         if (null != context) {
            context.setConn(conn);
         }
      }
      
      //Create a search filter on the group table
      FilterSQL filterSQL = new FilterSQL(filter, "IMS_GROUP", "IMS_GROUP_EXT_ATT_VALUE","GROUP_ID");      
      
      try {
         //Perform a left outer join on each extended attribute
         StringBuilder sb = new StringBuilder(1024);
         
         // ID is always column 1, and the DEFAULT_CORE columns follow it. The reader loop takes
         // column 1 as the GUID and column 2 as the name, so the first DEFAULT_CORE entry is what
         // populates the name.
         sb.append("SELECT DISTINCT IMS_GROUP.ID");
         Concat.withCommaAndPrefix(sb, "IMS_GROUP.", GROUP_SC, GroupAccessDTO.DEFAULT_CORE, true);
         sb.append(" FROM IMS_GROUP ");
         sb.append("LEFT OUTER JOIN IMS_GROUP_EXT_ATT_VALUE");
         sb.append(" ON IMS_GROUP_EXT_ATT_VALUE.GROUP_ID = IMS_GROUP.ID");
         
         
         PreparedStatement stmt = null;
         
         if(null != context) {
            stmt = context.getPrepStmt();
         }
         
         // The statement is prepared only on the first call for a given context. Later calls get
         // it back from the context, so the SQL built above is not used again for that context.
         if(null == stmt) {
            stmt = filterSQL.toPreparedStatement(conn, sb.toString());
            // JDBC treats a maximum of zero rows as no limit, so paging is enforced only by the
            // maxResults test in the reader loop.
            stmt.setMaxRows(0);
            
            if(null != context) {
               context.setPrepStmt(stmt);
            }
         }
         
         try {
            ResultSet rs = null; 

            if(null != context) {
               rs = context.getSqlResults();
            }
            
            // The query runs once per context. Later calls continue on the stored cursor instead
            // of re-executing it.
            if(null == rs) {
                
                rs = stmt.executeQuery();
               
               if(null != context) {
                  context.setSqlResults(rs);
               }
            }
            
            try {
               int i = 1;
               
               // Size is tested before rs.next, so once maxResults rows are collected no further
               // row is consumed and lost. Example: maxResults 10 with 25 matches returns rows 1
               // to 10, and the next call with the same context starts at row 11. A maxResults of
               // 0 or below reads nothing.
               while(foundGroups.size() < maxResults && rs.next()) {
                  
                  GroupAccessDTO tmpDTO = new GroupAccessDTO();
                  
                  // The column index is reset for each row so every row is read from column 1.
                  i = 1;
                  
                  tmpDTO.setGuid(new IMSGUID(trimOneSpace(rs.getString(i++))));
                  tmpDTO.setName(trimOneSpace(rs.getString(i++)));
                  
                  foundGroups.add(tmpDTO);
               }
               
               // isAfterLast becomes true only once rs.next has returned false, which marks the
               // context as exhausted. If the loop stopped because maxResults was reached, hasMore
               // is left as it was.
               if(null != context && rs.isAfterLast()) {
                  context.setHasMore(false);
               }
            } finally {
               // When a context owns the cursor it must stay open for the next page. It is
               // released here only when no context was supplied.
               if(null == context) {
                  releaseResultSet(rs);
               }   
            }
         } finally {
            if(null == context) {
               releaseStatement(stmt);
            }
         }
      } catch (SQLException e) {
         // Logs the identity source name and a printable form of the filter. The wrapped exception
         // keeps the SQLException as its cause.
         logUnexpectedSQLException(e, SystemActionKey.READ_GROUP, source.getName(), FilterPrinter.toString(filter));
         throw new UnexpectedDataStoreException ("unable to select user from IMS_GROUP", e);
      } finally {
         if(null == context) {
            releaseConnection(conn);
         }
      }
      return foundGroups.toArray(new GroupAccessDTO[foundGroups.size()]);
   }
   
   /**
    * Pages through IMS_GROUP_DATA in the same way as searchGroup, but filter names are translated
    * through mapping, and a maxResults of 0 or below means no limit. NAME is not in the select
    * list, so the returned DTOs carry no name.
    */
   public GroupDataAccessDTO[] searchGroupData(Filter filterSpecified, int maxResults, SearchContext context) throws UnexpectedDataStoreException {
      ArrayList<GroupDataAccessDTO> foundGroups = new ArrayList<GroupDataAccessDTO>();
      
      Connection conn = null;
      
      if (null != context) {
         conn = context.getConn();
      }
      
      if(conn == null) {
         conn = getConnection((IdentitySource)null);
         
         if (null != context) {
            context.setConn(conn);
         }
      }
      
      PreparedStatement stmt = null;
      ResultSet rs = null; 
      
      //Create a search filter on the group data table
      FilterSQL filterSQL = new FilterSQL(filterSpecified, "IMS_GROUP_DATA", mapping);      
      
      try {
         // The column order here fixes the getter order in the reader loop: ID, ROW_VERSION,
         // LAST_UPDATED_BY, LAST_UPDATED_ON, IDENTITY_SRC_ID, IDENTITY_SRC_KEY, OWNER_ID,
         // GROUP_TYPE, DESCRIPTION. Inserting a column shifts every later index.
         String fixedSelect = "SELECT ID,ROW_VERSION, LAST_UPDATED_BY, LAST_UPDATED_ON, " +
               "IDENTITY_SRC_ID, IDENTITY_SRC_KEY, OWNER_ID, GROUP_TYPE, DESCRIPTION FROM IMS_GROUP_DATA";
         
            
            if(null != context) {
               stmt = context.getPrepStmt();
            }
            
            if(null == stmt) {
               stmt = filterSQL.toPreparedStatement(conn, fixedSelect);
               stmt.setMaxRows(0);
               
               if(null != context) {
                  context.setPrepStmt(stmt);
               }
            }

            // The trace shows the base select followed by FilterSQL's own string form of the
            // filter condition.
            if (trace.isEnabled(Level.VERBOSE)) {
               trace.log(Level.VERBOSE, fixedSelect + filterSQL.toString());
            }
            
            if(null != context) {
               rs = context.getSqlResults();
            }
            
            if(null == rs) {
               rs = stmt.executeQuery();
               
               if(null != context) {
                  context.setSqlResults(rs);
               }
            }
            
               int i = 1;
               
               // Here maxResults 0 or below disables the limit. For example, 0 drains every
               // remaining row of the cursor, while 5 stops after five rows and leaves the rest
               // for the next call.
               while((maxResults <= 0 || foundGroups.size() < maxResults) && rs.next()) {
                  
                  GroupDataAccessDTO tmpDTO = new GroupDataAccessDTO();
                 
                  i = 1;
                  
                  tmpDTO.setGuid(new IMSGUID(trimOneSpace(rs.getString(i++))));
                  tmpDTO.setRowVersion(rs.getInt(i++));
                  tmpDTO.setLastModifiedBy(trimOneSpace(rs.getString(i++)));
                  // denormalize reverses the normalize applied when the record was written.
                  tmpDTO.setLastModifiedOn(TimestampHelper.denormalize(rs.getTimestamp(i++)));
                  tmpDTO.setIdentitySourceGuid(new IMSGUID(trimOneSpace(rs.getString(i++))));
                  tmpDTO.setIdentitySourceKey(trimOneSpace(rs.getString(i++)));
                  tmpDTO.setSecurityDomain(new IMSGUID(trimOneSpace(rs.getString(i++))));
                  tmpDTO.setType(rs.getInt(i++));
                  tmpDTO.setDescription(trimOneSpace(rs.getString(i++)));
                  
                  foundGroups.add(tmpDTO);
               }
               
               if(null != context && rs.isAfterLast()) {
                  context.setHasMore(false);
               }           
      } catch (SQLException e) {
         logUnexpectedSQLException(e, SystemActionKey.READ_GROUP, FilterPrinter.toString(filterSpecified));
         throw new UnexpectedDataStoreException ("unable to select group from IMS_GROUP_DATA", e);
      } finally {
         // Without a context, the result set, statement and connection are all released here. With
         // a context, they stay open and are owned by the context.
         if(null == context) {
            releaseResultSet(rs);
            releaseStatement(stmt);
            releaseConnection(conn);
         }
      }
      return foundGroups.toArray(new GroupDataAccessDTO[foundGroups.size()]);
   }
   
  /**
   * Reads the ID and NAME of one group, then attaches its extended attributes through
   * loadAttributes, which opens further connections. The attributes are null when the group has no
   * attribute rows. A missing group raises DataNotFoundException.
   */
  public GroupAccessDTO lookupGroup(IdentitySource source, GUID guid) throws DataNotFoundException, UnexpectedDataStoreException {
      Connection conn = getConnection(source);
      PreparedStatement stmt = null;
      ResultSet rs = null;
      GroupAccessDTO dto = null;

      try {
       stmt = conn.prepareStatement("SELECT ID, NAME FROM IMS_GROUP WHERE ID = ?");
       stmt.setString(1, guid.getId());
       rs = stmt.executeQuery();
       int i = 1;
       if (rs.next()) {
           dto = new GroupAccessDTO();
          
           dto.setGuid(new IMSGUID(trimOneSpace(rs.getString(i++)))); 
           dto.setName(trimOneSpace(rs.getString(i++)));
           dto.setAttributes(loadAttributes(source, guid));
       } else {
          // This exception is not an SQLException, so it passes through the catch unchanged, and
          // the finally block still releases everything.
          throw new DataNotFoundException("SQL Group not found", "DATA_NOT_FOUND_1", new Object[] {guid});
       }
      } catch (SQLException e) {
         logUnexpectedSQLException(e, SystemActionKey.READ_GROUP, source.getName(), guid.getId());
         throw new UnexpectedDataStoreException(e);
      } finally {
         releaseResultSet(rs);
         releaseStatement(stmt);
         releaseConnection(conn);
      }
      return dto;
  }
  
  /**
   * Only the GUID of the supplied DTO is used. Its other fields are ignored.
   */
  public GroupAccessDTO lookupGroup(IdentitySource source, GroupAccessDTO principal) throws DataNotFoundException, UnexpectedDataStoreException {
     return lookupGroup(source, principal.getGuid());
  }
   
   /**
    * Reads one IMS_GROUP_DATA record by ID, with the same columns and getter order as
    * searchGroupData. A missing record raises DataNotFoundException, which escapes the
    * SQLException catch.
    */
   public GroupDataAccessDTO lookupGroupData(GUID guid) throws DataNotFoundException, UnexpectedDataStoreException {
      Connection conn = getConnection((IdentitySource)null);
      PreparedStatement stmt = null;
      ResultSet rs = null;
      GroupDataAccessDTO dto = null;
       
      try {
         stmt = conn.prepareStatement("SELECT ID, ROW_VERSION, LAST_UPDATED_BY, LAST_UPDATED_ON, IDENTITY_SRC_ID, IDENTITY_SRC_KEY, OWNER_ID, GROUP_TYPE, DESCRIPTION FROM IMS_GROUP_DATA WHERE ID = ?");
         stmt.setString(1, guid.getId());
         rs = stmt.executeQuery();
         int i = 1;
         if (rs.next()) {
            dto = new GroupDataAccessDTO();
           
            dto.setGuid(new IMSGUID(trimOneSpace(rs.getString(i++)))); 
            // This row version is the value callers must pass to updateGroupData as lRowVersion
            // for the update to match.
            dto.setRowVersion(rs.getLong(i++));
            dto.setLastModifiedBy(trimOneSpace(rs.getString(i++)));
            dto.setLastModifiedOn(TimestampHelper.denormalize(rs.getTimestamp(i++)));
            dto.setIdentitySourceGuid(new IMSGUID(trimOneSpace(rs.getString(i++))));
            dto.setIdentitySourceKey(trimOneSpace(rs.getString(i++)));
            dto.setSecurityDomain(new IMSGUID(trimOneSpace(rs.getString(i++))));
            dto.setType(rs.getInt(i++));
            dto.setDescription(trimOneSpace(rs.getString(i++)));
         } else {
            throw new DataNotFoundException("Group Data not found", "DATA_NOT_FOUND_1", new Object[] {guid});
         }
         } catch (SQLException e) {
           logUnexpectedSQLException(e, SystemActionKey.READ_GROUP, guid.getId());
           throw new UnexpectedDataStoreException(e);
         } finally {
           releaseResultSet(rs);
           releaseStatement(stmt);
           releaseConnection(conn);
         }
      return dto;
   }

   /**
    * Applies a list of modifications to one group. Modifications that the identity source reports
    * as physical core attributes are combined into a single UPDATE of IMS_GROUP, keyed on the
    * column named by getGroupMapRDN. All others are applied one by one as extended attribute rows
    * through addAttribute, replaceAttribute or removeAttribute, each on its own connection. No row
    * version is checked here.
    */
   public void updateGroup(IdentitySource source, GUID guid,
         Modification[] coreModifications) throws UnexpectedDataStoreException, 
                                                  InvalidArgumentException,
                                                  ConcurrentUpdateException,
                                                  DuplicateDataException {
      
      Connection conn = getConnection(source);
      PreparedStatement stmt = null;
      List <Modification> physicalCore = new ArrayList<Modification>();
      List <Modification> physicalExt = new ArrayList<Modification>();
            
      // Need to split up incoming list into core attributes vs. extended attributes
      for(Modification modElem : coreModifications) {
         if(source.isGroupCorePhysical(modElem.getName())) {
            physicalCore.add(modElem);
         } else {
            physicalExt.add(modElem);
         }
      }   
      
      try {
         StringBuffer update = new StringBuffer(256);
         int i;
         
         update.append("UPDATE IMS_GROUP SET ");
         // bFirst turns true after the first column is written. It controls comma placement and
         // later tells whether any core column exists at all.
         boolean bFirst=false;
         
         for(Modification modElem : physicalCore) {
            final Attribute attr = modElem.getAttribute();
            
            if(!bFirst) {
               bFirst=true;
            } else {
               update.append(", ");
            }
            
            update.append(attr.getName());
            update.append("=?");
         }
         
         update.append(" WHERE ");
         // The key column comes from the identity source rather than a fixed ID. For example, two
         // core modifications a and b give UPDATE IMS_GROUP SET a=?, b=? WHERE rdn=?, where rdn is
         // that column.
         update.append(source.getGroupMapRDN());
         update.append("=?");
      
         // With no core modifications, the SET clause would be empty and the text invalid, so it
         // is never prepared or run.
         if (bFirst) {
            if (trace.isEnabled(Level.VERBOSE)) {
               trace.log(Level.VERBOSE, "updateGroup core: " + update.toString());
            }
            
            stmt = conn.prepareStatement(update.toString());
            
            i = 0;
            // After the loop, i equals physicalCore.size(), so the GUID lands at index size+1.
            // Example: two modifications bind values at 1 and 2 and the GUID at 3.
            for(i = 0; i < physicalCore.size(); i++) {
               final Modification mod = (Modification)physicalCore.get(i);
               // Only the attribute's single value is bound for a core column.
               stmt.setObject(i + 1, mod.getAttribute().getValue());
            }
            
            stmt.setString(i + 1, guid.getId());
            
            stmt.executeUpdate();
         }
         
         // Loop through and perform updates for each extended modification (1 = add, 2 = replace, 3 = remove)
         for (Modification modElem: physicalExt) {
            if(modElem.getOperation() == 1) {
               addAttribute(source, guid, modElem.getAttribute());
            } else if (modElem.getOperation() == 2) {
               replaceAttribute(source, guid, modElem.getAttribute());
            }else if (modElem.getOperation() == 3) {
               removeAttribute(source, guid, modElem.getAttribute());
            } else {
               // Any other operation code stops the loop. Extended modifications earlier in the
               // list and the core UPDATE have already been executed at this point.
               throw new InvalidArgumentException("Bad modification type",
                     "INVALID_MODIFICATION_TYPE",
                     new Object[] { new Integer(modElem.getOperation()) } );         
            }
         }
         
      } catch (SQLException e) {
         // handleUpdateException always throws. Its category 3 path turns into
         // ConcurrentUpdateException.
         handleUpdateException(e, source.getName(), guid.getId());
      } finally {
         releaseStatement(stmt);
         releaseConnection(conn);
      }
   }
   
   /**
    * Updates an IMS_GROUP_DATA record under optimistic locking: the WHERE clause requires both the
    * ID and the row version the caller last read. Column names are taken directly from each
    * modification's name, and only the first value of each modification is bound.
    */
   public void updateGroupData(GUID guid, long lRowVersion, Modification[] coreModifications) throws UnexpectedDataStoreException, 
      InvalidArgumentException,
      ConcurrentUpdateException,
      DuplicateDataException {

      Connection conn = getConnection((IdentitySource)null);
      PreparedStatement stmt = null;

      try {
         StringBuffer update = new StringBuffer(256);
         int i;

         update.append("UPDATE IMS_GROUP_DATA SET ");
         boolean bFirst=false;

         for(Modification modElem : coreModifications) {
            if(!bFirst) {
               bFirst=true;
            } else {
               update.append(", ");
            }

            update.append(modElem.getName());
            update.append("=?");
         }

         // The version condition makes a write based on stale data match no row, which the row
         // count check below turns into an exception.
         update.append(" WHERE ID=? AND ROW_VERSION =?");

         if (bFirst) {
            if (trace.isEnabled(Level.VERBOSE)) {
               trace.log(Level.VERBOSE, "updateGroupData core: " + update.toString());
            }

            stmt = conn.prepareStatement(update.toString());

            // After this loop, i equals the number of modifications. Example: three modifications
            // bind at 1 to 3, the ID at 4 and the version at 5.
            for(i = 0; i < coreModifications.length; i++) {
               final Modification mod = coreModifications[i];
               stmt.setObject(i + 1, mod.getValues()[0]);
            }

            stmt.setString(i + 1, guid.getId());
            stmt.setLong(i + 2, lRowVersion);

            int iRowsUpdated = stmt.executeUpdate();

            // A count other than one covers both an unknown ID and a version changed by another
            // writer. Both are reported as a concurrent update.
            if(iRowsUpdated != 1) {
               logUnexpectedSQLUpdateResult(SystemActionKey.UPDATE_PRINCIPAL, guid.getId());
               throw new ConcurrentUpdateException("Multiple administrators " +
                  "attempting to update data at the same time.", 
                  "CONCURRENT_UPDATE_ROW_VERSION", 
                  new Object[]{"updateGroupData", guid.getId()});
            }
         }

      } catch (SQLException e) {
         handleUpdateException(e, guid.getId());
      } finally {
         releaseStatement(stmt);
         releaseConnection(conn);
      }
   }
   
   /**
    * Chooses the value column from the runtime type of the values array: Date[], Boolean[],
    * Integer[], Float[] and String[] map to their own columns. Any other non-null array falls into
    * the Object[] branch and uses STRING_VALUE, so only a null input returns null. Example:
    * Integer[]{5} gives Attribute("INT_VALUE", {5}).
    */
   private Attribute transObjectToAttribute(Object[] values) {
      Attribute attrib = null; 
      
      // The test is on the array's own type, not its elements. An Object[] that holds Dates
      // therefore goes to STRING_VALUE and is not normalized.
      if (values instanceof Date[]){
         Date[] dateArray = new Date[values.length];
      
         for (int i=0; i < values.length ; i++){
            dateArray[i] = TimestampHelper.normalize((Date)values[i]);
         }
         
         attrib = new Attribute("DATE_VALUE", dateArray);
      }else if (values instanceof Boolean[]){
         attrib = new Attribute("BOOL_VALUE", values);
      }else if (values instanceof Integer[]){
         attrib = new Attribute("INT_VALUE", values);
      }else if (values instanceof Float[]){
         attrib = new Attribute("FLOAT_VALUE", values);
      }else if (values instanceof String[]){
         attrib = new Attribute("STRING_VALUE", values);
      }else if (values instanceof Object[]){
         attrib = new Attribute("STRING_VALUE", values);
      }
      
      return attrib;
      
   }
   
   /**
    * Gathers the distinct attribute names stored for a group, then calls lookupAttribute once per
    * name to load that attribute's values. This costs one extra query and connection per
    * attribute. It returns null, not an empty array, when the group has no attribute rows.
    */
   protected Attribute[] loadAttributes(IdentitySource source, GUID guid) throws DataNotFoundException {
        Connection conn = getConnection(source);
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Attribute attributes[] = null;
        
        try {
          stmt = conn.prepareStatement("SELECT DISTINCT PHYSICAL_NAME FROM IMS_GROUP_EXT_ATT_VALUE WHERE GROUP_ID =?");
          stmt.setString(1, guid.getId());
          rs = stmt.executeQuery();
          
          List <Attribute> result = new ArrayList<Attribute>();               
        
          while (rs.next()) {
              // Each Attribute starts with only a name and no values, so lookupAttribute builds
              // its values array from the rows it reads.
              Attribute attr = new Attribute(trimOneSpace(rs.getString(1)));
              result.add(attr);
          }
          
          if (result.size() > 0){
             // Load all of the attributes related to this group using lookupAttribute
             attributes = new Attribute[result.size()];
          
             for (int i = 0; i < result.size(); i++){
                attributes[i] = lookupAttribute(source, guid, result.get(i));   
             }
          }
              
        } catch (SQLException e) {
           logUnexpectedSQLException(e, SystemActionKey.READ_GROUP, source.getName(), guid.getId());
           throw new UnexpectedDataStoreException ("unable to select attribute from IMS_GROUP_EXT_ATT_VALUE");
        } finally {
           releaseResultSet(rs);
           releaseStatement(stmt);
           releaseConnection(conn);
        }
        
        return attributes;
      }
      
      /**
       * Loads every stored value of one attribute of one group. For each row, it takes the first
       * non-null column in the order STRING, DATE, BOOL, INT, FLOAT, testing wasNull after each
       * getter. Example: a row with STRING and DATE null and BOOL set yields a Boolean. A row with
       * every column null ends with getFloat, which JDBC returns as 0 for SQL NULL, so the value
       * is 0.0.
       */
      protected Attribute lookupAttribute(IdentitySource source, GUID guid, Attribute attribute) throws DataNotFoundException, UnexpectedDataStoreException {
         Connection conn = getConnection(source);
         PreparedStatement stmt = null;
         ResultSet rs = null;
         
         try {
            stmt = conn.prepareStatement("SELECT STRING_VALUE, DATE_VALUE, BOOL_VALUE, INT_VALUE, FLOAT_VALUE FROM IMS_GROUP_EXT_ATT_VALUE WHERE GROUP_ID =? AND PHYSICAL_NAME =?");
            stmt.setString(1, guid.getId());
            stmt.setString(2, attribute.getName());
            rs = stmt.executeQuery();
            ArrayList values = new ArrayList();
            
            while (rs.next()) {
               Object value = trimOneSpace(rs.getString(1));
               if (rs.wasNull()) {
                  value = TimestampHelper.denormalize(rs.getTimestamp(2));
                  if (rs.wasNull()) {
                     value = Boolean.valueOf(rs.getBoolean(3));
                     if (rs.wasNull()) {
                        value = new Integer(rs.getInt(4));
                        if (rs.wasNull()) {
                           value = new Float(rs.getFloat(5));
                        }
                     }
                  }
               }
    
               values.add(value);
            }
    
            // With no rows, the attribute's values stay unchanged. Otherwise an existing values
            // array supplies the component type for List.toArray and is filled in place when it is
            // large enough.
            if (!values.isEmpty()) {
               if ( null != attribute.getValues()){
                  attribute.setValues(values.toArray(attribute.getValues()));
               }else{
                  attribute.setValues(values.toArray());
               }
            }
         } catch (SQLException e) {
            logUnexpectedSQLException(e, SystemActionKey.READ_GROUP, source.getName(), guid.getId(), attribute.getName(), String.valueOf(attribute.getValue()));
            throw new UnexpectedDataStoreException ("unable to select attribute from IMS_GROUP_EXT_ATT_VALUE");
         } finally {
            releaseResultSet(rs);
            releaseStatement(stmt);
            releaseConnection(conn);
         }
    
         return attribute;
      }
   
       // addAttribute
      protected void addAttribute(IdentitySource source, GUID guid,
          Attribute attrib) throws UnexpectedDataStoreException {
          // Inserts one IMS_GROUP_EXT_ATT_VALUE row per value, all sent in one batch. The
          // attribute's name goes into PHYSICAL_NAME, and the values go into the column chosen by
          // transObjectToAttribute. The values array must be non-null, since a null one leaves
          // valueAttrib null. Example: String[]{"a","b"} yields two STRING_VALUE rows sharing
          // GROUP_ID and PHYSICAL_NAME.
          Connection conn = getConnection(source);
          PreparedStatement stmt = null;
          
          // Convert the attribute to the correct column if necessary 
          Attribute valueAttrib = transObjectToAttribute(attrib.getValues());
          
          try {
              stmt = conn.prepareStatement("INSERT INTO IMS_GROUP_EXT_ATT_VALUE (" +
                  "ID" +
                  ",GROUP_ID" +
                  ",PHYSICAL_NAME" +
                  "," + valueAttrib.getName() +
                  ") VALUES (?,?,?,?)");
              
              Object [] attr_values = valueAttrib.getValues();
              
              //Following Values Doesn't change
              stmt.setString(2, guid.getId());
              // JDBC keeps bound parameters across addBatch until they are overwritten, so these
              // two bindings hold for every batched row.
              stmt.setString(3, attrib.getName());
              
              //Changing value only
              for (Object val : attr_values){
                 // Every row needs its own ID, so a fresh IMSGUID is bound before each value is
                 // added to the batch.
                 stmt.setString(1, new IMSGUID().getId());
                 stmt.setObject(4, val);
                 stmt.addBatch();
              }
              
              //Prepare statements are ready to run now in one go
              stmt.executeBatch();
          } catch (SQLException e) {
              logUnexpectedSQLException(e, SystemActionKey.UPDATE_GROUP, source.getName(), guid.getId(), attrib.getName(), String.valueOf(attrib.getValue()));
              throw new UnexpectedDataStoreException(e);
          } finally {
              releaseStatement(stmt);
              releaseConnection(conn);
          }
          if (trace.isEnabled(Level.VERBOSE))
              trace.log(Level.VERBOSE, "inserted attribute " + attrib.toString());
      }
      
      // replaceAttribute
      protected void replaceAttribute(IdentitySource source, GUID guid,
          Attribute attrib) throws UnexpectedDataStoreException {
          
          // Replaces all stored values of one attribute by deleting every row with its name and
          // then batch-inserting the new values. Both steps use the same connection. The value
          // column is chosen by type, as in addAttribute.
          Connection conn = getConnection(source);
          PreparedStatement stmt = null;
          
          // Convert the attribute to the correct column if necessary 
          Attribute valueAttrib = transObjectToAttribute(attrib.getValues());
          
          try {
              // First we'll delete the old attributes and then we'll add them back
              stmt = conn.prepareStatement("DELETE FROM IMS_GROUP_EXT_ATT_VALUE WHERE GROUP_ID =? AND PHYSICAL_NAME =?");
              try {
                  stmt.setString(1, guid.getId());
                  stmt.setString(2, attrib.getName());
                  
                  stmt.executeUpdate();
              } finally {
                  // The inner finally releases the delete statement even if binding or execution
                  // fails. stmt is reassigned next, and the outer finally would only see the
                  // insert statement.
                  releaseStatement(stmt);
              }
              
              // Now, lets add the replacement attributes
              stmt = conn.prepareStatement("INSERT INTO IMS_GROUP_EXT_ATT_VALUE (" +
                  "ID" +
                  ",GROUP_ID" +
                  ",PHYSICAL_NAME" +
                  "," + valueAttrib.getName() +
                  ") VALUES (?,?,?,?)");
              
              Object [] attr_values = valueAttrib.getValues();
              
              // All four parameters are rebound for each value. Only the ID and the value differ
              // between the batched rows.
              for (Object val : attr_values){
                  stmt.setString(1, new IMSGUID().getId());
                  stmt.setString(2, guid.getId());
                  stmt.setString(3, attrib.getName());
                  stmt.setObject(4, val);
                  stmt.addBatch();
              }
              stmt.executeBatch();
          } catch (SQLException e) {
              logUnexpectedSQLException(e, SystemActionKey.UPDATE_GROUP, source.getName(), guid.getId(), attrib.getName(), String.valueOf(attrib.getValue()));
              throw new UnexpectedDataStoreException(e);
          } finally {
              releaseStatement(stmt);
              releaseConnection(conn);
          }
          
          if (trace.isEnabled(Level.VERBOSE))
              trace.log(Level.VERBOSE, "replace attribute " + attrib.toString());
      }
   
      // removeAttribute
      protected void removeAttribute(IdentitySource source, GUID guid,
         Attribute attrib) throws UnexpectedDataStoreException {
         // Removes either selected values or a whole attribute. With values present, only rows
         // whose type-chosen column equals each given value are deleted. A null values array
         // leaves valueAttrib null and takes the branch that deletes every row of that attribute
         // name for the group.
         Connection conn = getConnection(source);
         PreparedStatement stmt = null;
         
         // Convert the attribute to the correct column if necessary 
         Attribute valueAttrib = transObjectToAttribute(attrib.getValues());
         
         // This text is used only by the whole-attribute branch below. The value branch builds its
         // own statement with the extra column condition.
         String SQL = "DELETE FROM IMS_GROUP_EXT_ATT_VALUE WHERE GROUP_ID =? AND PHYSICAL_NAME =?";
         
         try{
            
            // we are trying to remove a single attribute value
            if (null != valueAttrib && null != valueAttrib.getValues()){
               stmt = conn.prepareStatement("DELETE FROM IMS_GROUP_EXT_ATT_VALUE WHERE GROUP_ID =? AND PHYSICAL_NAME =? AND " + valueAttrib.getName() +"=?");                  

               Object [] attr_values = valueAttrib.getValues();
               
               //Following Values Doesn't change
               stmt.setString(1, guid.getId());
               stmt.setString(2, attrib.getName());
              
               //Changing value only
               for (Object val : attr_values){
                  if (val instanceof Boolean){
                        // Boolean values are compared as the string "1" or "0" rather than bound
                        // with setObject. Other types are bound as they are.
                        stmt.setString(3,((Boolean)val).booleanValue()?"1":"0");
                  }else{
                        stmt.setObject(3, val);                     
                  }
                  
                  stmt.addBatch();
                  // The batch is run right after each value is added, so each value's delete
                  // executes before the next value is bound.
                  stmt.executeBatch();
               }

            // We are trying to remove an entire attribute entry    
            }else{
               stmt = conn.prepareStatement(SQL);
                  stmt.setString(1, guid.getId());
                  stmt.setString(2, attrib.getName());
               stmt.executeUpdate();
            }
         } catch (SQLException e) {
            logUnexpectedSQLException(e, SystemActionKey.UPDATE_GROUP, source.getName(), guid.getId(), attrib.getName(), String.valueOf(attrib.getValue()));
            throw new UnexpectedDataStoreException(e);
         } finally {
            releaseStatement(stmt);
            releaseConnection(conn);
         }
         if (trace.isEnabled(Level.VERBOSE))
            trace.log(Level.VERBOSE, "removed attribute " + attrib.toString());
      }

  /**
   * Adds principals to a group, one insert per member, with the group ID bound once. i is declared
   * outside the loop so the catch can name members[i], the member whose insert failed. Category 1
   * becomes DuplicateDataException with the typed GUIDs of the group and that member, 2 becomes
   * DataNotFoundException, and other errors are logged and wrapped. Inserts for earlier members
   * have already run.
   */
  public void linkPrincipals(IdentitySource source, GUID group,
        GUID[] members) throws DataNotFoundException, UnexpectedDataStoreException, DuplicateDataException {
      
      Connection conn = getConnection(source);
      PreparedStatement stmt = null;
      int i = 0;
      try {  
         stmt = conn.prepareStatement("INSERT INTO IMS_PRINCIPAL_GROUP (GROUP_ID, PRINCIPAL_ID) VALUES(?,?)");
         stmt.setString(1, group.getId());
         for (i=0; i < members.length; i++){
            stmt.setString(2, members[i].getId());            
            stmt.executeUpdate();
         }
         
      } catch (SQLException e) {
         switch (errorHelper.analyzeSQLException(e)) {
         case 1:
            throw new DuplicateDataException("The principal is already a member of the group", "GROUP_CANT_LINK_DUPLICATE_PRINCIPAL", new String [] {group.getTypedGuid(), members[i].getTypedGuid()});
         case 2:
            throw new DataNotFoundException("Data not found using specified key", "DATA_NOT_FOUND");
         default:
            logUnexpectedSQLException(e, SystemActionKey.LINK_GROUP_PRINCIPAL, source.getName(), group.getId());
            throw new UnexpectedDataStoreException(e);
         }
      } finally {
         releaseStatement(stmt);
         releaseConnection(conn);
      }
   }

   /**
    * Nests groups under a parent, mirroring linkPrincipals but writing IMS_GROUP_SUBGROUP. i again
    * identifies the subgroup whose insert failed, for the duplicate message.
    */
   public void linkGroups(IdentitySource source, GUID group, GUID[] linkGroups) throws DataNotFoundException, UnexpectedDataStoreException, DuplicateDataException {
      Connection conn = getConnection(source);
      PreparedStatement stmt = null;
      int i = 0;
      try {           
         stmt = conn.prepareStatement("INSERT INTO IMS_GROUP_SUBGROUP (GROUP_ID, SUBGROUP_ID) VALUES(?,?)");
         stmt.setString(1, group.getId());
         for (i=0; i < linkGroups.length; i++){
            stmt.setString(2, linkGroups[i].getId());            
            stmt.executeUpdate();
         }        
      } catch (SQLException e) {
         switch (errorHelper.analyzeSQLException(e)) {
         case 1:
            throw new DuplicateDataException("The group is already a member of the group", "GROUP_CANT_LINK_DUPLICATE_GROUP", new String [] {group.getTypedGuid(), linkGroups[i].getTypedGuid()});
         case 2:
            throw new DataNotFoundException("Data not found using specified key", "DATA_NOT_FOUND");
         default:
            logUnexpectedSQLException(e, SystemActionKey.LINK_GROUP_GROUP, source.getName(), group.getId());
            throw new UnexpectedDataStoreException(e);
         }
      } finally {
         releaseStatement(stmt);
         releaseConnection(conn);
      }
   }

   /**
    * Removes principals from a group, one delete per member. Zero affected rows means the pair was
    * not linked, which raises DataNotFoundException with both typed GUIDs. That exception escapes
    * the SQLException catch and stops at the first missing member, after earlier deletes have run.
    */
   public void unlinkPrincipals(IdentitySource source, GUID group, GUID[] members) throws DataNotFoundException, UnexpectedDataStoreException {
      Connection conn = getConnection(source);
      PreparedStatement stmt = null;
      try {  
         stmt = conn.prepareStatement("DELETE FROM IMS_PRINCIPAL_GROUP WHERE GROUP_ID = ? AND PRINCIPAL_ID = ?");

         stmt.setString(1, group.getId());
         for (GUID p: members) {
            stmt.setString(2, p.getId());
            if (0 == stmt.executeUpdate()) {
               String [] values =  new String[] { group.getTypedGuid(), p.getTypedGuid() };
               throw new DataNotFoundException("The principal is not a member of the group", "GROUP_CANT_UNLINK_PRINCIPAL", values);
            }
         }
      } catch (SQLException e) {
         logUnexpectedSQLException(e, SystemActionKey.UNLINK_GROUP_PRINCIPAL, source.getName(), group.getId());
         throw new UnexpectedDataStoreException(e);
      } finally {
         releaseStatement(stmt);
         releaseConnection(conn);
      }
   }
   
   /**
    * Same one-by-one unlinking as unlinkPrincipals, applied to group-to-subgroup rows. The first
    * pair that is not linked raises DataNotFoundException.
    */
   public void unlinkGroups(IdentitySource source, GUID group, GUID[] linkedGroups) throws DataNotFoundException, UnexpectedDataStoreException {
      Connection conn = getConnection(source);
      PreparedStatement stmt = null;
      try {  
         stmt = conn.prepareStatement("DELETE FROM IMS_GROUP_SUBGROUP WHERE GROUP_ID = ? AND SUBGROUP_ID = ?");

         stmt.setString(1, group.getId());
         for (GUID g: linkedGroups) {
            stmt.setString(2, g.getId());
            if (0 == stmt.executeUpdate()) {
               String [] values =  new String[] { group.getTypedGuid(), g.getTypedGuid() };
               throw new DataNotFoundException("The group is not a member of the group", "GROUP_CANT_UNLINK_GROUP", values);
            }
         }
      } catch (SQLException e) {
         logUnexpectedSQLException(e, SystemActionKey.UNLINK_GROUP_GROUP, source.getName(), group.getId());
         throw new UnexpectedDataStoreException(e);
      } finally {
         releaseStatement(stmt);
         releaseConnection(conn);
      }
   }

   public boolean isMember(IdentitySource source, GUID group, GUID member) throws DataNotFoundException, UnexpectedDataStoreException {
      throw new RuntimeException("Not yet implemented");      
   }
   
   /**
    * Lists only principals linked directly in IMS_PRINCIPAL_GROUP. Subgroups are neither listed
    * nor expanded. A group with no members gives an empty array, not null.
    */
   public GUID[] getDirectMembers(IdentitySource source, GUID group) throws DataNotFoundException, UnexpectedDataStoreException {
      Connection conn = getConnection(source);
      PreparedStatement stmt = null;
      ResultSet rs = null;
      ArrayList<GUID> result = new ArrayList<GUID>();
      int i = 1;
      
      String query = "SELECT PRINCIPAL_ID FROM IMS_PRINCIPAL_GROUP WHERE GROUP_ID = ?";
      
      if (trace.isEnabled(Level.VERBOSE)) trace.log(Level.VERBOSE, query);
      
      try {
         stmt = conn.prepareStatement(query.toString());
         
         i = 1;
         stmt.setString(i++, group.getId());
         
         rs = stmt.executeQuery();
         while (rs.next()) {
            result.add(new IMSGUID(trimOneSpace(rs.getString(1))));
         }
      } catch (SQLException e) {
         logUnexpectedSQLException(e, SystemActionKey.READ_GROUP, source.getName(), group.getId());
         throw new UnexpectedDataStoreException(e);
      } finally {
         releaseResultSet(rs);
         releaseStatement(stmt);
         releaseConnection(conn);
      }
      
      return result.toArray(new GUID[0]);
   }
      
   /**
    * Lists the groups recorded as children of the given group in IMS_GROUP_SUBGROUP, one level
    * deep, without recursion. The result is empty when there are none.
    */
   public GUID[] getDirectSubgroups(IdentitySource source, GUID group) throws DataNotFoundException, UnexpectedDataStoreException {
      Connection conn = getConnection(source);
      PreparedStatement stmt = null;
      ResultSet rs = null;
      ArrayList<GUID> result = new ArrayList<GUID>();
      
      String query = "SELECT SUBGROUP_ID FROM IMS_GROUP_SUBGROUP WHERE GROUP_ID = ?";
    
      if (trace.isEnabled(Level.VERBOSE)) trace.log(Level.VERBOSE, "SELECT SUBGROUP_ID FROM IMS_GROUP_SUBGROUP WHERE GROUP_ID = ?");
      
      try {
         stmt = conn.prepareStatement("SELECT SUBGROUP_ID FROM IMS_GROUP_SUBGROUP WHERE GROUP_ID = ?");
         
         int i = 1;
         stmt.setString(i++, group.getId());
         rs = stmt.executeQuery();
         while (rs.next()) {
            result.add(new IMSGUID(trimOneSpace(rs.getString(1))));
         }
      } catch (SQLException e) {
         logUnexpectedSQLException(e, SystemActionKey.READ_GROUP, source.getName(), group.getId());
         throw new UnexpectedDataStoreException(e);
      } finally {
         releaseResultSet(rs);
         releaseStatement(stmt);
         releaseConnection(conn);
      }
      
      return result.toArray(new GUID[result.size()]);
   }
   
   /**
    * Walks the subgroup table in reverse: it returns the groups that list the given group as their
    * SUBGROUP_ID, one level up.
    */
   public GUID[] getDirectParentGroups(IdentitySource source, GUID group) throws DataNotFoundException {
      Connection conn = getConnection(source);
      PreparedStatement stmt = null;
      ResultSet rs = null;
      ArrayList<GUID> result = new ArrayList<GUID>();

      String query = "SELECT GROUP_ID FROM IMS_GROUP_SUBGROUP WHERE SUBGROUP_ID = ?";
      
      if (trace.isEnabled(Level.VERBOSE)) trace.log(Level.VERBOSE, "SELECT GROUP_ID FROM IMS_GROUP_SUBGROUP WHERE SUBGROUP_ID = ?");
      
      try {
         stmt = conn.prepareStatement("SELECT GROUP_ID FROM IMS_GROUP_SUBGROUP WHERE SUBGROUP_ID = ?");
         
         int i = 1;
         stmt.setString(i++, group.getId());
         rs = stmt.executeQuery();
         while (rs.next()) {
            result.add(new IMSGUID(trimOneSpace(rs.getString(1))));
         }
      } catch (SQLException e) {
         logUnexpectedSQLException(e, SystemActionKey.READ_GROUP, source.getName(), group.getId());
         throw new UnexpectedDataStoreException(e);
      } finally {
         releaseResultSet(rs);
         releaseStatement(stmt);
         releaseConnection(conn);
      }
      
      return result.toArray(new GUID[result.size()]);
   }
   
   /**
    * Counts the IMS_GROUP_DATA records matching a filter, with filter names translated through
    * mapping exactly as in searchGroupData. It uses the inherited no-argument getConnection.
    */
   public int countGroupData(Filter filterSpecified) throws UnexpectedDataStoreException {
      Connection conn = getConnection();
      int count = 0;
      FilterSQL filterSQL = new FilterSQL(filterSpecified, "IMS_GROUP_DATA", mapping);      
      try {
         PreparedStatement stmt = filterSQL.toPreparedStatement(conn, "SELECT COUNT(*) FROM IMS_GROUP_DATA");
         try {
            stmt.setMaxRows(1);
            
            ResultSet rs = stmt.executeQuery();
            try {          
               // COUNT(*) without GROUP BY always yields exactly one row, so the result of rs.next
               // is not checked.
               rs.next();
               count = rs.getInt(1);
            } finally {
               releaseResultSet(rs);
            }
         } finally {
            releaseStatement(stmt);
         }
      } catch (SQLException e) {
         logUnexpectedSQLException(e, SystemActionKey.READ_GROUP, FilterPrinter.toString(filterSpecified));
         throw new UnexpectedDataStoreException("unable to select user from IMS_GROUP_DATA");
      } finally {
         releaseConnection(conn);
      }
      return count;
   }
   
 //   lookupAttribute
      public Attribute lookupAttribute(GUID user, Attribute attribute) throws UnexpectedDataStoreException{
           
          // Reads an attribute from the principal value table IMS_PRINCIPAL_EXT_ATT_VALUE, keyed
          // by PRINCIPAL_ID, not from the group tables. A typed values array selects one column.
          // Otherwise all five columns are read with the same first-non-null cascade as the group
          // lookup. Example: an Integer[] template selects INT_VALUE and reads each row through
          // getInt.
          Connection conn = getConnection();
      
          try {
              // Pick the value column(s) matching the type of the attribute's values
              String physicalColumn;
              
              if (attribute.getValues() instanceof Date[]){
                 physicalColumn = "DATE_VALUE";
              }else if (attribute.getValues() instanceof Boolean[]){
                 physicalColumn = "BOOL_VALUE";
              }else if (attribute.getValues() instanceof Integer[]){
                 physicalColumn = "INT_VALUE";
              }else if (attribute.getValues() instanceof Float[]){
                 physicalColumn = "FLOAT_VALUE";
              }else if (attribute.getValues() instanceof String[]){
                 physicalColumn = "STRING_VALUE";
              }else{
                 physicalColumn = "STRING_VALUE, DATE_VALUE, BOOL_VALUE, INT_VALUE, FLOAT_VALUE";
              }
              
              PreparedStatement stmt = conn.prepareStatement("SELECT " + 
                  physicalColumn + 
                  " FROM IMS_PRINCIPAL_EXT_ATT_VALUE WHERE " + 
                  "PRINCIPAL_ID =? AND " +
                  "PHYSICAL_NAME =?");
              try {
                  stmt.setString(1, user.getId());
                  stmt.setString(2, attribute.getName());
                  ResultSet rs = stmt.executeQuery();
      
                  try {
                      ArrayList<Object> result = new ArrayList<Object>();

                      while (rs.next()) {
                        
                         // The type test is repeated for every row against the same values array,
                         // which is only replaced after the loop. This keeps the getter matched to
                         // the single selected column.
                         if (attribute.getValues() instanceof Date[]){
                            result.add(TimestampHelper.denormalize(rs.getTimestamp(1)));
                         }else if (attribute.getValues() instanceof Boolean[]){
                            result.add(Boolean.valueOf(rs.getBoolean(1)));
                         }else if (attribute.getValues() instanceof Integer[]){
                            result.add(new Integer(rs.getInt(1)));
                         }else if (attribute.getValues() instanceof Float[]){
                            result.add(new Float(rs.getFloat(1)));
                         }else if (attribute.getValues() instanceof String[]){
                            result.add(trimOneSpace(rs.getString(1)));
                         }else{
                            Object val = trimOneSpace(rs.getString(1)); 
                            if (rs.wasNull()){
                               val = TimestampHelper.denormalize(rs.getTimestamp(2));
                               if (rs.wasNull()) {
                                  val = Boolean.valueOf(rs.getBoolean(3));
                                  if (rs.wasNull()) {
                                     val = new Integer(rs.getInt(4));
                                     if (rs.wasNull()) {
                                        val = new Float(rs.getFloat(5));
                                     }
                                  }
                               }
                            }
                            result.add(val);
                         } 
                      }
      
                      // As in the group variant, no rows leaves the values untouched, and an
                      // existing array sets the component type of the result.
                      if (!result.isEmpty()) {
                          if ( null != attribute.getValues()){
                              attribute.setValues(result.toArray(attribute.getValues()));
                           }else{
                              attribute.setValues(result.toArray());
                           }
                      }
                  } finally {
                      releaseResultSet(rs);
                  }
              } finally {
                  releaseStatement(stmt);
              }
          } catch (SQLException e) {
             logUnexpectedSQLException(e, SystemActionKey.READ_GROUP, user.getId(), attribute.getName(), String.valueOf(attribute.getValue()));
             throw new UnexpectedDataStoreException("unable to select attribute from IMS_PRINCIPAL_EXT_ATT_VALUE");
          } finally {
              releaseConnection(conn);
          }
          if (trace.isEnabled(Level.VERBOSE))
              trace.log(Level.VERBOSE, "found attribute " + attribute.toString());
          return attribute;
      }
      
      /**
       * Returns the groups that list the principal directly in IMS_PRINCIPAL_GROUP. Parents of
       * those groups are not followed.
       */
      public GUID[] getMemberOfGroups(IdentitySource source, GUID member) throws UnexpectedDataStoreException {
        Connection conn = getConnection(source);
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<GUID> result = new ArrayList<GUID>();
        int i = 1;
        
        String query = "SELECT GROUP_ID FROM IMS_PRINCIPAL_GROUP WHERE PRINCIPAL_ID = ?";
        
        if (trace.isEnabled(Level.VERBOSE)) trace.log(Level.VERBOSE, query);
        
        try {
           stmt = conn.prepareStatement(query.toString());
           
           i = 1;
           stmt.setString(i++, member.getId());
           
           rs = stmt.executeQuery();
           
           while (rs.next()) {
              result.add(new IMSGUID(trimOneSpace(rs.getString(1))));
           }
        } catch (SQLException e) {
           logUnexpectedSQLException(e, SystemActionKey.READ_GROUP, source.getName(), member.getId());
           throw new UnexpectedDataStoreException(e);
        } finally {
           releaseResultSet(rs);
           releaseStatement(stmt);
           releaseConnection(conn);
        }
        
        return result.toArray(new GUID[0]);
     }
      
      /**
       * Tests direct membership in two steps. First it looks for the member as a principal of the
       * group, and only if that fails, for the same ID as a direct subgroup. So the member may be
       * a principal GUID or a group GUID. It returns from inside the try, and the finally block
       * still releases both query pairs.
       */
      public boolean isDirectMember(IdentitySource source, GUID group, GUID member)
            throws DataNotFoundException, UnexpectedDataStoreException {
         
         Connection conn = getConnection(source);
         PreparedStatement stmt = null;
         PreparedStatement stmt2 = null;
         ResultSet rs = null;
         ResultSet rs2 = null;
         
         String query = "SELECT PRINCIPAL_ID FROM IMS_PRINCIPAL_GROUP WHERE GROUP_ID = ? AND PRINCIPAL_ID = ?";
         
         if (trace.isEnabled(Level.VERBOSE)) trace.log(Level.VERBOSE, query);
         
         try {
            stmt = conn.prepareStatement(query.toString());
            
            int i = 1;
            stmt.setString(i++, group.getId());
            stmt.setString(i++, member.getId());
            
            rs = stmt.executeQuery();
            
            if(rs.next()) {
               return true;
            } else {
               // This second query runs only when no principal row matched. Nested subgroups below
               // the first level are not searched.
               String query2 = "SELECT SUBGROUP_ID FROM IMS_GROUP_SUBGROUP WHERE GROUP_ID = ? AND SUBGROUP_ID = ?";
               
               if (trace.isEnabled(Level.VERBOSE)) trace.log(Level.VERBOSE, query2);
               
               stmt2 = conn.prepareStatement(query2.toString());
               
               int i2 = 1;
               stmt2.setString(i2++, group.getId());
               stmt2.setString(i2++, member.getId());
               
               rs2 = stmt2.executeQuery();
               
               if(rs2.next()) {
                  return true;
               } else {
                  return false;
               }
            }
         } catch (SQLException e) {
            logUnexpectedSQLException(e, SystemActionKey.READ_GROUP, source.getName(), group.getId(), member.getId());
            throw new UnexpectedDataStoreException(e);
         } finally {
            releaseResultSet(rs);
            releaseResultSet(rs2);
            releaseStatement(stmt);
            releaseStatement(stmt2);
            releaseConnection(conn);
         }
      }
}
