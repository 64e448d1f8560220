/*
 * Stores, reads, updates and deletes Link rows through JDBC prepared statements. The SQL text
 * comes from the injected SqlFactory, and column values are copied between Link objects and
 * statements by readers and writers from the injected DomainObjectReaderWriterFactory. All three
 * setters must be called before any data method, since every data method uses the factories
 * directly. Each method gets its own connection and releases it in a finally block, so no JDBC
 * state is kept between calls. Filters become SQL through FilterSQL, and their arguments are bound
 * by setSqlArguments. SQL errors are turned into the domain exceptions using codes from the
 * inherited errorHelper.
 */
package com.rsa.ims.admin.dal.system;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.dal.LinkAccess;
import com.rsa.ims.admin.dal.factory.SqlFactory;
import com.rsa.ims.admin.dal.sql.GenericAccessSQL;
import com.rsa.ims.admin.data.Link;
import com.rsa.ims.admin.factory.LinkFactory;
import com.rsa.ims.admin.handler.request.SearchRequest;
import com.rsa.ims.admin.metadata.DomainObjectMetadata;
import com.rsa.ims.admin.metadata.DomainObjectReaderWriterException;
import com.rsa.ims.admin.metadata.DomainObjectReaderWriterFactory;
import com.rsa.ims.admin.metadata.ResultSetDomainObjectReader;
import com.rsa.ims.admin.metadata.ResultSetDomainObjectWriter;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.common.TimestampHelper;
import com.rsa.ims.common.search.FilterSQL;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * LinkAccess implementation for the System database
 */
public class LinkAccessSystem extends GenericAccessSQL implements LinkAccess
{
   /**
    * Used only by read, to build the metadata and the empty Link objects that each result row
    * fills.
    */
   private LinkFactory linkFactory;
   /**
    * Builds the INSERT, SELECT, UPDATE and DELETE text from a column mask and, where there is one,
    * a FilterSQL.
    */
   private SqlFactory sqlFactory;
   /**
    * Supplies the writer that copies a Link into an INSERT statement and the reader that copies a
    * row back into a Link.
    */
   private DomainObjectReaderWriterFactory readerWriterFactory;

   /**
    * Columns used by read when the request gives no attribute mask.
    */
   static private final String[] FULL_MASK =
   {
         "ID", "TIME_STAMP", "ROW_VERSION", "LAST_UPDATED_ON", "LAST_UPDATED_BY",
         "LINK_TYPE", "LHS_TYPE", "LHS", "RHS_TYPE", "RHS",
   };

   /**
    * Full mask except columns containing default DB values
    */
   static private final String[] NO_DEFAULTS_MASK =
   {
         "ID", "ROW_VERSION", "LAST_UPDATED_BY", "LINK_TYPE", "LHS_TYPE", "LHS", "RHS_TYPE", "RHS",
   };

   // statically define special SQL terms for updates
   static final private String ROW_VERSION_UPDATE = "ROW_VERSION=ROW_VERSION+1";

   
   /**
    * Does no setup; the factories arrive later through the setters.
    */
   public LinkAccessSystem()
   {
   }

   ////////////////////////////////////////////////////////////////
   //
   // LinkAccess interface methods
   //
   ////////////////////////////////////////////////////////////////

   @Override
   public Collection<GUID> create(Collection<Link> links)
      throws UnexpectedDataStoreException, DuplicateDataException, InvalidArgumentException
   {
      // An empty collection is rejected here, because the next step needs a first element to get
      // metadata from.
      if (links.size() < 1)
         throw new IllegalArgumentException("No links to create.");

      // Only the first link's metadata is used, so every link in the call is written as if it had
      // the same metadata.
      DomainObjectMetadata metadata =  links.iterator().next().getMetadata();
      List<String> mask = Arrays.asList(NO_DEFAULTS_MASK);

      Collection<GUID> result = new ArrayList<GUID>(links.size());

      Connection conn = null;
      PreparedStatement stmt = null;

      try
      {
         conn = getConnection();
         // The statement is prepared once and reused for every link in the loop.
         stmt = conn.prepareStatement(sqlFactory.buildCreateSql(mask));

         ResultSetDomainObjectWriter writer
            = readerWriterFactory.buildResultSetWriter(null, metadata, mask);

         for (Link link : links)
         {
            // Ids are assigned on the caller's own Link objects, so the caller can read the new
            // ids back from them as well as from the result.
            if (link.getId() == null)
               link.setId(new IMSGUID());

            // Clears the previous link's values so that none carry over into this insert.
            stmt.clearParameters();
            writer.write(link, stmt, 1);
            // Rows go in one at a time, so when a later link fails, the rows inserted before it
            // are not removed by this method.
            try { stmt.executeUpdate(); }
            catch (SQLException se)
            {
               // 1: duplicate key, 4: data too long
               switch (errorHelper.analyzeSQLException(se))
               {
               case 1:
                  throw new DuplicateDataException("duplicate link", "DUPLICATE_ENTRY", null);
               case 4:
                  throw new InvalidArgumentException(se.getMessage(), "DATA_TOO_LONG");
               default:
                  throw new UnexpectedDataStoreException(se);
               }
            }
            // The ids are returned in the iteration order of the input collection.
            result.add(link.getId());
         }
      }
      catch (SQLException se)
      {
         throw new UnexpectedDataStoreException(se);
      }
      catch (DomainObjectReaderWriterException dorwe)
      {
         throw new InvalidArgumentException("Unexpected error during copy of link to prepared statement.", "");
      }
      finally
      {
         releaseStatement(stmt);
         releaseConnection(conn);
      }

      return result;
   }

   @Override
   public Collection<Link> read(SearchRequest request)
      throws DataNotFoundException, UnexpectedDataStoreException
   {
      // A null request returns an empty, unmodifiable set instead of querying.
      if (request == null)
         return Collections.EMPTY_SET;

      // The limit is also the ArrayList's starting capacity, so a negative limit makes the
      // constructor throw IllegalArgumentException.
      int limit = request.getLimit();
      Collection<Link> result = new ArrayList<Link>(limit);

      DomainObjectMetadata metadata = linkFactory.buildMetadata();
      List<String> mask = (request.getAttributeMask() != null) ?
            request.getAttributeMask() : Arrays.asList(FULL_MASK);
      FilterSQL filter = new FilterSQL((request.getFilter() != null) ?
            request.getFilter() : Filter.empty());

      Connection conn = null;
      PreparedStatement query = null;
      ResultSet rs = null;

      try
      {
         conn = getConnection();
         query = conn.prepareStatement(sqlFactory.buildReadSql(mask, filter));
         // Arguments are bound in the order the same FilterSQL produced its placeholders for
         // buildReadSql.
         setSqlArguments(query, filter.getSQLArguments());

         ResultSetDomainObjectReader reader
            = readerWriterFactory.buildResultSetReader(null, metadata, mask);

         rs = query.executeQuery();
         // The size test comes before rs.next(), so no extra row is fetched once the limit is
         // reached. A limit of 0 returns an empty list without reading any row.
         while ((result.size() < limit) && rs.next())
         {
            Link link = linkFactory.buildLink();
            // The reader fills the mask's columns starting at result column 1 into a fresh Link.
            reader.read(rs, link, 1);
            result.add(link);
         }
      }
      catch (SQLException se)
      {
         throw new UnexpectedDataStoreException(se);
      }
      catch (DomainObjectReaderWriterException dorwe)
      {
         throw new UnexpectedDataStoreException(dorwe);
      }
      finally
      {
         releaseResultSet(rs);
         releaseStatement(query);
         releaseConnection(conn);
      }

      return result;
   }

   @Override
   public int update(Filter filter, Collection<Modification> mods)
      throws DataNotFoundException, UnexpectedDataStoreException,
      DuplicateDataException, InvalidArgumentException
   {
      // A null filter is refused, so an update can never apply to the whole table by accident.
      if (filter == null)
         throw new IllegalArgumentException("No filter provided");
      else if ((mods == null) || (mods.size() < 1))
         throw new IllegalArgumentException("No modifications provided");

      // The names and values are built in step, so the i-th column name pairs with the i-th value.
      ArrayList<String> mask = new ArrayList<String>(mods.size());
      ArrayList<Object> values = new ArrayList<Object>(mods.size());

      for (Modification mod : mods)
      {
         mask.add(mod.getName());
         values.add(mod.getValue());
      }

      FilterSQL sqlFilter = new FilterSQL(filter);
      // Passed as an extra SET term, so every updated row's ROW_VERSION goes up by one.
      List<String> specialTerms = Arrays.asList(ROW_VERSION_UPDATE);

      Connection conn = null;
      PreparedStatement query = null;
      int result = 0;

      try
      {
         conn = getConnection();
         query = conn.prepareStatement(sqlFactory.buildUpdateSql(mask, sqlFilter, specialTerms));

         // The filter's arguments follow the SET values. For example, with two modifications and a
         // one-argument filter, parameters 1 and 2 take the new values and parameter 3 takes the
         // filter argument.
         values.addAll(sqlFilter.getSQLArguments());
         setSqlArguments(query, values);
         // Returns the number of rows changed; a filter that matches nothing gives 0 and no
         // exception.
         result = query.executeUpdate();
      }
      catch (SQLException se)
      {
         // 1: duplicate key, 4: data too long
         switch (errorHelper.analyzeSQLException(se))
         {
         case 1:
            throw new DuplicateDataException("update caused duplicate link",
                  "DUPLICATE_ENTRY", null);
         case 4:
            throw new InvalidArgumentException(se.getMessage(), "DATA_TOO_LONG");
         default:
            throw new UnexpectedDataStoreException(se);
         }
      }
      finally
      {
         releaseStatement(query);
         releaseConnection(conn);
      }

      return result;
   }

   @Override
   public int delete(Filter filter)
      throws DataNotFoundException, UnexpectedDataStoreException
   {
      // A null filter is refused, so delete cannot empty the table.
      if (filter == null)
         throw new IllegalArgumentException("No filter provided.");

      FilterSQL sqlFilter = new FilterSQL(filter);

      Connection conn = null;
      PreparedStatement query = null;
      int result = 0;

      try
      {
         conn = getConnection();
         query = conn.prepareStatement(sqlFactory.buildDeleteSql(sqlFilter));
         setSqlArguments(query, sqlFilter.getSQLArguments());

         // The returned count is the number of rows removed, which is 0 when nothing matches.
         result = query.executeUpdate();
      }
      catch (SQLException se)
      {
         throw new UnexpectedDataStoreException(se);
      }
      finally
      {
         releaseStatement(query);
         releaseConnection(conn);
      }

      return result;
   }

   ////////////////////////////////////////////////////////////////
   //
   // Properties methods
   //
   ////////////////////////////////////////////////////////////////

   public void setLinkFactory(LinkFactory factory)

   {
      this.linkFactory = factory;
   }

   public void setSqlFactory(SqlFactory factory)
   {
      this.sqlFactory = factory;
   }

   public void setReaderWriterFactory(DomainObjectReaderWriterFactory factory)
   {
      this.readerWriterFactory = factory;
   }

   ////////////////////////////////////////////////////////////////
   //
   // Internal methods
   //
   ////////////////////////////////////////////////////////////////

   /**
    *  Sets arguments in a SQL prepared statement.
    *  Takes care of any special handling
    *  (ie, normalizes dates to timestamps, GUIDs to their id strings).
    */
   private void setSqlArguments(PreparedStatement stmt, Collection<Object> args)
      throws SQLException
   {
      // JDBC parameter indexes start at 1 and go up by one per argument, in the collection's
      // order.
      int index = 1;

      for (Object o : args)
      {
         if (o instanceof Date)
         {
            // Dates are bound as timestamps after TimestampHelper normalizes them.
            stmt.setTimestamp(index++, TimestampHelper.normalize((Date)o));
         }
         else if (o instanceof GUID)
         {
            // GUIDs are bound as their id strings, not as objects.
            stmt.setString(index++, ((GUID)o).getId());
         }
         else
            stmt.setObject(index++, o);
      }
   }
}
