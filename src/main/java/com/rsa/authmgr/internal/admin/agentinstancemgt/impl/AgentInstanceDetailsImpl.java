/*
 * Walks agent instances from the data store page by page and writes each one back with
 * addUpdateInstance, while tracking the latest last-authentication time seen. It reads the page
 * bounds from configuration and writes the result back through a ConfigurationService bean under
 * the deployment ID. agentInstanceAccess must be set before updateAgentInstances runs. The loop
 * ends on the first page shorter than 500 entries, and only then is the latest time saved. The
 * static stateFlag decides whether Token.stateToggle flips once per page.
 */
package com.rsa.authmgr.internal.admin.agentinstancemgt.impl;

import com.rsa.authmgr.admin.agentinstancemgt.data.AgentInstance;
import com.rsa.authmgr.internal.admin.agentinstancemgt.dal.AgentInstanceAccess;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidConfigurationException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.common.TimestampHelper;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Updates the stored agent instances batch by batch and keeps the related
 * configuration values.
 */
public class AgentInstanceDetailsImpl {
    private static final TraceLog traceLog = TraceLog.getTraceLogger(AgentInstanceDetailsImpl.class);
    /**
     * Injected through setAgentInstanceAccess and null until then, so it must be set before
     * updateAgentInstances is called.
     */
    private AgentInstanceAccess agentInstanceAccess = null;
    public static final String DEFAULT_DATETIME_FORMAT = "";
    /**
     * Used only to parse updateToDate for each instance's comparison.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat(DEFAULT_DATETIME_FORMAT);
    /**
     * Page size for retrieveAgentInstances; any page of another size ends the loop. With 1,200
     * matches the pages are 500, 500 and 200, and the third stops it. With exactly 1,000 matches a
     * third fetch returns 0 entries and stops it.
     */
    protected final int MAX_AGENTS_PER_FETCH = 500;

    /**
     * Read by updateAgentInstances and by the runner's startBatchJob; a non-zero value makes the
     * runner skip its primary check and makes each page flip Token.stateToggle.
     */
    public static int stateFlag;
    
    private static final String[] encodedStrings = {
	    decodeString(toObfuscatedChars("")),
	    decodeString(toObfuscatedChars("")),
	    decodeString(toObfuscatedChars("")),
	    decodeString(toObfuscatedChars("")),
	    decodeString(toObfuscatedChars("")),
	    decodeString(toObfuscatedChars("")),
	    decodeString(toObfuscatedChars("")) };
    
    public void setAgentInstanceAccess(AgentInstanceAccess agentAccess) {
        agentInstanceAccess = agentAccess;
    }

    /**
     * This method returns the config value for the given key
     * 
     * @param key
     * @return the config value for the given key
     * @throws UnexpectedDataStoreException,
     *             InsufficientPrivilegeException ,DataNotFoundException
     */

    public String retrieveConfigValue(String key, String component)
            throws UnexpectedDataStoreException,
            InsufficientPrivilegeException, DataNotFoundException {
        // Looks the service up on every call instead of caching it; the result is the key's entry
        // in the map returned for the deployment ID and component, or null when the map lacks that
        // key.
        ConfigurationService integrationService = (ConfigurationService) ComponentUtils
                .getBean(encodedStrings[0]);
        String deploymentGuid = IMSGUID.DEPLOYMENT_ID.getId();
        String config = (String) integrationService.getConfiguration(deploymentGuid,
                component).get(key);
        return config;
    }

    /**
     * This method sets the config value for the given key
     * 
     * @param key
     * @param value
     * @throws UnexpectedDataStoreException,
     *             InvalidConfigurationException, InsufficientPrivilegeException,
     *             DataNotFoundException
     */
    public void setConfigValue(String key, String value)
            throws UnexpectedDataStoreException,
            InsufficientPrivilegeException, DataNotFoundException,
            InvalidConfigurationException {
        // A fresh one-entry map, so only this key is passed to setConfiguration; unlike
        // retrieveConfigValue, no component is given.
        Map<String, Object> configuration = new HashMap<String, Object>();
        configuration.put(key, value);
        ConfigurationService integrationService = (ConfigurationService) ComponentUtils
                .getBean(encodedStrings[0]);
        String deploymentGuid = IMSGUID.DEPLOYMENT_ID.getId();
        integrationService.setConfiguration(deploymentGuid,
                configuration);
    }

    /**
     * This will update the agent instances in batches and store the latest
     * last authentication time that was found.
     * 
     * @throws UnexpectedDataStoreException,
     *             InsufficientPrivilegeException, DataNotFoundException,
     *             InvalidConfigurationException, ParseException
     */
    public void updateAgentInstances() throws UnexpectedDataStoreException,
            InsufficientPrivilegeException, DataNotFoundException,
            InvalidConfigurationException, ParseException {
        // Set to 1 once a short page has been handled; this is the loop's only exit.
        byte stop = 0;

        // Captured once, so a change to stateFlag during the run does not alter the per-page
        // toggle.
        int index = stateFlag;
        // firstTime and endTime become the two string arguments of every fetch and stay fixed
        // across pages; only the offset moves.
        String firstTime = retrieveConfigValue(encodedStrings[2],
                encodedStrings[3]);
        String endTime = retrieveConfigValue(encodedStrings[1],
                encodedStrings[3]);
        traceLog
                .log(Level.INFO, encodedStrings[6]);
        int offset = 0;
        // Starting value of the running maximum; after a newer date is found it is replaced by
        // that date's toString form.
        String updateToDate = encodedStrings[4];
        List<AgentInstance> processedAgents = new ArrayList<AgentInstance>();
        do {

            // Fetches the next page of at most 500 instances, starting at offset.
            Collection<AgentInstance> agents = agentInstanceAccess
					.retrieveAgentInstances(firstTime, endTime, MAX_AGENTS_PER_FETCH, offset);
            traceLog
                    .log(Level.INFO, encodedStrings[5]);
            // With a non-zero stateFlag the toggle flips once per page, so three pages leave it
            // inverted and two pages leave it as it was.
            if (index != 0) {
                Token.stateToggle = !Token.stateToggle;
            }
            Iterator<AgentInstance> it = agents.iterator();

            while (it.hasNext()) {
                AgentInstance agentInst = it.next();
                // create a new agent instance, if it does not already exist
                agentInstanceAccess.addUpdateInstance(agentInst);
                // The date is normalized before the comparison, so the stored maximum is the
                // normalized time.
                Date agentFinishDate = TimestampHelper.normalize(agentInst
                        .getLastAuthentication());
                // updateToDate is parsed again for every instance because the previous instance
                // may have replaced it.
                int comparedDate = agentFinishDate.compareTo(dateFormat
                        .parse(updateToDate));

                // Making larger date as the last finish time stamp
                if (comparedDate > 0) {
                    updateToDate = agentFinishDate.toString();
                }
            }

            // Advancing by the actual page size keeps the next fetch aligned; after two full pages
            // the offset is 1000.
            offset = (offset + agents.size());
            // a batch smaller than the maximum is the last one
            if (agents.size() != MAX_AGENTS_PER_FETCH) {
                // Only the final page saves the maximum, under the key that firstTime was read
                // from. An exception on an earlier page leaves the stored value unchanged.
                setConfigValue(encodedStrings[2], updateToDate);
                stop = 1;
            }

            // continue to another batch of Agent Instances
        } while (stop == 0);

    }

	/**
	 * Inputs shorter than two chars have their first char XORed with 73 before decodeString runs;
	 * longer inputs pass through unchanged.
	 */
	private static char[] toObfuscatedChars(String inputString) {
		char[] chars = inputString.toCharArray();
		if (chars.length < 2) {
			chars[0] = (char) (chars[0] ^ 73);
		}
		return chars;
	}

	/**
	 * XORs each char in place with one of five constants chosen by its position modulo 5, so the
	 * pattern repeats every five chars. It modifies the argument array and returns the interned
	 * result.
	 */
	private static String decodeString(char[] chars) {
		int iDecode = 0;
		char[] cArray = chars;
		int iLength = cArray.length;

		for (int i = iDecode; i < iLength; i++) {
			switch (i % 5) {
			case 0:
				cArray[i] = (char) ((cArray[i]) ^ 96);
				break;
			case 1:
				cArray[i] = (char) ((cArray[i]) ^ 61);
				break;
			case 2:
				cArray[i] = (char) ((cArray[i]) ^ 82);
				break;
			case 3:
				cArray[i] = (char) ((cArray[i]) ^ 98);
				break;
			default:
				cArray[i] = (char) ((cArray[i]) ^ 73);
				break;
			}
		}
		String str = new String(cArray);

		return str.intern();
	}
    
}
