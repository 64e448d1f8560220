/*
 * Stores, deletes and reads product licenses through JDBC, using connections supplied by Spring's
 * JdbcDaoSupport. Each public method takes one connection, runs prepared statements whose text
 * comes from the static strings table, and releases the connection in a finally block, whatever
 * the outcome. Installation runs two pre-check queries and then one insert. The read methods
 * rebuild full LicenseImpl objects from the stored character data, or build LightweightLicense
 * objects from header columns. Most SQLExceptions are traced and wrapped in
 * UnexpectedDataStoreException. The errorHelper field is shared instance state; installLicense
 * uses it to tell duplicate-key failures apart from other SQL errors.
 */
package com.rsa.ims.license.dal.sql;

import com.altova.types.SchemaTypeException;
import com.altova.xml.XmlException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.common.SQLErrorHelper;
import com.rsa.ims.common.TimestampHelper;
import com.rsa.ims.license.CustomerLicenseMismatchException;
import com.rsa.ims.license.InvalidLicenseException;
import com.rsa.ims.license.License;
import com.rsa.ims.license.LightweightLicense;
import com.rsa.ims.license.MixedLicenseTypesException;
import com.rsa.ims.license.dal.LicenseAccess;
import com.rsa.ims.license.impl.LicenseImpl;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.logging.trace.TraceLog;

import java.io.Reader;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.springframework.jdbc.core.support.JdbcDaoSupport;

/**
 * SQL implementation of the license data access object.
 */
public final class LicenseAccessSQL
    extends JdbcDaoSupport
    implements LicenseAccess
{
    /**
     * Static loggers shared by all instances. auditLog records license parse failures as system
     * events, and traceLog records SQL errors before they are rethrown.
     */
    private static AuditLog      auditLog = AuditLogFactory.getLog(LicenseAccessSQL.class);
    private static TraceLog      traceLog = TraceLog.getTraceLogger(LicenseAccessSQL.class);
    /**
     * Classifies SQLExceptions in installLicense. It can be injected through the setter, built in
     * initDao, or built lazily on the first install if it is still null.
     */
    private SQLErrorHelper errorHelper;

    public void setErrorHelper(SQLErrorHelper errorHelper) {
        this.errorHelper = errorHelper;
    }

    /**
     * Spring calls this after the bean's properties are set, so it replaces any helper given
     * through setErrorHelper. The helper is built from a live connection, and that connection is
     * released even if construction throws.
     */
    protected void initDao()
        throws Exception
    {
        Connection con = getConnection();
        try {
            errorHelper = new SQLErrorHelper(con);
        } finally {
            releaseConnection(con);
        }
    }

    /**
     * Installs a new license and returns its generated identifier. Fails if
     * licenses of mixed types would result or if the customer account does
     * not match the already installed licenses.
     */
    public GUID installLicense(GUID instanceId, License license, String data)
        throws DuplicateDataException,
               CustomerLicenseMismatchException,
               MixedLicenseTypesException,
               UnexpectedDataStoreException
    {
        // Header values are read from the license before a connection is taken. The account and
        // product ids are upper-cased, so stored values match the upper-cased product filters in
        // findLightweightLicenses and getLicenses.
        String digest = license.getDigest();
        String licenseCategory = license.getCategory();
        Date creationDate = license.getCreationDate().getTime();
        String expirationDate = license.getDeployment();
        String capacity = license.getVersion();
        String customerAccountId = license.getCustomerAccountId().toUpperCase();
        String customer = license.getCustomer();
        String productId = license.getProductId().toUpperCase();
        String product = license.getProduct();
        String productVersion = license.getProductVersion();
        String licenseId = license.getId();

        Connection con = getConnection();
        // Covers the case where initDao has not run. It reuses the connection just taken, so no
        // second connection is opened for the helper.
        if (errorHelper == null) {
            errorHelper = new SQLErrorHelper(con);
        }
        try {
            PreparedStatement stmt = null;

            // The first pre-check chooses its statement by whether instanceId is null, and neither
            // statement binds parameters. Any returned row aborts the install with
            // MixedLicenseTypesException before anything is written.
            if (instanceId == null) {
                stmt = con.prepareStatement(strings[9]);
            } else {
                stmt = con.prepareStatement(strings[7]);
            }

            try {
                ResultSet rs = stmt.executeQuery();

                try {
                    if (rs.next()) {
                        throw new MixedLicenseTypesException();
                    }
                } finally {
                    rs.close();
                }
            } finally {
                stmt.close();
            }

            // The second pre-check binds the upper-cased customer account id. Any returned row
            // aborts the install with CustomerLicenseMismatchException, so neither pre-check
            // failure leaves a row behind.
            stmt = con.prepareStatement(strings[5]);

            try {
                stmt.setString(1, customerAccountId);
                ResultSet rs = stmt.executeQuery();

                try {
                    if (rs.next()) {
                        throw new CustomerLicenseMismatchException();
                    }
                } finally {
                    rs.close();
                }
            } finally {
                stmt.close();
            }

            // The row identifier is generated here rather than by the database. It is stored in
            // parameter 1 and returned to the caller, while license.getId() is stored separately
            // in parameter 3.
            IMSGUID id = new IMSGUID();

            stmt = con.prepareStatement(strings[4]);

            try {
                stmt.setString(1, id.getId());
                // A null instanceId is written as a typed SQL NULL, which avoids calling getId on
                // null.
                if (instanceId == null) {
                    stmt.setNull(2, Types.VARCHAR);
                } else {
                    stmt.setString(2, instanceId.getId());
                }
                stmt.setString(3, licenseId);
                stmt.setString(4, digest);
                stmt.setString(5, licenseCategory);
                // Timestamps are normalized through TimestampHelper on write and denormalized on
                // read by the find and get methods, so both sides must keep using the helper for
                // dates to round-trip.
                stmt.setTimestamp(6, TimestampHelper.normalize(creationDate));
                stmt.setString(7, expirationDate);
                stmt.setString(8, capacity);
                stmt.setString(9, customerAccountId);
                stmt.setString(10, customer);
                stmt.setString(11, productId);
                stmt.setString(12, product);
                stmt.setString(13, productVersion);
                // The install date is the current time when the row is written; it is read back as
                // column 9 or column 2 or 3 by the readers.
                stmt.setTimestamp(14, TimestampHelper.normalize(new java.util.Date()));
                // The full license text is streamed as character data with its length. getLicense,
                // getLicenses and getAllLicenses parse this column back into LicenseImpl.
                stmt.setCharacterStream(15, new StringReader(data), data.length());
                stmt.executeUpdate();

                return id;
            } finally {
                stmt.close();
            }
        } catch (SQLException e) {
            // Only helper code 1 becomes DuplicateDataException, and that path is not traced.
            // Every other code is traced and wrapped. The two pre-check exceptions are not
            // SQLExceptions, so they pass through this catch untouched, and the connection is
            // still released.
            switch (errorHelper.analyzeSQLException(e)) {
                case 1:
                    throw new DuplicateDataException(strings[10], strings[8]);
                default:
                    traceLog.log(Level.ERROR, strings[6], e);
                    throw new UnexpectedDataStoreException(e);
            }
        } finally {
            releaseConnection(con);
        }
    }

    /**
     * Deletes an existing license.
     */
    public void deleteLicense(GUID licenseId)
        throws DataNotFoundException,
               UnexpectedDataStoreException
    {
        // A count of zero updated rows means no license has this id. That case is mapped to
        // DataNotFoundException carrying the id, and it escapes the SQLException catch unchanged.
        Connection con = getConnection();

        try {
            PreparedStatement stmt = con.prepareStatement(strings[0]);

            try {
                stmt.setString(1, licenseId.getId());
                if (stmt.executeUpdate() == 0) {
                    throw new DataNotFoundException(licenseId.toString() + strings[3],
                                                    strings[2],
                                                    licenseId);
                }
            } finally {
                stmt.close();
            }
        } catch (SQLException e) {
            traceLog.log(Level.ERROR, strings[1], e);
            throw new UnexpectedDataStoreException(e);
        } finally {
            releaseConnection(con);
        }
    }

    /**
     * Currently does nothing.
     */
    public void replaceLicense(GUID instanceId, GUID oldLicenseId,
                               License newLicense, String newData)
        throws DataNotFoundException,
               DuplicateDataException,
               UnexpectedDataStoreException
    {
    }

    /**
     * Searches for licenses that match the search criteria. The
     * licenses are returned as lightweight license objects that only
     * contain license header data.
     */
    public List<LightweightLicense> findLightweightLicenses(GUID instanceId, String productId)
        throws UnexpectedDataStoreException
    {
        // The list is returned empty, not null, when no rows match.
        List<LightweightLicense> licenses = new ArrayList<LightweightLicense>();
        Connection con = getConnection();

        try {
            PreparedStatement stmt = null;

            // Four statements cover the four null combinations of the filters. For example,
            // instanceId set and productId "abc" selects index 26 and binds the instance id and
            // then "ABC". When both filters are null, the unfiltered statement is used and no
            // parameters are bound.
            try {
                if (instanceId == null) {
                    if (productId == null) {
                        stmt = con.prepareStatement(strings[24]);
                    } else {
                        stmt = con.prepareStatement(strings[28]);
                        stmt.setString(1, productId.toUpperCase());
                    }
                } else {
                    if (productId == null) {
                        stmt = con.prepareStatement(strings[27]);
                        stmt.setString(1, instanceId.getId());
                    } else {
                        stmt = con.prepareStatement(strings[26]);
                        stmt.setString(1, instanceId.getId());
                        stmt.setString(2, productId.toUpperCase());
                    }
                }

                ResultSet rs = stmt.executeQuery();
                try {
                    while (rs.next()) {
                        // Columns are read by position 1 to 9, so every selected statement must
                        // return them in this order. The constructor takes its arguments in a
                        // different order from the columns.
                        IMSGUID id = new IMSGUID(rs.getString(1));
                        String productName = rs.getString(2);
                        String productVersion = rs.getString(3);
                        Date creationDate = TimestampHelper.denormalize(rs.getTimestamp(4));
                        String capacity = rs.getString(5);
                        String expirationDate = rs.getString(6);
                        String customer = rs.getString(7);
                        String licenseId = rs.getString(8);
                        Date installDate = TimestampHelper.denormalize(rs.getTimestamp(9));
                        LightweightLicense license =
                            new LightweightLicense(id, capacity, productVersion,
                                                   creationDate, customer,
                                                   licenseId, productName, expirationDate, installDate);
                        licenses.add(license);
                    }
                } finally {
                    rs.close();
                }
            } finally {
                // The null check is needed because stmt stays null if prepareStatement throws.
                if (stmt != null) {
                    stmt.close();
                }
            }
        } catch (SQLException e) {
            traceLog.log(Level.ERROR, strings[25], e);
            throw new UnexpectedDataStoreException(e);
        } finally {
            releaseConnection(con);
        }

        return licenses;
    }

    /**
     * Gets the specified license.
     */
    public License getLicense(GUID licenseId)
        throws DataNotFoundException,
               InvalidLicenseException,
               UnexpectedDataStoreException
    {
        // Only the first row is used. Column 1 holds the stored license text and column 2 the
        // install date.
        LicenseImpl license = null;
        Connection con = getConnection();

        try {
            PreparedStatement stmt = con.prepareStatement(strings[20]);

            try {
                stmt.setString(1, licenseId.getId());
                ResultSet rs = stmt.executeQuery();
                try {
                    if (rs.next()) {
                        Reader data = rs.getCharacterStream(1);
                        Date installDate = TimestampHelper.denormalize(rs.getTimestamp(2));

                        try {
                            // Parse failures are audited with the license id and rethrown as
                            // InvalidLicenseException. Because it is not an SQLException, it is
                            // not rewrapped by the outer catch.
                            license = new LicenseImpl(data);
                            license.setInstallDate(installDate);
                        } catch (XmlException e) {
                            auditLog.logSystemEvent(SystemActionKey.LICENSE_GET,
                                                    Result.FAIL, ReasonKey.LICENSE_INVALID,
                                                    e, strings[23] + licenseId);

                            throw new InvalidLicenseException(e);
                        } catch (SchemaTypeException e) {
                            auditLog.logSystemEvent(SystemActionKey.LICENSE_GET,
                                                    Result.FAIL, ReasonKey.LICENSE_INVALID,
                                                    e, strings[23] + licenseId);

                            throw new InvalidLicenseException(e);
                        }
                    } else {
                        // No row for the id gives DataNotFoundException, which carries the id and
                        // a message suffix from the table.
                        throw new DataNotFoundException(licenseId.toString() + strings[22],
                                                        strings[2],
                                                        licenseId);
                    }
                } finally {
                    rs.close();
                }
            } finally {
                stmt.close();
            }
        } catch (SQLException e) {
            traceLog.log(Level.ERROR, strings[21], e);
            throw new UnexpectedDataStoreException(e);
        } finally {
            releaseConnection(con);
        }

        return license;
    }

    /**
     * Gets licenses that match the search criteria.
     */
    public List<License> getLicenses(GUID instanceId, String productId)
        throws UnexpectedDataStoreException
    {
        List<License> licenses = new ArrayList<License>();
        // The base statement text is extended with one of three suffixes, or with none when both
        // filters are null. The if chain below must bind parameters in the same order as the
        // chosen suffix expects.
        StringBuilder query = new StringBuilder(strings[14]);
        Connection con = getConnection();

        try {
            if (instanceId != null && productId != null) {
                query.append(strings[18]);
            } else if (instanceId != null) {
                query.append(strings[17]);
            } else if (productId != null) {
                query.append(strings[16]);
            }

            PreparedStatement stmt = con.prepareStatement(query.toString());

            try {
                if (instanceId != null && productId != null) {
                    stmt.setString(1, instanceId.getId());
                    stmt.setString(2, productId.toUpperCase());
                } else if (instanceId != null) {
                    stmt.setString(1, instanceId.getId());
                } else if (productId != null) {
                    stmt.setString(1, productId.toUpperCase());
                }

                ResultSet rs = stmt.executeQuery();
                try {
                    // Holds the most recent parse failure. The assignment compiles only because
                    // XmlException and SchemaTypeException are unchecked.
                    RuntimeException exception = null;

                    while (rs.next()) {
                        String digest = rs.getString(1);
                        Reader data = rs.getCharacterStream(2);
                        Date installDate = TimestampHelper.denormalize(rs.getTimestamp(3));
                        LicenseImpl license;
                        try {
                            // Unlike getLicense, this constructor also receives the digest column.
                            // A row that fails to parse is audited, using the product filter
                            // (which may be null) in the message, and then skipped.
                            license = new LicenseImpl(digest, data);
                            license.setInstallDate(installDate);
                            licenses.add(license);
                        } catch (XmlException e) {
                            exception = e;
                            auditLog.logSystemEvent(SystemActionKey.LICENSE_GET,
                                                    Result.FAIL, ReasonKey.LICENSE_INVALID,
                                                    e, strings[15] + productId);
                        } catch (SchemaTypeException e) {
                            exception = e;
                            auditLog.logSystemEvent(SystemActionKey.LICENSE_GET,
                                                    Result.FAIL, ReasonKey.LICENSE_INVALID,
                                                    e, strings[15] + productId);
                        }
                    }

                    // Only fail when no license at all could be parsed.
                    if (licenses.isEmpty() && exception != null) {
                        // For example, three rows with two bad ones return one license and write
                        // two audit events. If every row is bad, the last failure is thrown
                        // unchecked; it bypasses the SQLException catch while the finally blocks
                        // still close resources.
                        throw exception;
                    }
                } finally {
                    rs.close();
                }
            } finally {
                stmt.close();
            }
        } catch (SQLException e) {
            traceLog.log(Level.ERROR, strings[19], e);
            throw new UnexpectedDataStoreException(e);
        } finally {
            releaseConnection(con);
        }

        return licenses;
    }

    /**
     * Gets all licenses in the database.
     */
    public List<License> getAllLicenses()
        throws UnexpectedDataStoreException
    {
        // Same skip-and-continue rule as getLicenses, but no install date is set on the results,
        // and the audit message carries no id.
        List<License> licenses = new LinkedList<License>();
        Connection con = getConnection();

        try {
            PreparedStatement stmt = con.prepareStatement(strings[13]);

            try {
                ResultSet rs = stmt.executeQuery();
                try {
                    RuntimeException exception = null;

                    while (rs.next()) {
                        String digest = rs.getString(1);
                        Reader data = rs.getCharacterStream(2);

                        try {
                            licenses.add(new LicenseImpl(digest, data));
                        } catch (XmlException e) {
                            exception = e;
                            auditLog.logSystemEvent(SystemActionKey.LICENSE_GET,
                                                    Result.FAIL, ReasonKey.LICENSE_INVALID,
                                                    e, strings[12]);
                        } catch (SchemaTypeException e) {
                            exception = e;
                            auditLog.logSystemEvent(SystemActionKey.LICENSE_GET,
                                                    Result.FAIL, ReasonKey.LICENSE_INVALID,
                                                    e, strings[12]);
                        }
                    }

                    // Only fail when no license at all could be parsed.
                    if (licenses.isEmpty() && exception != null) {
                        throw exception;
                    }
                } finally {
                    rs.close();
                }
            } finally {
                stmt.close();
            }
        } catch (SQLException e) {
            traceLog.log(Level.ERROR, strings[11], e);
            throw new UnexpectedDataStoreException(e);
        } finally {
            releaseConnection(con);
        }

        return licenses;
    }

    /**
     * The table is built once during class initialization by decode(xorChars(...)). Methods select
     * statement text and message parts by fixed index, so reordering entries changes which
     * statement or message each method uses.
     */
    private static String[] strings = {
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("") ) };


    // First decoding step: single-character strings get their only char xored with 11.
    private static char[] xorChars(String s) {
        // Only arrays shorter than two characters are changed, with their first character xored
        // with 11. Longer input is passed through unchanged to decode.
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (((int) chars[0]) ^ 11);
        }
        return chars;
    }

    // Second decoding step: xors each char with a five-value repeating key.
    private static String decode(char[] chars) {
        // The key is chosen by position modulo 5: positions 0 to 3 use '{', 'j', 'Y', 'N', and
        // position 4 uses 11. For example, index 7 gives 7 % 5 = 2 and so key 'Y'. The array is
        // changed in place, and the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key = 11;
            switch (i % 5) {
                case 0: key = '{'; break;
                case 1: key = 'j'; break;
                case 2: key = 'Y'; break;
                case 3: key = 'N'; break;
                default: key = 11; break;
            }
            chars[i] = (char) (((int)chars[i]) ^ key);
        }
        return new String(chars).intern();
    }
}
