package com.rsa.command;

import com.rsa.common.SystemException;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ui.common.security.csrf.shared.NonceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.ejb.EJBException;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.ServiceUnavailableException;

import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.util.CollectionUtils;

/**
 * Failover Remote Target Manager maintains the currently active remote target and enforces a reset to the preferred target.
 * 
 * The currently active target is stored locally for use by the current thread AND is stored to the NonceManager
 * for use by other threads.
 * 
 * When a command is received it is executed using the current active remote target.
 * 
 * When the signal to failover is received FailoverRemoteTargetManager determines which remote target will be used next.
 * 
 * Interval based timer resets the active provider to the default provider.
 * 
 * If the property file has changed it is reloaded and the preferred target is used again.
 */
public class FailoverRemoteTargetManager implements Serializable {
	private static final long serialVersionUID = 7299239420372018960L;
    protected static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(FailoverRemoteTargetManager.class);
	private static final String IMS_SSL_CLIENT_PROVIDER_URL_LIST = "ims.ssl.client.provider.url.list"; 
    private static final String IMS_SSL_CLIENT_PROVIDER_URL = "ims.ssl.client.provider.url"; 
    private static final String FAILOVER_TARGET_SESSION = "FAILOVER_TARGET_SESSION"; 
    private static final String FAILOVER_TARGET_ID = "FAILOVER_TARGET"; //$NON-NLS-1$
	private static final long ONE_MINUTE_IN_MS = 60 * 1000L;
    
    /** Minutes before falling back to the preferred target after a failover. */
	private long failoverTimeoutInterval;
	
	/**
	 * Null before the first selection and after clearFailoverTargetState.
	 */
	private FailoverTarget target;
	private String preferredProviderUrl;
	/**
	 * Read and rebuilt only inside the synchronized getSelectedTarget.
	 */
	private List<String> failoverList = Collections.synchronizedList(new ArrayList<String>());
	/** Provider urls that failed, keyed by themselves. */
	private Map<String, String> badList = Collections.synchronizedMap(new HashMap<String, String>());
	/**
	 * Zero makes the first check load the file. File.lastModified returns 0 for a missing file, so
	 * a file that disappears never triggers a reload.
	 */
	private long currentPropertyFileDate = 0L;
	private Properties properties;
    private ThreadPoolTaskScheduler threadPoolTaskScheduler;

    /**
     * Constructor
     *
     * @throws NamingException
     */
    public FailoverRemoteTargetManager() throws NamingException {
    }

	/**
     * Load the configuration and file information for the Failover Remote Target Manager.
     * @throws Exception
     */
	private void loadConfiguration() throws Exception {
    	TRACE_LOG.log(Level.INFO, "Loading Failover Remote Target Manager configuration");
		// The date is stored only after a successful load, so a failed load is tried again on the
		// next selection.
		clearFailoverTargetState();
		this.currentPropertyFileDate = this.loadPropertiesFromFile();
	}

	/**
	 * Read the provider urls from the properties file.
	 * @return last modification time of the properties file
	 * @throws Exception
	 */
	private long loadPropertiesFromFile() throws Exception {
        URL url = this.getPropertiesFileUrl();
        InputStream is = null;	        
        try {
            // Converting to File needs a file: URL; a resource inside a jar fails here and is
            // wrapped.
            File imsFile = new File(url.toURI());
            // The date is read before the content. A change made during the read therefore leads
            // to another reload.
            long fileDate = imsFile.lastModified();
            is = new FileInputStream(imsFile);
			Properties imsProps = new Properties();
			imsProps.load(is);
	
			// Null when the key is missing.
			this.preferredProviderUrl = imsProps.getProperty(IMS_SSL_CLIENT_PROVIDER_URL);
			TRACE_LOG.log(Level.INFO, "Preferred Provider URL: " + this.preferredProviderUrl); //$NON-NLS-1$
			
			String failoverProviderUrlList = imsProps.getProperty(IMS_SSL_CLIENT_PROVIDER_URL_LIST);
	    	// A missing list leaves the failover list empty.
	    	this.buildFailoverList(failoverProviderUrlList);
	    	
	    	return fileDate;
        } catch (Exception e) {
            throw new Exception("Failed to load Failover Remote Target Manager properties ", e); //$NON-NLS-1$
        } finally {
            if (is != null) {
                try {
					is.close();
				} catch (IOException e) {
				}
            }
        }
	}

	/**
	 * @return url of the properties file on the context class path
	 * @throws Exception if the file cannot be found
	 */
	private URL getPropertiesFileUrl() throws Exception {
        // Looked up on every check, so each selection consults the current file.
        URL url = Thread.currentThread().getContextClassLoader().getResource("ims.properties"); //$NON-NLS-1$
        if (url == null) {
            throw new Exception("Failed to find properties file");
        }
        return url;
	}

	/**
	 * @return true if the properties file changed since it was last loaded
	 */
	private boolean updateNeeded() throws Exception {
        URL url = this.getPropertiesFileUrl();
        try {
	        File imsFile = new File(url.toURI());
	        long lastFileUpdate = imsFile.lastModified();
	        boolean updateNeeded = false;
	        // Strictly newer only; a replacement file with an older time stamp is not reloaded.
	        if (lastFileUpdate > this.currentPropertyFileDate) {
	        	TRACE_LOG.log(Level.INFO, "Failover Remote Target Manager update needed.");
	        	updateNeeded = true;
	        } else {
	            TRACE_LOG.log(Level.VERBOSE, "No update needed");
	        }
	        return updateNeeded;
        } catch (Exception e) {
            throw new Exception("Failed to read Failover Remote Target Manager properties file", e); //$NON-NLS-1$
        }
	}

	/**
	 * Fill the failover list in random order from a semicolon separated list.
	 * @param failoverProviderUrlList
	 */
	private void buildFailoverList(String failoverProviderUrlList) {
		failoverList.clear();
		
		if (failoverProviderUrlList != null) {
			// Entries are not trimmed. "a;b;" gives two urls; "a;;b" gives three, one of them
			// empty.
			failoverList.addAll(CollectionUtils.arrayToList(failoverProviderUrlList.split(";"))); //$NON-NLS-1$
	        // Reshuffled on every reload.
	        Collections.shuffle(failoverList);
		} 
        TRACE_LOG.log(Level.INFO, "Failover Provider URL List: " + failoverList); //$NON-NLS-1$
	}

	/**
	 * Return the currently active remote target.  The returned target depends on the state of 
	 * the forcePreferred and forceFailover parameters.  
	 * 
	 * When forcePreferred is true, the active target is reset to the default target.  
	 * 
	 * When forceFailover is true, the next failover target in the target list is used.
	 * 
	 * When both forcePrderred and forceFailover are false, the last targeted target is returned.
	 * 
	 * @param forcePreferred
	 * @param forceFailover
	 * @return Next Target to use
	 */
	private synchronized FailoverTarget getSelectedTarget(boolean forcePreferred, boolean forceFailover) throws NamingException {
    	FailoverTarget selectedTarget = null;
    	TRACE_LOG.log(Level.VERBOSE, "Setup selected remote target: forcePreferred=" + forcePreferred + ", forceFailover=" + forceFailover);
    	FailoverTarget currentTarget = this.target;
    	try {
        	if (this.updateNeeded()) {
        		this.loadConfiguration();
        		// A changed file forces the preferred url, so the new configuration takes effect
        		// at once rather than keeping a target chosen under the old list.
        		forcePreferred = true;	// If the configuration was updated switch back to the default provider url.
        	}
    	} catch (Exception e) {
    		// The cause is not attached, so only the trace log of the caller shows that
    		// configuration reading, not a remote lookup, failed.
    		throw new NamingException("Failed to update configuration");
		}
    	if (forceFailover) {
    		// Failing over needs a current target: the target held on entry, taken before any reload
    		// clears it, must be non-null, which holds after a setupAndExecuteCommand that passed through this method.
    		selectedTarget = this.getNextFailoverRemoteTarget(currentTarget.getUrl());
    	} else {
    		String providerUrl = this.preferredProviderUrl;
    		// The shared nonce lets another thread's choice of target win over this instance's
    		// local target, so all threads converge on the last url that executed successfully.
    		String lastSavedProviderUrl = NonceManager.getInstance().getNonce(FAILOVER_TARGET_SESSION, FAILOVER_TARGET_ID);
    		// Also empties the bad list, so every failover url is eligible again.
    		if (forcePreferred) {
    			// Reset the local target
    			this.clearFailoverTargetState();
    		} else if (lastSavedProviderUrl != null) {
    			// Use the saved target
    			providerUrl = lastSavedProviderUrl;
    			TRACE_LOG.log(Level.VERBOSE, "Using saved target " + providerUrl);
    		} else if (lastSavedProviderUrl == null && target != null) {
    			// No saved target, use the local target
    			providerUrl = target.getUrl();
    			TRACE_LOG.log(Level.VERBOSE, "Using local target " + providerUrl);
    		}
			// providerUrl is null here when the file has no preferred url and nothing is saved or
			// local, which makes this call throw.
			TRACE_LOG.log(Level.INFO, "Using " + (providerUrl.equals(this.preferredProviderUrl) ? "preferred" : "failover") + " target"); //$NON-NLS-1$
    		// A new remote target is created only when the url differs from the current one;
    		// otherwise selectedTarget stays null and the existing target is kept.
    		if (target == null || !providerUrl.equals(target.getUrl())) {
    			TRACE_LOG.log(Level.INFO, "Loading remote target " + providerUrl); //$NON-NLS-1$
    			try {
    				selectedTarget = this.createRemoteTarget(providerUrl);
    			} catch (NamingException ne) {
    	        	TRACE_LOG.log(Level.ERROR, "Failed to create remote target " + providerUrl, ne); //$NON-NLS-1$
    				// A preferred or saved url that cannot be reached is marked bad and the next
    				// url in the shuffled list is tried instead.
    				selectedTarget = this.getNextFailoverRemoteTarget(providerUrl);
    			}
    		}
    	}
    	
    	if (selectedTarget != null) {
    		this.target = selectedTarget;
    	}
		
		// Returns the previous target when nothing new was selected, so callers keep using the
		// same connection between failovers.
		return this.target;
	}
	   
	/**
	 * Get the next target Failover in the target list.
	 * @param currentProviderUrl
	 * @return Next selected failover target
	 */
	private FailoverTarget getNextFailoverRemoteTarget(String currentProviderUrl) throws NamingException {
		FailoverTarget failoverTarget = null;
    	// The saved url is dropped first so other threads stop picking the failing url from the
    	// shared nonce.
    	NonceManager.getInstance().removeNonce(FAILOVER_TARGET_SESSION, FAILOVER_TARGET_ID);
        // Bad urls stay excluded until clearFailoverTargetState runs, on reload or on the timed
        // reset to the preferred target.
        badList.put(currentProviderUrl, currentProviderUrl);
        
        // The list is in shuffled order, so instances spread their failover load; the first url
        // not yet marked bad that connects wins.
        for (String url: failoverList) {
            // The preferred url may also appear in this list. It is skipped once marked bad.
            if (badList.containsKey(url) == false) {
            	try {
        			TRACE_LOG.log(Level.ERROR, "Failover to remote target " + url); //$NON-NLS-1$
        			// The constructor of EJBRemoteTarget looks the server up, so an unreachable
        			// url normally fails here. If the properties enable
        			// RETRY_AT_FIRST_COMMAND_IF_FAIL, the failure shows only when a command runs.
        			failoverTarget = this.createRemoteTarget(url);
        			break;
            	} catch (NamingException ne) {
    	        	TRACE_LOG.log(Level.ERROR, "Failed to create failover remote target " + url, ne); //$NON-NLS-1$
    	        	failoverTarget = null;
    	        	badList.put(url, url);
    			}
            }
        }
        // The reset timer is scheduled on every failover attempt, even a failed one, so the
        // preferred url is retried after failoverTimeoutInterval minutes; repeated failovers
        // schedule several resets.
        this.startFailoverTO();
        if (failoverTarget == null) {
            // Every url in the list is bad or unreachable; the exception reaches the caller as a
            // SystemException.
            NamingException ne = new NamingException("No available instances"); //$NON-NLS-1$
        	TRACE_LOG.log(Level.ERROR, "Unable to connect to command server for command execution.", ne); //$NON-NLS-1$
        	throw ne;
        }

		return failoverTarget;
	}

	/**
	 * Create the remote connection 
	 * @param providerUrl
	 * @return Remote Target
	 * @throws NamingException 
	 */
	private FailoverTarget createRemoteTarget(String providerUrl) throws NamingException {
		TRACE_LOG.log(Level.VERBOSE, "Creating remote target " + providerUrl); //$NON-NLS-1$
		
		// The shared properties are cloned so setting the provider url for one target does not
		// change the template used for the others.
		Properties props = (Properties) this.properties.clone();
		// The same key that EJBRemoteTarget reads as java.naming.provider.url.
		props.put(Context.PROVIDER_URL, providerUrl);
		EJBRemoteTarget remoteTarget = new EJBRemoteTarget(props);
		
		return new FailoverTarget(remoteTarget, providerUrl);
	}
 

	/**
	 * Execute the command using the currently selected remote target.
	 * 
	 * Signal the target to get stored in the session.
	 * 
	 * If a ServiceUnavailableException, Communication Exception or EJB Exception occurs use the next failover provider url.
	 * 
	 * @param cmd Command to execute
	 * @param lastExecutionFailed Indicate if the previous attempt to execute the command failed
	 * @return Executed Command
	 * @throws CommandException 
	 * @throws SystemException 
	 */
	public TargetableCommand setupAndExecuteCommand(TargetableCommand cmd, boolean lastExecutionFailed) throws CommandException, SystemException {
		FailoverTarget failoverTarget;
		try {
			// lastExecutionFailed true moves to the next failover target instead of reusing the
			// current one.
			failoverTarget = this.getSelectedTarget(false, lastExecutionFailed);
		} catch (NamingException ne) {
			throw new SystemException(ne);
		}
		try {
			TargetableCommand tc = failoverTarget.getTarget().executeCommand(cmd);
			// The url is saved only after a successful execution, so other threads only adopt a
			// target that has worked.
			this.saveProviderUrl(failoverTarget.getUrl());
			return tc;
		} catch (SystemException se) {
			Throwable e = se.getCause();
			// Only connection level causes trigger failover; any other SystemException is rethrown
			// unchanged to the caller.
			if (e != null && (e instanceof ServiceUnavailableException || e instanceof CommunicationException || e instanceof EJBException) ) {
				// An ServiceUnavailableException, CommunicationException or an EJBException will cause the systemexception
				TRACE_LOG.log(Level.ERROR, "Failed to execute command on remote target. Attempting to execute on next failover target", se); //$NON-NLS-1$
				// Dropped before the retry so other threads stop using this url at once.
				NonceManager.getInstance().removeNonce(FAILOVER_TARGET_SESSION, FAILOVER_TARGET_ID);
				// Each retry marks one more url bad, so recursion ends when the list is used up
				// and getSelectedTarget throws.
				return this.setupAndExecuteCommand(cmd, true);
			} else {
				TRACE_LOG.log(Level.VERBOSE, "No failover error", se);
			}
			throw se;
		}
	}

	/**
	 * Store the providerUrl into cache for use by other engines for the current session.
	 * @param providerUrl
	 */
	private void saveProviderUrl(String providerUrl) {
        // Overwrites any url saved by another thread.
        NonceManager.getInstance().addNonce(FAILOVER_TARGET_SESSION, FAILOVER_TARGET_ID, providerUrl);
	}

	/**
	 * Start failover timeout
	 */
	private void startFailoverTO() {
		TRACE_LOG.log(Level.VERBOSE, "Starting failover timeout"); //$NON-NLS-1$
        // Example: an interval of 5 gives a reset 300000 ms from now.
        this.threadPoolTaskScheduler.schedule(new FailoverTimeoutWorker(), new Date(System.currentTimeMillis()+(ONE_MINUTE_IN_MS * this.failoverTimeoutInterval))); 

	}

	/**
	 * Forget the bad targets and the local target.
	 */
	private void clearFailoverTargetState() {
		TRACE_LOG.log(Level.VERBOSE, "Clear failover remote target manager to initial state"); //$NON-NLS-1$
		this.badList.clear();
		this.target = null;
	}

	/**
	 * Set the properties to be used for creating remote targets.
	 * @param properties
	 */
	public void setProperties(Properties properties) {
		// Stored without copying; createRemoteTarget clones it per target. It must be set before
		// the first target is created.
		this.properties = properties;
	}

    /**
     * Generate a cacheable command target.
     * 
	 * @throws SystemException 
	 */
	public CommandTarget generateCacheableTarget() throws SystemException {
		// Throws NullPointerException if no target has been selected yet.
		return this.target.getTarget().generateCacheableTarget();
	}

    /**
     * @param threadPoolTaskScheduler scheduler for the failover timeout
     */
    public void setThreadPoolTaskScheduler(ThreadPoolTaskScheduler threadPoolTaskScheduler) {
        this.threadPoolTaskScheduler = threadPoolTaskScheduler;
    }

	/**
	 * @param failoverTimeoutInterval the failoverTimeoutInterval to set
	 */
	public void setFailoverTimeoutInterval(long failoverTimeoutInterval) {
		this.failoverTimeoutInterval = failoverTimeoutInterval;
	}

	/**
	 * Reset the active target to the preferred target.
	 */
	private void fallbackToPreferred() {
		// forcePreferred clears the local target, so a new target for the preferred url is always
		// created. If that fails, the next failover schedules another reset.
		TRACE_LOG.log(Level.INFO, "Failover time exceeded. Resetting to preferred target " + this.preferredProviderUrl); //$NON-NLS-1$
    	// These literals equal FAILOVER_TARGET_SESSION and FAILOVER_TARGET_ID, so this removes the
    	// same shared entry.
    	NonceManager.getInstance().removeNonce("FAILOVER_TARGET_SESSION", "FAILOVER_TARGET"); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			// Runs on a scheduler thread; errors are only logged so the scheduler thread is not
			// ended by a failed reset.
			this.getSelectedTarget(true, false);
		} catch (NamingException e) {
			TRACE_LOG.log(Level.ERROR, "Failover reset failed ", e);
		}
	}
	
	/**
	 * Timeout to reset failover target to default (preferred) target.
	 */
	public class FailoverTimeoutWorker implements Runnable { 
		@Override
		public void run() { 
			fallbackToPreferred();
		}
	}

	/**
	 * A remote target together with its provider url.
	 */
	public class FailoverTarget {
		private EJBRemoteTarget target;
		private String url;
		
		public FailoverTarget(EJBRemoteTarget target, String url) {
			this.target = target;
			this.url = url;
		}
		public EJBRemoteTarget getTarget() {
			return target;
		}
		public String getUrl() {
			return url;
		}

	}
	
}
