/*
 * Synchronizes the system fields file, whose parsed contents come through a FieldsManager rather
 * than from the raw text. The base class still reads and filters the raw file to get its date and
 * to tell whether it exists; this class then makes the loader load it. Copying to the database
 * exports the loader's fields, and writing from the database imports them with the database date.
 * The comparison builds a separate in-memory FieldsManager for the database side, then zeroes the
 * byte and char arrays on both sides.
 */
package com.rsa.ims.security.keymanager.sys;

import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.security.lockbox.LockBoxFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

import org.springframework.beans.factory.annotation.Required;

public class SystemFieldsPropertiesSynchronizer extends AbstractPropertiesSynchronizer {

    /**
     * The leading '/' makes the base class look this resource up from the classpath root.
     */
    private static final String PROPERTIES_SYNCHED = "/SystemFieldsPropertiesSynchronizer.names";

    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(SystemFieldsPropertiesSynchronizer.class);

    private static final AuditLog AUDIT_LOG = AuditLogFactory.getLog(SystemFieldsPropertiesSynchronizer.class);

    private FieldsManager loader  = null;

    /**
     * Passed to LockBoxFactory only when building the throwaway in-memory manager for comparisons.
     */
    private SecureRandom random;
    
    public SystemFieldsPropertiesSynchronizer() {
        super(PROPERTIES_SYNCHED);
    }

    @Override
    protected String readFilteredFile(File file) throws IOException,
            ParseException {
        // The base call returns null for a missing file and has already set fileDate. A load
        // failure becomes an IOException, so run logs it and leaves the file out of this pass.
        String contents = super.readFilteredFile(file);
        if ( contents != null  ) {
            try {
                loader.loadFields();
            } catch (SystemFingerprintException e) {
                TRACE_LOG.log(Level.WARN, "Failed to decrypt the encrypted file", e);
                AUDIT_LOG.logSystemEvent(SystemActionKey.SYNC_PROPERTIES,
                        Result.FAIL, ReasonKey.DECRYPT_FILE_FAILED, e);
                throw new IOException("Failed to decrypt the encrypted file");
            }
        }
        return contents;
    }

    protected String[] copyPropertiesToArray(
            String fileInfo) throws Exception {
        
        // fileInfo is not used: the fields are reloaded and exported, so the database receives the
        // loader's exported lines, not the filtered file text.
        loader.loadFields();
        
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        loader.exportFields(baos);
        String[] lines = baos.toString("UTF-8").split("[\\r\\n]+");
        return lines;
    }

    protected void loadFromDB(Date databaseDate, String databaseInfo) throws Exception {
        InputStream is = new ByteArrayInputStream(databaseInfo.getBytes("UTF-8"));
        try {
            // The import is tagged with the database date rather than the current time.
            loader.importFieldsAt(is, databaseDate);
            AUDIT_LOG.logSystemEvent(SystemActionKey.SYNC_PROPERTIES);
        } finally {
            is.close();
        }
    }

    protected boolean fileNeedsUpdate(String databaseInfo, String fileInfo) {
        // Database data without a file version marker never updates the file
        if (isDbFileOldVersion(databaseInfo)) {
            return false;
        }

        Map<String, Object> fileProps;
        // If the loader cannot produce its fields, the file is treated as out of date.
        try {
            fileProps = loader.getFields();
        } catch (FieldException ex) {
           return true;
        }
        // If the database text cannot be imported, this map is empty and the loop finds no
        // difference.
        Map<String, Object> dbProps = loadDBDataForTest(databaseInfo);

        try {
            for ( String key : dbProps.keySet() ) {
                if ( ! fileProps.containsKey(key) ) {
                    return true;
                }

                Object dbValue = dbProps.get(key);
                Object fileValue = fileProps.get(key);

                // Only byte[] and char[] values are compared, by content; values of other types
                // never count as different.
                if ( dbValue instanceof byte[] ) {
                    if ( !Arrays.equals( (byte[])dbValue, (byte[])fileValue ) ) {
                        return true;
                    }
                } else if ( dbValue instanceof char[] ) {
                    if ( !Arrays.equals((char[])dbValue, (char[])fileValue) ) {
                        return true;
                    }
                }
            }
        } finally {
            // Runs on every return path, including the early true returns, and zeroes the arrays
            // held in both maps.
            clearSensitiveData(dbProps.values());
            clearSensitiveData(fileProps.values());
        }
        
        return false;
    }

    /**
     * True when the version property is absent. A parse error answers false, so the comparison
     * goes ahead.
     */
    private boolean isDbFileOldVersion(String databaseInfo) {
        try {
            Properties dbProperties = new Properties();
            dbProperties.load(new ByteArrayInputStream(databaseInfo.getBytes("UTF-8")));
            return null == dbProperties.getProperty("systemfields.file.version");
        } catch (Exception ex) {
            return  false;
        }
    }

    /**
     * Imports into a separate in-memory manager so the real loader and its file are left
     * untouched.
     */
    private Map<String, Object> loadDBDataForTest(String databaseInfo) {
        try {
            FieldsManager tempLoader = LockBoxFactory.getFieldsManager(random, "inMemoryOnly".toCharArray());
            tempLoader.importFieldsInMemory(new ByteArrayInputStream(databaseInfo.getBytes("UTF-8")));
            return tempLoader.getFields();
        } catch (Exception ex) {
            return Collections.emptyMap();
        }
    }
    
    private void clearSensitiveData(Collection<Object> values) {
        for ( Object value : values ) {
            if ( value instanceof byte[] ) {
                Arrays.fill((byte[])value, (byte)0);
            } else if ( value instanceof char[] ) {
                Arrays.fill((char[])value, (char)0);
            }
        }
    }

    @Required
    public void setLoader(FieldsManager loader) {
        this.loader = loader;
    }

    @Required
    public void setRandom(SecureRandom random) {
        this.random = random;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // loader is checked before the base checks run and before the timer starts.
        checkProperty(loader, "loader");
        super.afterPropertiesSet();
    }
}
