/*
 * Keeps a properties file on disk and a list-valued configuration entry in the database in step,
 * on a timer and as the system identity. After Spring sets the collaborators, afterPropertiesSet
 * starts a repeating timer whose onTimer calls run through SecurityContext.doAsSystem. run reads
 * the file and the database entry, filters both down to comment lines and to the property names
 * listed in a classpath resource, and compares the dates carried in their leading comment lines.
 * On the primary instance the newer side overwrites the older; other instances only copy database
 * data into the file. Subclasses supply the conversion, write-back and difference checks.
 */
package com.rsa.ims.security.keymanager.sys;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidConfigurationException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.common.timer.TimerEventListener;
import com.rsa.ims.common.timer.TimerInfo;
import com.rsa.ims.common.timer.TimerService;
import com.rsa.ims.common.timer.TimerServiceException;
import com.rsa.ims.components.spring.IMSContainerRunningEvent;
import com.rsa.ims.components.spring.IMSEvent;
import com.rsa.ims.components.spring.IMSEventRegister;
import com.rsa.ims.components.spring.IMSStartStopListener;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.ims.da.Authorization;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.topology.TopologyHelper;
import com.rsa.security.SecurityContext;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.PrivilegedExceptionAction;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.beans.factory.BeanInitializationException;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

abstract class AbstractPropertiesSynchronizer implements
        TimerEventListener, IMSStartStopListener,
        PrivilegedExceptionAction<Object>, InitializingBean, DisposableBean {
    /**
     * Matches the header line that java.util.Properties.store writes: a '#' followed by the date
     * in Date.toString style in US English. SimpleDateFormat is not thread-safe, so every use
     * below locks on this instance.
     */
    private static final SimpleDateFormat PROP_DATE_FORMAT = new SimpleDateFormat(
            "'#'EEE MMM dd HH:mm:ss zzz yyyy", new Locale("en", "US"));
    
    // 10 minutes
    protected static final long DEFAULT_SYNCHRONIZATION_FREQUENCY = 10*60*1000;

    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(AbstractPropertiesSynchronizer.class);

    private static final AuditLog AUDIT_LOG = AuditLogFactory.getLog(AbstractPropertiesSynchronizer.class);

    protected ConfigurationService configService = null;

    /**
     * Key of the deployment-scoped configuration entry that holds the database copy as a list of
     * lines.
     */
    private String configValueName;

    protected File file;

    private Authorization authorization;

    private TimerInfo poller = null;

    private TimerService timerService = null;

    private TopologyHelper topology;

    private long frequency;

    private String fileName;
    
    private String directory;
    
    /**
     * Both dates are reset to the epoch at the start of each run, so a side whose date cannot be
     * read is never newer than the other.
     */
    private Date fileDate;
    
    private Date databaseDate;

    /**
     * Compiled line filters; a line is kept if it fully matches any one of them.
     */
    private final Set<Pattern> includedProps;

    protected AbstractPropertiesSynchronizer(String propertiesToSynch) {
        frequency = DEFAULT_SYNCHRONIZATION_FREQUENCY;
        fileName = null;
        configValueName = null;
        // The epoch serves as the date of a side that has not been read.
        fileDate = databaseDate = new Date(0);
        this.includedProps = initializeProperties(propertiesToSynch);
    }
  
    public static Date parseDate(String data) throws ParseException {
        // Splitting on runs of CR and LF drops blank lines, so the two header lines land at
        // indexes 0 and 1.
        String lines[] = data.split("[\\r\\n]+");
        return parseDate(lines);
    }
    
    public static Date parseDate(String lines[]) throws ParseException {
    	// Fewer than two lines is rejected. The second line is tried first and the first is the
    	// fallback, so the date is found whichever of the two leading lines holds it.
    	if ( lines.length < 2 ) {
    		throw new ParseException("File format incorrect, less than two lines found", 0);
    	}
    	synchronized (PROP_DATE_FORMAT) {
        	try {
        		return PROP_DATE_FORMAT.parse(lines[1]);
        	} catch ( ParseException e ) {
        		// Fall back to the date on the first line
        		return PROP_DATE_FORMAT.parse(lines[0]);
        	}
        }
    }

    public static String formatDate(Date date) {
		synchronized (PROP_DATE_FORMAT) {
			return PROP_DATE_FORMAT.format(date);
		}
	}

	/**
	 * Builds the line filter: one pattern for whole comment lines plus, for each line of the named
	 * classpath resource, a pattern for that name followed by '=' and at least one character.
	 * Resource lines are used as regex text as they stand. A missing resource leaves only the
	 * comment pattern, so only comment lines survive filtering.
	 */
	private static Set<Pattern> initializeProperties(String propertiesToSynch) {
        Set<Pattern> patterns = new HashSet<Pattern>();

        // add the commented properties pattern.
        patterns.add(Pattern.compile("^#.*$"));

        // The resource is resolved relative to SSOPropertiesSynchronizer's class, so a name
        // starting with '/' is taken from the classpath root and any other name from this
        // package's directory.
        InputStream props = SSOPropertiesSynchronizer.class.
              getResourceAsStream(propertiesToSynch);
        if ( props != null ) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(props));

            try {
                String pattern = reader.readLine();
                while (pattern != null) {
                    // Example: a resource line "x" gives ^x=.+$, which keeps "x=1" but drops an
                    // empty "x=".
                    patterns.add(Pattern.compile("^" + pattern + "=.+$"));
                    pattern = reader.readLine();
                }
            } catch (IOException e) {
                // A read failure is raised as an Error, so the bean cannot be constructed.
                throw new Error("Failed to read resource file", e);
            } finally {
                try {
                    reader.close();
                } catch (IOException e) {
                    throw new Error("Failed to read resource file", e);
                }
            }
        }

        return Collections.unmodifiableSet(patterns);
    }

	/**
	 * Throws BeanInitializationException if any of the five required properties is null.
	 * authorization and topology are not checked here, though run dereferences both. Setters such
	 * as setFrequency must run before this, because frequency and the file path are read only
	 * here.
	 */
	public void afterPropertiesSet() throws Exception {
		checkProperty(timerService, "timerService");
		checkProperty(configService,   "configService");
		checkProperty(configValueName,   "configValueName");
		checkProperty(fileName,  "fileName");
		checkProperty(directory, "directory");

		// The first tick comes one period after startup and repeats every frequency milliseconds;
		// with the default 600000 ms that is ten minutes.
		Date start = new Date(System.currentTimeMillis() + frequency);
        timerService.start();
        poller = timerService.addTimer(this, null, start, frequency);

        file = new File(directory,fileName);
	}

    protected final void checkProperty(Object prop, String name) {
        if (prop == null) {
            throw new BeanInitializationException(
                    "Required bean property " + name + " not set");
        }
    }

	/**
	 * Synchronizes the properties file with the configuration stored in the
	 * database. Run as the system from onTimer.
	 */
	public Object run() throws Exception {
		// Requires UPDATE on CONFIGURATION for the current principal. A refusal is audited and
		// thrown, and onTimer then catches and logs it.
		if (!authorization.checkAccess("UPDATE", "CONFIGURATION")) {
  			AUDIT_LOG.logSystemEvent(
  					SystemActionKey.CONF_VALUE_UPDATED, Result.FAIL,
  					ReasonKey.INSUFFICIENT_PRIVILEGE,
  					new String[] {IMSGUID.DEPLOYMENT_ID.getId()});
  		    throw new InsufficientPrivilegeException(
  		    		SecurityContext.getCallerPrincipal() + " does not have permission " +
					"UPDATE for configuration");
  		}

        String fileInfo = null;
        String databaseInfo = null;
        fileDate = databaseDate = new Date(0);
        
        // A read or date failure is only logged, and fileInfo stays null, so the file cannot be
        // copied into the database in this run.
        try {
            fileInfo = readFilteredFile(file);
        } catch (IOException ioex) {
            TRACE_LOG.log(Level.INFO, "Failed to read the encrypted file", ioex);
            AUDIT_LOG.logSystemEvent(SystemActionKey.SYNC_PROPERTIES,
    	    		Result.FAIL, ReasonKey.READ_ENCRYPTED_FILE_FAILED, ioex);
        } catch (ParseException parseEx) {
            TRACE_LOG.log(Level.WARN, "Failed to parse date in file", parseEx);
            AUDIT_LOG.logSystemEvent(SystemActionKey.SYNC_PROPERTIES,
    	    		Result.FAIL, ReasonKey.PARSE_FILE_DATE_FAILED, parseEx);
		}
            
        // Database failures are likewise only logged. After a date parse failure, databaseInfo is
        // set but databaseDate stays at the epoch, so a readable file wins on the primary
        // instance.
        try {
            databaseInfo = getDatabaseInfo();
	        
	        if ( databaseInfo != null ) {
	            databaseDate = parseDate(databaseInfo);
	        }
        } catch (UnexpectedDataStoreException dse) {
        	TRACE_LOG.log(Level.INFO, "Cannot use the database information, ignoring it", dse);
        	AUDIT_LOG.logSystemEvent(SystemActionKey.SYNC_PROPERTIES,
    	    		Result.FAIL, ReasonKey.USE_DATABASE_INFO_FAILED, dse);
        } catch (ParseException parseEx) {
        	TRACE_LOG.log(Level.WARN, "Failed to parse date in database, ignoring it", parseEx);
            AUDIT_LOG.logSystemEvent(SystemActionKey.SYNC_PROPERTIES,
    	    		Result.FAIL, ReasonKey.PARSE_DATABASE_DATE_FAILED, parseEx);
		}
		
        // If file info exists and is newer than database info,
        // replace database information with file information
		if ( topology.isPrimaryInstance() ) {
	        // The after tests are strict, so equal dates change nothing. Example: a file dated
	        // 10:05 and a database copy dated 10:00 send the file to the database; with the two
	        // dates swapped, the file is rewritten instead.
	        if ( fileInfo != null && fileDate.after(databaseDate) ) {
	            String[] propsArray = copyPropertiesToArray(fileInfo);
	    		saveArrayToDB(propsArray, fileDate);
	        } else if ( databaseInfo != null && databaseDate.after(fileDate) ) {
	        	// Otherwise, check if database information is newer than
	        	// file information, and write that into the file
	        	loadFromDB(databaseDate, databaseInfo);
	        }
        } else {
        	// Non-primary instances never write the database. They rewrite the file whenever it is
        	// absent or unreadable, or when the subclass reports a difference, whatever the dates.
        	if ( databaseInfo != null 
                 && ( fileInfo == null || fileNeedsUpdate(databaseInfo, fileInfo) )
               ) {
	        	// Not the primary instance: write the database information
	        	// into the file when the file is missing or differs
	        	loadFromDB(databaseDate, databaseInfo);
        	}
        }
		return null;
	}

    /**
     * Turns file text into the lines stored in the database. saveArrayToDB keeps the first line,
     * puts the file date second in place of whatever line was there, and copies the rest.
     */
    protected abstract String[] copyPropertiesToArray(
            String fileInfo) throws Exception;

    /**
     * Returns null when the file does not exist. Otherwise it records the header date in fileDate
     * and returns only the lines that pass the filter, each followed by CRLF. A file with fewer
     * than two lines throws ParseException before fileDate changes.
     */
    protected String readFilteredFile(File file) throws IOException, ParseException {
        String contents = readFile(file);

        if ( contents != null ) {
        	String[] lines = contents.split("[\\r\\n]+");
        	fileDate = parseDate(lines);
            contents = filterFields(lines);
        }

        return contents;
    }

    /**
     * The date line is regenerated from fileDate. Read back on the next run, the database date
     * then equals the file date, and neither side counts as newer.
     */
    public void saveArrayToDB(String[] lines, Date fileDate) throws InsufficientPrivilegeException, InvalidConfigurationException, DataNotFoundException, UnexpectedDataStoreException {
		List<String> list = new ArrayList<String>();
		list.add(lines[0]);
		list.add(formatDate(fileDate));
		for ( int i = 2; i < lines.length; i++ ) {
			list.add(lines[i]);
		}
		Map<String, Object> map = new HashMap<String, Object>();
		String scope = IMSGUID.DEPLOYMENT_ID.getId();
		map.put(configValueName, list);

		configService.setConfiguration(scope, map);
		AUDIT_LOG.logSystemEvent(SystemActionKey.SYNC_PROPERTIES);
	}

	/**
	 * TimerEventListener run as System.
	 * 
	 * @param timer
	 */
	public void onTimer(TimerInfo timer) {
		// Every Throwable is logged and audited here, so no failure from run reaches the timer
		// service.
		try {
			SecurityContext.doAsSystem(this);
		} catch (Throwable e) {
			TRACE_LOG.log(Level.WARN, "Failed to synchronize the properties file and the database", e);
			AUDIT_LOG.logSystemEvent(SystemActionKey.SYNC_PROPERTIES, Result.FAIL,
			        ReasonKey.SYNC_PROPERTIES_FAILED, e);
		}
	}

    /**
     * True when any pattern matches the whole line. For example, "#any text" passes through the
     * comment pattern.
     */
    private boolean isPropetyIncluded(String s) {
        for (Pattern p : includedProps) {
            Matcher m = p.matcher(s);
            if (m.matches()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Used both on file lines and on database lines. Input with no kept lines yields an empty
     * string, not null.
     */
    private String filterFields(String[] databaseInfo) {
        StringBuilder sb = new StringBuilder();
        
        // Add only included fields from the entry
        for(String s : databaseInfo) {
            if ( isPropetyIncluded(s) ) {                
                sb.append(s).append("\r\n");
            }
        }
        return sb.toString();
    }

    /**
     * Reads the whole file into memory and decodes it as UTF-8; a file that does not exist gives
     * null rather than an exception.
     */
    private String readFile(File file) throws IOException {
		if ( file.exists() ) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			InputStream is = new FileInputStream(file);
			try {
				byte[] buf = new byte[1024];
				int bytes = is.read(buf);
				while ( bytes > 0 ) {
					baos.write(buf, 0, bytes);
					bytes = is.read(buf);
				}
				baos.flush();
				return baos.toString("UTF-8");
			} finally {
			    baos.close();
				is.close();
			}
		} else {
			return null;
		}
	}

    /**
     * Called only on non-primary instances, with both texts non-null.
     */
    protected abstract boolean fileNeedsUpdate(String databaseInfo,
            String fileInfo);

	/**
	 * Writes the database text into the local file. databaseDate is the parsed database date, or
	 * the epoch if it could not be read.
	 */
	protected abstract void loadFromDB(Date databaseDate,
            String databaseInfo) throws Exception;

    /**
     * Returns null when the entry has no list, or when a privilege or not-found error occurs;
     * those errors are logged. Data-store errors propagate to run.
     */
    private String getDatabaseInfo() throws UnexpectedDataStoreException {
        try {
            String scope = IMSGUID.DEPLOYMENT_ID.getId();
            Map<String, Object> data = configService.getConfiguration(scope, configValueName);
            @SuppressWarnings("unchecked")
            List<String> result = (List<String>) data.get(configValueName);
            if ( result == null ) {
                return null;
            }
            String[] lines = result.toArray(new String[result.size()]);
            // Sorting puts the comment lines (including the date) first
            Arrays.sort(lines);
            return filterFields(lines);
        } catch (InsufficientPrivilegeException e) {
            TRACE_LOG.log(Level.WARN, "Unexpected exception", e);
        } catch (DataNotFoundException e) {
            TRACE_LOG.log(Level.WARN, "Database information not found", e);
        }
        return null;
    }

    /**
     * Close all resources, and stop polling
     */
	public void destroy() {
		// Acts only if a timer was added. Stop failures are ignored, and clearing poller makes a
		// second destroy do nothing.
		if (poller != null) {
			try {
				timerService.removeTimer(poller);
				timerService.stop();
			} catch (TimerServiceException e) {
				// ignored during shutdown
			}
			poller = null;
		}
	}

	public void setAuthorization(Authorization authorization) {
		this.authorization = authorization;
	}

    public void setTimerService(TimerService timerService) {
        this.timerService = timerService;
    }

    public void setConfigService(ConfigurationService configService) {
        this.configService = configService;
    }

    /**
     * @param topology the topology to set
     */
    public void setTopology(TopologyHelper topology) {
        this.topology = topology;
    }

    /**
     * Sets the synchronization frequency, in seconds. Default 10
     * minutes.
     * 
     * @param frequency
     *            the frequency to set
     */
    public void setFrequency(long frequency) {
        // Converts seconds to milliseconds, so 300 becomes 300000.
        this.frequency = frequency * 1000;
	}

    public void setFileName(String fileName) {
		this.fileName = fileName;
	}

    public void setDirectory(String directory) {
		this.directory = directory;
	}

    /**
     * Registers for container-running events, which the no-op onApplicationEvent here ignores.
     */
    public void setEventRegister(IMSEventRegister eventRegister) {
        eventRegister.registerForEvent(this,
                IMSContainerRunningEvent.class, null);
    }

	public void setConfigValueName(String configValueName) {
		this.configValueName = configValueName;
	}

	public void onApplicationEvent(IMSEvent event) {
	    // no-op
	}

}
