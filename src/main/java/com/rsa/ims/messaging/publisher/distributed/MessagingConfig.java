/*
 * Loads the ims.messaging configuration section for the home instance and exposes its settings
 * through getters. init reads the section as the system subject through a privileged ConfigRead
 * action, so setConfigService must be called first. Until init has run, the string settings and
 * topic list are null and the rest hold their defaults. Boolean and numeric keys override defaults
 * only when present, and topic destination names are gathered from every key that starts with the
 * topic destination tag.
 */
package com.rsa.ims.messaging.publisher.distributed;

import com.rsa.ims.common.HomeInstanceID;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.security.SecurityContext;

import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

/**
 * Class provides access to IMS messaging configuration settings.
 * 
 */
public class MessagingConfig  {
	
	private static String sectionTag = "ims.messaging";
	
	private static String distributeEventsTag = "ims.messaging.distributeEvents";
	
	private static String jmsProviderURLTag = "ims.messaging.jms.providerURL";
	private static String jmsJndiContextFactoryTag = "ims.messaging.jms.jndiContextFactory";
	private static String jmsPrincipalTag = "ims.messaging.jms.principal";
	private static String jmsCredentialTag ="ims.messaging.jms.credential";
	
	private static String jmsTopicConnFactoryTag = "ims.messaging.jms.topicConnFactory";
	private static String topicDestTag = "ims.messaging.jms.topic.destination";
	private static String signatureTag = "ims.messaging.jms.signature";
	
	private static String deliveryCountTag = "ims.messaging.jms.delivery_count";
	private static String timeIntervalTag = "ims.messaging.jms.time_interval";
	
	/**
	 * Raw section read in init, keyed by full setting name and returned as is by getConfigMap.
	 */
	private Map<String, Object> configMap = null;
	
	private ConfigurationService configService = null;
	
	private boolean distributedEventsSupported = false;
	
	private String jmsProviderURL = null;
	private String jmsJndiContextFactory = null;
	private String jmsContextPrincipal = null;
	private String jmsContextCredential = null;
	private String jmsTopicConnFactoryName = null;
	private List<String> topicNamesList = null;
	/**
	 * Set only when both principal and credential are configured.
	 */
	private boolean jmsCredentialsReqd = false;
	private boolean signatureReqd = false;
	
	/**
	 * Batch cap per timer tick, read by EventPublisherTimer.
	 */
	private int numOfMessages = 100;
	private int timeInterval = 2;  // default setting is 2 seconds
	
	
	public void init() throws Exception {
		Subject s = SecurityContext.getSystemSubject();
		
		String instanceId = HomeInstanceID.get().getId();
		
		ConfigRead configRead = new ConfigRead(instanceId, sectionTag);
		
		// Runs ConfigRead as the system subject; a result that is not a Map fails on this cast.
		configMap = (Map<String, Object>) SecurityContext.doAs(s, configRead);
		
		
		 // is distributed event supported
        if (null != configMap.get(distributeEventsTag)) {
          // Values are cast directly, so a stored value of another type makes init throw
          // ClassCastException.
          this.distributedEventsSupported = (Boolean) configMap.get(distributeEventsTag);
        }
		// is signature required
		if( null != configMap.get(signatureTag)) {
			this.signatureReqd = (Boolean) configMap.get(signatureTag);
		}
		
		// jms provider configuration settings
		this.jmsProviderURL = (String) configMap.get(jmsProviderURLTag);
		this.jmsJndiContextFactory = (String) configMap.get(jmsJndiContextFactoryTag);
		this.jmsContextPrincipal = (String) configMap.get(jmsPrincipalTag);
		this.jmsContextCredential = (String) configMap.get(jmsCredentialTag);
		
		// A principal without a credential, or the reverse, leaves jmsCredentialsReqd false.
		if(null != this.jmsContextPrincipal && null != this.jmsContextCredential) {
			this.jmsCredentialsReqd = true;
			
		}
		
		// jms topic configuration settings
		this.jmsTopicConnFactoryName = (String) configMap.get(jmsTopicConnFactoryTag);
		
		// jms publish control settings
		if(null != configMap.get(deliveryCountTag)) {
			this.numOfMessages = (Integer) configMap.get(deliveryCountTag);
		}
		
		if(null != configMap.get(timeIntervalTag)) {
			this.timeInterval = (Integer) configMap.get(timeIntervalTag);
		 }

		Iterator iterator = configMap.keySet().iterator();

		// Rebuilt on each init call, so repeated calls do not accumulate names.
		topicNamesList = new ArrayList<String>();
		
		// collect topic destination names from all matching keys
		while(iterator.hasNext()) {
			String item = (String) iterator.next();
		
			// This is a prefix match, so both the bare tag and keys such as
			// ims.messaging.jms.topic.destination.2 contribute. Lists are appended in the map's
			// key order, and duplicates are kept.
			if(item.startsWith(topicDestTag)) {
				List<String> aList = (List<String>) configMap.get(item);
			
				if(null != aList) {
					topicNamesList.addAll(aList);
				}
			}
		}
	}
	
	public void setConfigService(ConfigurationService configService) {
		this.configService = configService;
	}
	
	/**
	 * Get configuration map.
	 * 
	 * @return configuration map.
	 */
	public Map<String, Object> getConfigMap() {
		return configMap;
	}
	
	public boolean isDistributedEventsSupported() {
		return distributedEventsSupported;
	}
	
	public String getJmsContextCredential() {
		return jmsContextCredential;
	}

	public String getJmsContextPrincipal() {
		return jmsContextPrincipal;
	}
	
	public boolean isJmsCredentialsReqd() {
		return jmsCredentialsReqd;
	}

	public String getJmsJndiContextFactory() {
		return jmsJndiContextFactory;
	}
	
	public String getJmsProviderURL() {
		return jmsProviderURL;
	}

	public String getJmsTopicConnFactoryName() {
		return jmsTopicConnFactoryName;
	}

	public boolean isSignatureReqd() {
		return signatureReqd;
	}
	
	public int getNumOfMessages() {
		return numOfMessages;
	}

	public int getTimeInterval() {
		return timeInterval;
	}

	public List<String> getTopicNamesList() {
		return topicNamesList;
	}

	public String getSectionTag() {
		return sectionTag;
	}
	
	public String getTopicDestinationTag() {
		return topicDestTag;
	}
	
	/**
	 * An inner, non-static class, so run reads the outer configService at the time init executes
	 * it. Its sectionTag field shadows the outer static one.
	 */
	private class ConfigRead implements PrivilegedExceptionAction<Object> {
		private String configId;
		private String sectionTag;
		
		public ConfigRead(String configId, String sectionTag) {
			this.configId = configId;
			this.sectionTag = sectionTag;
		}
		
		public void setConfigId(String configId) {
			this.configId = configId;
		}
		
		public void setSectionTag(String sectionTag) {
			this.sectionTag = sectionTag;
		}
		
		public Object run() throws Exception {
			return configService.getConfiguration(configId, sectionTag);
		}
	}
}
