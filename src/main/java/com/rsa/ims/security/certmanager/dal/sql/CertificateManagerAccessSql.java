/*
 * Keeps stored certificates in the IMS_CERTIFICATES table through Spring's JdbcTemplate, serving
 * both the ordinary access contract and a full-table walk used for replication. Writes validate
 * input with checkCertificate, store the certificate bytes as Base64 text and store a missing
 * reference as the string "NULL". Every read goes through extract, which reverses both encodings.
 * Updates use optimistic locking on ROW_VERSION. Spring data-access errors are mapped to the
 * domain exceptions, and integrity violations are reported as duplicates. The JdbcTemplate comes
 * from the JdbcDaoSupport base, so a data source must be configured before any call.
 */
package com.rsa.ims.security.certmanager.dal.sql;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.common.Base64;
import com.rsa.ims.common.IMSCallback;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.common.TimestampHelper;
import com.rsa.ims.common.replication.ReplicatedMethod;
import com.rsa.ims.common.search.FilterSQLAbstract;
import com.rsa.ims.security.certmanager.StoredCertificate;
import com.rsa.ims.security.certmanager.dal.CertificateManagerAccess;
import com.rsa.ims.security.certmanager.dal.CertificateManagerAccessReplication;
import com.rsa.security.certmanager.CertificatePurpose;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class CertificateManagerAccessSql extends JdbcDaoSupport implements
      CertificateManagerAccess, CertificateManagerAccessReplication {
   @ReplicatedMethod(flushCache = true)
   public GUID add(StoredCertificate sc) throws DuplicateDataException,
         InvalidArgumentException, UnexpectedDataStoreException {

      // The GUID is not required here because add can generate one; a name, a purpose and
      // non-empty certificate bytes are required.
      checkCertificate(sc, false);

      // A caller-supplied GUID is kept; otherwise a fresh IMSGUID is made. Either way it is set on
      // sc, so the inserted ID and the returned value are the same.
      GUID guid = sc.getGuid() == null ? new IMSGUID() : sc.getGuid();
      sc.setGuid(guid);
      // a missing reference is stored as the literal string "NULL"
      String refGuid = "NULL";
      if(sc.getReferenceGuid() != null)
         refGuid = sc.getReferenceGuid().getId();

      try {
         // The type array gives the SQL type of each of the nine parameters in column order.
         // ROW_VERSION is inserted as the caller's value, not reset. The timestamp is passed
         // through TimestampHelper.normalize, which extract undoes with denormalize.
         getJdbcTemplate()
               .update(
                     "INSERT INTO IMS_CERTIFICATES "
                           + "(ID, ROW_VERSION, NAME, DESCRIPTION, PURPOSE, DATA, REF_ID, "
                           + "LAST_UPDATED_BY, LAST_UPDATED_ON) VALUES (?,?,?,?,?,?,?,?,?)",
                     new Object[] { sc.getGuid().getId(),
                           sc.getRowVersion(), sc.getName(),
                           sc.getDescription(), sc.getPurpose().toString(),
                           Base64.encode(sc.getCertificateBytes()), refGuid,
                           sc.getLastModifiedBy(),
                           TimestampHelper.normalize(sc.getLastModifiedOn()) },
                     new int[] { Types.VARCHAR,
                           Types.INTEGER, Types.VARCHAR,
                           Types.VARCHAR, Types.VARCHAR,
                           Types.VARCHAR, Types.VARCHAR,
                           Types.VARCHAR, Types.TIMESTAMP });
      } catch (final DataAccessException dae) {
         // Every integrity violation is reported as CERT_DUPLICATE with the certificate name,
         // whichever constraint actually failed.
         if(dae instanceof DataIntegrityViolationException) {
            throw new DuplicateDataException(
                  "A certificate with name and the same purpose already exists: "
                        + sc.getName(), "CERT_DUPLICATE", sc.getName());
         }
         throw new UnexpectedDataStoreException(
               "Unexpected error adding certificate: " + sc.getName(), dae);
      }

      return sc.getGuid();
   }

   @ReplicatedMethod(flushCache = true)
   public void delete(GUID guid) throws DataNotFoundException,
         InvalidArgumentException, UnexpectedDataStoreException {
      // A null GUID is rejected before any SQL runs.
      if(guid == null)
         throw new InvalidArgumentException("Invalid certificate GUID",
               "INVALID_ARGUMENT");
      try {
         int deleted = getJdbcTemplate().update(
               "DELETE FROM IMS_CERTIFICATES WHERE ID = ?",
               new Object[] { guid.getId() }, new int[] { Types.VARCHAR });
         // An affected-row count other than exactly one is reported as not found.
         if(deleted != 1)
            throw new DataNotFoundException("Certificate to delete not found: "
                  + guid, "DATA_NOT_FOUND", new Object[] { guid });
      } catch (final DataAccessException dae) {
         throw new UnexpectedDataStoreException(
               "Unexpected error deleting certificate: " + guid, dae);
      }
   }

   public StoredCertificate lookup(GUID guid) throws DataNotFoundException,
         InvalidArgumentException, UnexpectedDataStoreException {
      if(guid == null)
         throw new InvalidArgumentException("Invalid certificate GUID",
               "INVALID_ARGUMENT");

      try {
         // A ResultSetExtractor receives the result set before its first row, so extract is told
         // to advance the cursor itself; it returns null when there is no row.
         StoredCertificate sc = (StoredCertificate) getJdbcTemplate().query(
               "SELECT ID, ROW_VERSION, NAME, DESCRIPTION, PURPOSE, DATA, REF_ID, "
                     + "LAST_UPDATED_BY, LAST_UPDATED_ON FROM IMS_CERTIFICATES WHERE ID = ?",
               new Object[] { guid.getId() }, new int[] { Types.VARCHAR },
               new ResultSetExtractor() {
                  public Object extractData(ResultSet rs) throws SQLException,
                        DataAccessException {
                     try {
                        return extract(rs, true);
                     } catch (IOException e) {
                        // An IOException from Base64 decoding is surfaced as
                        // UnexpectedDataStoreException.
                        throw new UnexpectedDataStoreException(e);
                     }
                  }
               });
         // Null here means the query matched no row.
         if(sc == null)
            throw new DataNotFoundException("Certificate to lookup not found: "
                  + guid, "DATA_NOT_FOUND", new Object[] { guid });
         return sc;

      } catch (final DataAccessException dae) {
         throw new UnexpectedDataStoreException(
               "Unexpected error looking up certificate: " + guid, dae);
      }
   }

   @ReplicatedMethod(flushCache = true)
   public void update(StoredCertificate sc) throws ConcurrentUpdateException,
         DataNotFoundException, DuplicateDataException,
         InvalidArgumentException, UnexpectedDataStoreException {

      // Unlike add, update needs the GUID to find the row.
      checkCertificate(sc, true);

      try {
         // Uses the same "NULL" reference convention as add, which extract relies on when reading.
         String refGuid = "NULL";
         if(sc.getReferenceGuid() != null)
            refGuid = sc.getReferenceGuid().getId();

         // The row matches only if the caller's ROW_VERSION equals the stored one and the stored
         // LAST_UPDATED_ON is not later than the new timestamp; the version is then incremented in
         // SQL. Example: the caller loaded version 3, another save already made it 4, so no row is
         // updated. The passed object keeps its old row version.
         int updated = getJdbcTemplate()
               .update(
                     "UPDATE IMS_CERTIFICATES SET ROW_VERSION = ROW_VERSION + 1, "
                           + "NAME = ?, DESCRIPTION = ?, PURPOSE = ?, "
                           + "DATA = ?, REF_ID = ?, LAST_UPDATED_BY = ?, "
                           + "LAST_UPDATED_ON = ? WHERE ID = ? AND ROW_VERSION = ? AND LAST_UPDATED_ON <= ?",
                     new Object[] {
                           sc.getName(),
                           sc.getDescription(),
                           sc.getPurpose().toString(),
                           Base64.encode(sc.getCertificateBytes()),
                           refGuid,
                           sc.getLastModifiedBy(),
                           TimestampHelper.normalize(sc.getLastModifiedOn()),
                           sc.getGuid().getId(),
                           sc.getRowVersion(),
                           TimestampHelper.normalize(sc.getLastModifiedOn())},
                     new int[] { Types.VARCHAR,
                           Types.VARCHAR, Types.VARCHAR,
                           Types.VARCHAR, Types.VARCHAR,
                           Types.VARCHAR, Types.TIMESTAMP,
                           Types.VARCHAR, Types.INTEGER,
                           Types.TIMESTAMP });
         // Zero updated rows means either the row is gone or the version/timestamp guard failed; a
         // count by ID alone tells the two apart.
         if(updated != 1) {
            int count = getJdbcTemplate().queryForInt(
                  "SELECT COUNT(*) FROM IMS_CERTIFICATES WHERE ID = ?",
                  new Object[] { sc.getGuid().getId() },
                  new int[] { Types.VARCHAR });

            if(count == 0) {
               throw new DataNotFoundException(
                     "Certificate to update not found: " + sc.getGuid(),
                     "DATA_NOT_FOUND", new Object[] { sc.getGuid() });
            } else {
               // The row exists, so the guard failed: either ROW_VERSION is stale or the stored
               // LAST_UPDATED_ON is later than the one supplied.
               throw new ConcurrentUpdateException(
                     "Certificate was already updated by another user",
                     "CONCURRENT_UPDATE_ROW_VERSION");
            }
         }
      } catch (final DataAccessException dae) {
         // Integrity violations get the same duplicate mapping as in add.
         if(dae instanceof DataIntegrityViolationException) {
            throw new DuplicateDataException(
                  "A certificate with name and the same purpose already exists: "
                        + sc.getName(), "CERT_DUPLICATE", sc.getName());
         }
         throw new UnexpectedDataStoreException(
               "Unexpected error updating certificate: " + sc.getName(), dae);
      }
   }

   public StoredCertificate[] search(Filter filter)
         throws UnexpectedDataStoreException {
      // With no filter, the bare SELECT runs and returns every row.
      String filterSql = "";

      // The rendered filter text is concatenated directly after the table name, and no bind
      // parameters are passed, so any values must be inside that text.
      if(filter != null)
         filterSql = FilterSQLAbstract.toString(filter);

      try {
         List<StoredCertificate> list = getJdbcTemplate().query(
               "SELECT ID, ROW_VERSION, NAME, DESCRIPTION, PURPOSE, DATA, REF_ID, "
                     + "LAST_UPDATED_BY, LAST_UPDATED_ON FROM IMS_CERTIFICATES" + filterSql,
               (Object[]) null, new ParameterizedRowMapper<StoredCertificate>() {
                  // The row mapper is called with the cursor already on a row, so extract must not
                  // advance it.
                  public StoredCertificate mapRow(ResultSet rs, int rowNum)
                        throws SQLException {
                        try {
                           return extract(rs, false);
                        } catch (IOException e) {
                           throw new UnexpectedDataStoreException(e);
                        }
                  }
               }); 

         // An empty result gives a zero-length array, not null.
         return list.toArray(new StoredCertificate[0]);

      } catch (DataAccessException dae) {
         throw new UnexpectedDataStoreException(
               "Unexpected error searching for certificates: " + filter, dae);
      }
   }

   /**
    * Streams rows to the callback one at a time without building a list. Unlike the other methods,
    * it does not catch Spring data-access errors, so they propagate unchanged.
    */
   @Override
   public void processAllCertificates(final IMSCallback<StoredCertificate> callback) {
      getJdbcTemplate()
            .query("SELECT ID, ROW_VERSION, NAME, DESCRIPTION, PURPOSE, DATA, REF_ID, "
                    + "LAST_UPDATED_BY, LAST_UPDATED_ON FROM IMS_CERTIFICATES",
                  new RowCallbackHandler() {
                     @Override
                     public void processRow(ResultSet rs) throws SQLException {
                        try {
                           // The callback runs while the result set is still open, once per row in
                           // query order.
                           callback.perform(extract(rs, false));
                        } catch (IOException e) {
                           throw new UnexpectedDataStoreException(e);
                        }
                     }
                  });
   }

   /**
    * checkGuid is false for add, which may generate the GUID, and true for update. The
    * description, reference and modification fields are not checked.
    */
   private void checkCertificate(StoredCertificate sc, boolean checkGuid)
         throws InvalidArgumentException {
      // Example: an empty name or a zero-length byte array fails; a null description passes.
      if((sc == null) || (checkGuid && sc.getGuid() == null)
            || StringUtils.isEmpty(sc.getName()) || sc.getPurpose() == null
            || sc.getCertificateBytes() == null
            || sc.getCertificateBytes().length < 1)
         throw new InvalidArgumentException("Invalid certificate attributes",
               "INVALID_ARGUMENT");
   }

   /**
    * With checkNext true, the caller passes an unpositioned result set (lookup). With false, the
    * row is already current (row mapper and row callback).
    */
   private StoredCertificate extract(ResultSet rs, boolean checkNext)
         throws SQLException, IOException {
      // Only the first row is read; any further matching rows are ignored.
      if(checkNext && !rs.next())
         return null;

      StoredCertificate cert = new StoredCertificate();
      cert.setGuid(new IMSGUID(rs.getString(1)));
      cert.setRowVersion(rs.getInt(2));
      cert.setName(rs.getString(3));
      cert.setDescription(rs.getString(4));
      // Reverses the toString() used on write through valueOf, so the purpose's text form must
      // round-trip.
      cert.setPurpose(CertificatePurpose.valueOf(rs.getString(5)));
      cert.setCertificateBytes(Base64.decode(rs.getString(6)));
      String temp = rs.getString(7);
      // The string "NULL" written for a missing reference leaves the reference GUID unset.
      if(!"NULL".equals(temp))
         cert.setReferenceGuid(new IMSGUID(temp));
      cert.setLastModifiedBy(rs.getString(8));
      // denormalize undoes the normalize applied on write.
      cert.setLastModifiedOn(TimestampHelper.denormalize(rs.getTimestamp(9)));
      return cert;
   }
}
