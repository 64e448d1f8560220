package com.rsa.ims.security.keymanager.sys;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.common.timer.TimerEventListener;
import com.rsa.ims.common.timer.TimerInfo;
import com.rsa.ims.common.timer.TimerService;
import com.rsa.ims.common.timer.TimerServiceException;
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
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.security.PrivilegedExceptionAction;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.beans.factory.BeanInitializationException;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

/**
 * Bean that is used at runtime to keep the database and encrypted file in synch.   On each timer
 * tick the newer of the two copies is used to update the other one.
 * 
 */
public class PropertiesSynchronizer implements
		TimerEventListener, PrivilegedExceptionAction<Object>, 
		InitializingBean, DisposableBean {

	/**
	 * Classpath resource listing one property name per line; only those names are synchronized.
	 */
	private final static String PROPERTIES_SYNCHED = "/PropertiesSynchronizer.names";
	
	/**
	 * Filled once at class load and never changed afterwards, so reads need no locking.
	 */
	private final static Set<Pattern> includedProps = new HashSet<Pattern>();
	
	static {
		// Comment lines are always kept, which preserves the header and the date line that
		// parseDate reads as the second line.
		includedProps.add(Pattern.compile("^#.*$"));
		
		InputStream istream = PropertiesSynchronizer.class.getResourceAsStream(PROPERTIES_SYNCHED);
        // Without the resource only comment lines survive filterFields, so no property is ever
        // synchronized.
        if (istream != null) {
        	BufferedReader reader = new BufferedReader(new InputStreamReader(istream));

        	try {
        		String line = reader.readLine();
        		while (line != null) {
        			// Each listed name becomes a regex, so names containing regex characters are
        			// matched as patterns; a property with an empty value is never kept.
        			includedProps.add(Pattern.compile("^" + line + "=.+$"));
        			
        			// read the next line
        			line = reader.readLine();
        		}
        	} catch (IOException e) {
        		// An Error in a static initializer surfaces as ExceptionInInitializerError, and
        		// the class then cannot be used at all.
        		throw new Error("Failed to read resource file", e);
        	} finally {
        		try {
        			reader.close();
        		} catch (IOException e) {
        			throw new Error("Failed to read resource file", e);
        		}
        	}
        }
	}
	
	/**
	 * SimpleDateFormat is not thread-safe; this shared instance relies on callers not formatting
	 * or parsing concurrently.
	 */
	public final static SimpleDateFormat PROP_DATE_FORMAT = new SimpleDateFormat("'#'EEE MMM dd HH:mm:ss zzz yyyy", new Locale("en", "US"));
	
	/**
	 * Ten minutes in milliseconds.
	 */
	private final static long DEFAULT_SYNCHRONIZATION_FREQUENCY = 600000L;
	
	private final static TraceLog trace = TraceLog.getTraceLogger(PropertiesSynchronizer.class);
    private final static AuditLog syslog = AuditLogFactory.getLog(PropertiesSynchronizer.class);
	
	private PropertiesLoader loader = null;
	private ConfigurationService configService = null;
	private TimerInfo poller = null;
	private TimerService timerService = null;
	private TopologyHelper topology = null;
	private Authorization authorization = null;
	
	private File file;
	/**
	 * The timer expects milliseconds; setFrequency converts from seconds.
	 */
	private long frequency = DEFAULT_SYNCHRONIZATION_FREQUENCY;
	private String configValueName = null;
	private String fileName = null;

	/**
	 * Default constructor.
	 */
	public PropertiesSynchronizer() {
		
	}

	/**
	 * @param loader Sets the PropertiesLoader reference.
	 */
	public void setLoader(PropertiesLoader loader) {
		this.loader = loader;
	}

	/**
	 * @param authorization Sets the Authorization reference.
	 */
	public void setAuthorization(Authorization authorization) {
		this.authorization = authorization;
	}
	
	/**
	 * @param timerService Sets the TimerService reference.
	 */
	public void setTimerService(TimerService timerService) {
		this.timerService = timerService;
	}
	
	/**
	 * Sets the configuration service reference.
	 * @param service
	 */
	public void setConfigService(ConfigurationService service) {
		this.configService = service;
	}
	
	public void setTopology(TopologyHelper topology) {
		this.topology = topology;
	}
	
	/**
	 * Sets the number of seconds to wait between synchronizing the file and database.
	 * @param seconds
	 */
	public void setFrequency(long seconds) {
		// Converts seconds to the milliseconds the timer expects, e.g. 300 becomes 300000.
		this.frequency = seconds * 1000L;
	}
	
	/**
	 * Sets the name of the properties file.
	 * @param fileName
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
		// The file is always resolved under PropertiesLoader.DEFAULT_PROP_DIR, whatever the
		// loader's own directory is.
		this.file = new File(PropertiesLoader.DEFAULT_PROP_DIR, fileName);
	}
	
	public void setConfigValueName(String name) {
		this.configValueName = name;
	}
	
	/**
	 * Finishes initializing the bean.
	 * @throws Exception
	 */
	public void afterPropertiesSet() throws Exception {
		// run() also dereferences authorization and topology, so both must be set before the first
		// tick.
		if ((loader == null) || (timerService == null)
				|| (configService == null) || (configValueName == null)
				|| (fileName == null)) {
			throw new BeanInitializationException("Required parameters not set");
		}
		
		// The first tick fires one full period after startup, not immediately.
		Date firstExpiration = new Date(System.currentTimeMillis() + frequency);
		
		// The service is started before the timer is registered on it.
		this.timerService.start();
		this.poller = this.timerService.addTimer(this, null, firstExpiration, frequency);
	}
	
	/**
	 * Finishes stopping the bean.
	 */
	public void destroy() {
		// A null poller means the bean was never started or is already destroyed, so a second call
		// does nothing.
		if (poller != null) {
			try {
				timerService.removeTimer(poller);
				timerService.stop();
			} catch (TimerServiceException e) {
			}
			// Cleared even when the timer service throws, since that exception is ignored.
			poller = null;
		}
	}
	
	public void onTimer(TimerInfo info) {
		try {
			// Runs run() as the system principal; every failure is logged so one bad tick never
			// stops the timer.
			SecurityContext.doAsSystem(this);
		}
		catch (Throwable pae) {
			trace.log(Level.WARN, "Failed to synchronize the encrypted file and the database", pae);
			syslog.logSystemEvent(SystemActionKey.SYNC_PROPERTIES, Result.FAIL, ReasonKey.SYNC_PROPERTIES_FAILED, pae);
		}
	}
	
	/* (non-Javadoc)
	 * @see java.security.PrivilegedExceptionAction#run()
	 */
	public Object run() throws Exception {
		// Checked on every tick, under the system principal set by onTimer.
		if (!this.authorization.checkAccess("UPDATE", "CONFIGURATION")) {
			syslog.logSystemEvent(SystemActionKey.CONF_VALUE_UPDATED, Result.FAIL, ReasonKey.INSUFFICIENT_PRIVILEGE, IMSGUID.DEPLOYMENT_ID.getId());
			throw new InsufficientPrivilegeException(SecurityContext.getCallerPrincipal() + " does not have permission " + 
					"UPDATE for configuration");
		}

		// at this point the date objects have to always be available
		Date fileDate = new Date(0L);
		// Both dates share one object, but they are only ever reassigned, never mutated.
		Date dbDate = fileDate;
		
		String fileText = null;
		String dbText = null;
		
		// read the properties file
		try {
			// If the file is read but its date fails to parse, fileText stays non-null while
			// fileDate stays at epoch. With a readable database date, the primary then loads from
			// the database. Without one, both dates are epoch and nothing is copied.
			fileText = readFile(file);
			// a null result means the file doesn't exist
			if (fileText != null) {
				// Decryption runs only when the file exists; a SystemFingerprintException is
				// caught below and still leaves fileText set.
				loader.loadFields();
				
				fileDate = parseDate(fileText);
			}
		}
		catch(IOException ioex) {
			trace.log(Level.INFO, "Failed to read the encrypted file", ioex);
			syslog.logSystemEvent(SystemActionKey.SYNC_PROPERTIES, Result.FAIL, ReasonKey.READ_ENCRYPTED_FILE_FAILED, ioex);
		}
		catch (ParseException pe) {
			trace.log(Level.WARN, "Failed to parse date in file", pe);
			syslog.logSystemEvent(SystemActionKey.SYNC_PROPERTIES, Result.FAIL, ReasonKey.PARSE_FILE_DATE_FAILED, pe);
		}
		catch (SystemFingerprintException sfe) {
			trace.log(Level.WARN, "Failed to decrypt the encrypted file", sfe);
			syslog.logSystemEvent(SystemActionKey.SYNC_PROPERTIES, Result.FAIL, ReasonKey.DECRYPT_FILE_FAILED, sfe);
		}
		
		// read the database
		try {
			// Null when the stored value is not found or access is refused; either way the
			// database side is skipped.
			dbText = getDatabaseInfo();
			
			if (dbText != null) {
				// The text has already passed through filterFields, which keeps comment lines, so
				// the date line keeps its place.
				dbDate = parseDate(dbText);
			}
		}
		catch (UnexpectedDataStoreException udse) {
			trace.log(Level.INFO, "Cannot use the database information, ignoring it", udse);
			syslog.logSystemEvent(SystemActionKey.SYNC_PROPERTIES, Result.FAIL, ReasonKey.USE_DATABASE_INFO_FAILED, udse);
		}
		catch (ParseException pe) {
			trace.log(Level.WARN, "Failed to parse date in database, ignoring it", pe);
			syslog.logSystemEvent(SystemActionKey.SYNC_PROPERTIES, Result.FAIL, ReasonKey.PARSE_DATABASE_DATE_FAILED, pe);
		}
		
		// The primary copies in whichever direction is newer; equal dates copy nothing.
		if (topology.isPrimaryInstance()) {
			// since this is the primary instance, only update the database
			// if the properties file data is newer
			if ((fileText != null) && (fileDate.after(dbDate))) {
				copyToDB(fileDate);
			}
			// if the database has a newer copy of information, update the encrypted file
			else if ((dbText != null) && (dbDate.after(fileDate))) {
				// The file is rewritten from the database with the database date, so both copies
				// end up carrying the same timestamp.
				loadFromDB(dbDate, dbText);
			}
		}
		else if (dbText != null) {
			// A non-primary instance never writes the database. It rewrites its file from the
			// database whenever a value differs, regardless of dates.
			if ((fileText == null) || (fileNeedsUpdate(dbText, fileText))) {
				loadFromDB(dbDate, dbText);
			}
		}
		
		return null;
	}

	/*
	 * Checks that each field in the database exists in the file and is the same value.
	 * If any of the fields are missing from the file or the value differs this method will 
	 * return true.
	 */
	private boolean fileNeedsUpdate(String dbText, String fileText) throws IOException {
		
		Properties dbProps = new Properties();
		// Both texts are encoded to bytes and loaded the same way, so the comparison is like for
		// like.
		dbProps.load(new ByteArrayInputStream(dbText.getBytes("UTF-8")));
		
		Properties fileProps = new Properties();
		fileProps.load(new ByteArrayInputStream(fileText.getBytes("UTF-8")));
		
		// Only database keys are checked; extra keys present only in the file never trigger an
		// update.
		for (Object key : dbProps.keySet()) {
			// Just skip this key since it is going to be written new each time the
			// fields are loaded in, and it is the least accurate timestamp
			if ("systemfields.file".equals(key)) {
				// do nothing
			}
			else {
				if (fileProps.containsKey(key)) {
					// if the database value doesn't match the file value
					if (!dbProps.get(key).equals(fileProps.get(key))) {
						return true;
					}
				}
				else {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/*
	 * Copy the contents of the file to the database.
	 * The date is written with the property date format, which only has a
	 * granularity of seconds, so the milliseconds are truncated here.
	 */
	private void copyToDB(Date fileDate) throws Exception {
		// Reloads from disk so the export reflects the current file contents.
		loader.loadFields();
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		loader.exportFields(baos);
		
		// split using the regular expression to catch any/all potential delimiters
		String[] text = baos.toString("UTF-8").split("[\\r\\n]+");
		StringBuilder sb = new StringBuilder();
		// Keeps the first line and replaces the second with the file date, so the database copy
		// carries the same timestamp parseDate will later read.
		sb.append(text[0]).append('\n');
		sb.append(PROP_DATE_FORMAT.format(fileDate)).append('\n');
		
		// start at line 2 and add all the other lines
		for (int i = 2; i < text.length; i++) {
			sb.append(text[i]).append('\n');
		}
		
		Map<String, Object> values = new HashMap<String, Object>();
		String key = IMSGUID.DEPLOYMENT_ID.getId();
		// The whole text is stored as one configuration value under the deployment id.
		values.put(configValueName, sb.toString());
		configService.setConfiguration(key, values);
		
		syslog.logSystemEvent(SystemActionKey.SYNC_PROPERTIES);
	}
	
	/*
	 * Load from the field contents from the database.
	 */
	private void loadFromDB(Date dbDate, String dbText) throws Exception {
		InputStream is = new ByteArrayInputStream(dbText.getBytes("UTF-8"));
		
		try {
			// The database date is passed through so the rewritten file keeps it.
			loader.importFieldsAt(is, dbDate);
			syslog.logSystemEvent(SystemActionKey.SYNC_PROPERTIES);
		}
		finally {
			is.close();
		}
	}
	
	/*
	 * Returns all of the fields that are to be synchronized as a single string.
	 * If an error occurs trying to retrieve the fields needed for synchronization
	 * this method will return null.
	 */
	private String getDatabaseInfo() throws UnexpectedDataStoreException {
		try {
			String key = IMSGUID.DEPLOYMENT_ID.getId();
			// A null stored value would throw NullPointerException at the split, which is not
			// caught here.
			String str = (String) configService.getConfiguration(key, configValueName).get(configValueName);
			
			// split using the regular expression to catch any/all potential delimiters
			String[] text = str.split("[\\r\\n]+");
			
			List<String> lines = Arrays.asList(text);
			// Output lines end in CRLF whatever the stored separators were.
			return filterFields(lines);
		}
		catch (InsufficientPrivilegeException e) {
			trace.log(Level.WARN, "Unexpected exception", e);
		}
		catch (DataNotFoundException e) {
			trace.log(Level.WARN, "Database information not found", e);
		}
		return null;
	}
	
	/**
	 * Keeps only comment lines and the listed properties, each terminated with CRLF; the pattern
	 * set is unordered, but the first match is enough.
	 */
	public static String filterFields(List<String> lines) {
		StringBuilder buffer = new StringBuilder();
		
		for (String str : lines) {
			for (Pattern p : includedProps) {
				Matcher m = p.matcher(str);
				
				if (m.matches()) {
					buffer.append(str).append("\r\n");
					break;
				}
			}
		}

		return buffer.toString();
	}
	
	public static String readFile(File file) throws IOException {
		if (file.exists() ) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			InputStream is = new FileInputStream(file);
			
			try {
				int line = 0;
				byte[] buff = new byte[1024];
				// For a file stream with a non-empty buffer, read returns at least one byte or -1,
				// so the loop ends only at end of file.
				line = is.read(buff);
			
				// read into memory
				while (line > 0) {
					baos.write(buff, 0, line);
					line = is.read(buff);
				}
				
				baos.flush();
				// Decodes as UTF-8 regardless of platform charset; returns null only when the file
				// does not exist.
				return baos.toString("UTF-8");
			}
			finally {
				baos.close();
				is.close();
			}
		}
		
		return null;
	}
	
	public static Date parseDate(String text) throws ParseException {
		// split using the regular expression to catch any/all potential delimiters
		String[] lines = text.split("[\\r\\n]+");
		
		// Blank lines do not count. For example, "#h\n\n#d" splits into two lines.
		if (lines.length < 2) {
			throw new ParseException("File format incorrect, less than two lines found", 0);
		}
		
		// The format begins with a literal '#', so the date line must start with '#' to parse.
		return PROP_DATE_FORMAT.parse(lines[1]);
	}
	
	public static void setFileDate(File file, Date fileDate) throws Exception {
		// read into memory
		String contents = readFile(file);
		// Opening the PrintStream truncates the file, so its contents must be read first; a
		// missing file makes contents null and the split fails.
		PrintStream ps = new PrintStream(file);
		
		try {
			String[] lines = contents.split("[\\r\\n]+");
			// Lines are rewritten with the platform line separator; the split regex in parseDate
			// accepts CR, LF or both.
			ps.println(lines[0]);
			ps.println(PROP_DATE_FORMAT.format(fileDate));
			
			// start at line 2 and add all the other lines
			for (int i = 2; i < lines.length; i++) {
				ps.println(lines[i]);
			}
		}
		finally {
			ps.flush();
			ps.close();
		}
	}
}
