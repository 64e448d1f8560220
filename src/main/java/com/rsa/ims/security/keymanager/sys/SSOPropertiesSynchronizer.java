/*
 * Synchronizes a plain-text properties file, using java.util.Properties to merge and compare. It
 * also runs a sync as soon as the application reports it is initialized, so the file can be
 * created from the database before the first timer tick. File text goes to the database as its
 * filtered lines. Database text is merged over the file's current properties when written back.
 */
package com.rsa.ims.security.keymanager.sys;

import com.rsa.ims.components.spring.IMSApplicationInitializedEvent;
import com.rsa.ims.components.spring.IMSEvent;
import com.rsa.ims.components.spring.IMSEventRegister;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.SystemActionKey;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Properties;

public class SSOPropertiesSynchronizer extends AbstractPropertiesSynchronizer {

	private static final AuditLog AUDIT_LOG	= AuditLogFactory.getLog(SSOPropertiesSynchronizer.class);
	
	
	public SSOPropertiesSynchronizer(String propertiesToSynch) {
        super(propertiesToSynch);
    }

    @Override
    public void onApplicationEvent(IMSEvent event) {
        super.onApplicationEvent(event);
        // onTimer takes the same system-identity path as a timer tick, and a null timer is
        // accepted because the base onTimer does not use it.
        if ( event instanceof IMSApplicationInitializedEvent ) {
            // Check if the database has information needed
            // to create the file
            onTimer(null);
        }
    }
    
    /**
     * The base registration comes first, so this bean receives both the container-running and the
     * initialized events.
     */
    public void setEventRegister(IMSEventRegister eventRegister) {
        super.setEventRegister(eventRegister);
        eventRegister.registerForEvent(this,
                IMSApplicationInitializedEvent.class, null);
    }

    protected String[] copyPropertiesToArray(String fileInfo) throws Exception {
        // The filtered text keeps the store header lines at the top, so the second line is the one
        // the base class replaces with the date.
        String[] propsArray = fileInfo.split("[\\r\\n]+");
        return propsArray;
    }

    /**
     * Merges rather than replaces: keys found only in the file are kept and database values
     * overwrite file values. store writes a fresh header dated at write time, not databaseDate.
     */
    protected void loadFromDB(Date databaseDate, String databaseInfo) throws Exception {
    	Properties dbProps = new Properties();
        dbProps.load(new ByteArrayInputStream(databaseInfo.getBytes("UTF-8")));
        
        Properties fileProps = new Properties();
        // A missing or unreadable file leaves fileProps empty, so the file is written from
        // database values alone.
        try {
            FileInputStream readFile = new FileInputStream(file);
            try {
                fileProps.load(readFile);
            } finally {
                readFile.close();
            }
        } catch (IOException e) {
            // File cannot be read; it is written with the
            // database information only
        }
        
        fileProps.putAll(dbProps);
        
        FileOutputStream writeFile = new FileOutputStream(file);
        try {
            fileProps.store(writeFile, "Replicated properties file");
            AUDIT_LOG.logSystemEvent(SystemActionKey.SYNC_PROPERTIES);
        } finally {
            writeFile.close();
        }
    }
    
    /**
     * Only database keys are checked, so extra keys in the file never trigger an update. Example:
     * database a=1 against file a=1 and b=2 gives false; database a=2 gives true.
     */
    protected boolean fileNeedsUpdate(String databaseInfo, String fileInfo) {
        Properties dbProps = new Properties();
        Properties fileProps = new Properties();
        try {
            dbProps.load(new ByteArrayInputStream(databaseInfo.getBytes("UTF-8")));
            fileProps.load(new ByteArrayInputStream(fileInfo.getBytes("UTF-8")));
        } catch (IOException e) {
            // A parse failure counts as a difference, so the file gets rewritten.
            return true;
        }

        for ( Object key : dbProps.keySet() ) {
            if ( ! fileProps.containsKey(key) ) {
                return true;
            }
            if ( ! dbProps.get(key).equals(fileProps.get(key)) ) {
                return true;
            }
        }       
        return false;
    }
}
