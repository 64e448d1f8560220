/*
 * Builds ProviderContext objects for Spring from a MessagingConfig. init must run after
 * setMessagingConfig: when distributed events are supported, it opens a JNDI context, looks up the
 * connection factory and each configured topic, checks that the default topic is among them, and,
 * if signatures are required, fetches the HMAC key as the system subject. getObject then passes
 * those stored results, plus JMS credentials when configured, to a new ProviderContext on each
 * call. When distributed events are off, both methods skip all of this and getObject returns a
 * disabled context.
 */
package com.rsa.ims.messaging.publisher.distributed;

import com.rsa.common.SystemException;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.security.crypto.HMACKey;
import com.rsa.ims.security.keymanager.KeyManager;
import com.rsa.ims.security.keymanager.utils.KeyManagerUtils;
import com.rsa.ims.security.utils.KeyUtils;
import com.rsa.security.SecurityContext;

import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.security.auth.Subject;

import org.springframework.beans.FatalBeanException;
import org.springframework.beans.factory.FactoryBean;

/**
 * Factory to create the context object (publisher context  {@link ProviderContext}).
 */
public class ProviderContextFactory implements FactoryBean {

    /**
     * Default topic destination; it must be configured.
     */
    public static final String DESTINATION_NAME = "jms/ims/msg/refEventTopic";
    private static AuditLog auditLog = AuditLogFactory.getLog(ProviderContextFactory.class);

    private MessagingConfig messagingConfig = null;
    /**
     * Created by initJMSProvider and read by addToDestList for topic lookups, so initJMSProvider
     * has to run first.
     */
    private InitialContext context = null;
    private ConnectionFactory connFactory = null;
    /**
     * Filled by init only when distributed events are supported; otherwise it stays null, which is
     * harmless because getObject then never reads it.
     */
    private ArrayList<Destination> destList = null;
    private KeyManager keyManager = null;
    /**
     * Stays null unless the config requires signatures; getObject then skips setMessageSigningKey.
     */
    private HMACKey hmacKey = null;
    /**
     * Name of the key that GetKey fetches; no setter is shown, so this value is the one used.
     */
    private String keyName = "ims_messaging_key";

    public ProviderContextFactory() {
    }

    /**
     * Expects setMessagingConfig to have been called, since the first line dereferences
     * messagingConfig, and setKeyManager as well when signatures are required.
     */
    public void init() throws Exception {

        // Returning here leaves connFactory, destList and hmacKey null; getObject tests the same
        // flag before touching them.
        if (!messagingConfig.isDistributedEventsSupported()) {
            return;
        }

        this.destList = new ArrayList<Destination>();
        // Captured up front but used only for the signing-key fetch at the end.
        Subject systemSubject = SecurityContext.getSystemSubject();

        initJMSProvider();

        // look up the configured topic destinations
        addToDestList();

        // An empty topic list makes addToDestList add nothing, so this fails with a
        // SystemException instead of carrying on with no destinations.
        if (messagingConfig.getTopicNamesList().size() < 1) {
            auditLog.logSystemEvent(SystemActionKey.JMS_INIT, Result.FAIL,
                    ReasonKey.CONFIG_VALUE_NOT_DEFINED, messagingConfig.getTopicDestinationTag());
            throw new SystemException("messaging config, "
                    + messagingConfig.getTopicDestinationTag() + " topic destination not defined");
        }

        boolean foundDefaultTopic = false;

        // Looks for any destination marked required; addToDestList marks only the topic whose name
        // equals DESTINATION_NAME. For example, topics "a" and "jms/ims/msg/refEventTopic" pass on
        // the second entry, while "a" alone fails below.
        Iterator itr = destList.iterator();
        Destination dest = null;
        while (itr.hasNext()) {
            dest = (Destination) itr.next();

            if (dest.isDestinationRequired()) {
                foundDefaultTopic = true;
                break;
            }
        }

        if (!foundDefaultTopic) {
            auditLog.logSystemEvent(SystemActionKey.JMS_INIT, Result.FAIL,
                    ReasonKey.CONFIG_VALUE_NOT_DEFINED, DESTINATION_NAME);
            throw new SystemException("messaging config, " + DESTINATION_NAME + " is a default topic destination and it must be configured");
        }

        // only if signatures are needed
        if (messagingConfig.isSignatureReqd()) {
            // SecurityContext.doAs runs GetKey under the system subject, and the returned key
            // object is cast to HMACKey.
            this.hmacKey = (HMACKey) SecurityContext.doAs(
                    systemSubject,
                    new GetKey(this.keyName)
            );
        }
    }

    /**
     * Create an instance of ProviderContext.
     */
    public Object getObject() throws Exception {

        // Reads the flag again on every call, so each disabled request gets its own new context.
        if (!messagingConfig.isDistributedEventsSupported()) {
            return new ProviderContext(false);
        }

        // The flag passed here is always true because of the check above; this factory's
        // connFactory and destList objects are handed over as they are.
        ProviderContext context =
                new ProviderContext(this.connFactory, this.destList,
                        messagingConfig.isDistributedEventsSupported());

        // set credentials, if required
        if (messagingConfig.isJmsCredentialsReqd()) {
            // The third argument is always true inside this branch.
            context.setSecurityCredentials(messagingConfig.getJmsContextPrincipal(),
                    messagingConfig.getJmsContextCredential(),
                    messagingConfig.isJmsCredentialsReqd());
        }

        // set message signing key
        if (null != this.hmacKey) {
            context.setMessageSigningKey(hmacKey);
        }

        return context;
    }

    /**
     * Return type of the object instantiated by this factory
     */
    public Class<?> getObjectType() {
        // Resolves the type by loading ProviderContext by its own name; a failure is audit-logged
        // and turned into a FatalBeanException.
        Class<?> clazz = null;

        try {
            clazz = Class.forName(ProviderContext.class.getName());
        } catch (ClassNotFoundException e) {
            auditLog.logSystemEvent(SystemActionKey.JMS_INIT, Result.FAIL,
                    ReasonKey.JMS_UNABLE_TO_ACCESS_BEAN_INSTANCE);
            throw new FatalBeanException(e.getMessage(), e.getCause());
        }

        return clazz;
    }

    /**
     * Returning false makes Spring call getObject for each request, so every caller gets a
     * separate ProviderContext.
     */
    public boolean isSingleton() {
        return false;
    }

    public void setKeyManager(KeyManager keyManager) {

        this.keyManager = keyManager;
    }

    public void setMessagingConfig(MessagingConfig messagingConfig) {
        this.messagingConfig = messagingConfig;
    }

    /**
     * Reads three config values; only the connection factory name is mandatory, and a missing one
     * stops startup with a SystemException.
     */
    private void initJMSProvider() {
        String jmsCtxFactory = messagingConfig.getJmsJndiContextFactory();
        String jmsProviderURL = messagingConfig.getJmsProviderURL();
        String jmsConnFactoryName = messagingConfig.getJmsTopicConnFactoryName();

        if (jmsConnFactoryName == null) {
            auditLog.logSystemEvent(SystemActionKey.JMS_INIT, Result.FAIL,
                    ReasonKey.CONFIG_VALUE_NOT_DEFINED, jmsConnFactoryName);
            throw new SystemException("messaging config, "
                    + jmsConnFactoryName + " topicConnFactory not defined");
        }

        // Holds principal and credential only when JMS credentials are required, and the context
        // factory and provider URL only when they are set.
        Hashtable env = new Hashtable();

        if (messagingConfig.isJmsCredentialsReqd()) {
            env.put(Context.SECURITY_PRINCIPAL, messagingConfig.getJmsContextPrincipal());
            env.put(Context.SECURITY_CREDENTIALS, messagingConfig.getJmsContextCredential());
        }

        if (jmsCtxFactory != null) {
            env.put(Context.INITIAL_CONTEXT_FACTORY, jmsCtxFactory);
        }

        if (jmsProviderURL != null) {
            env.put(Context.PROVIDER_URL, jmsProviderURL);
        }

        try {
            // With nothing configured, the no-argument InitialContext uses the default JNDI
            // environment instead of an explicit one.
            if (env.isEmpty()) {
                context = new InitialContext();
            } else {
                context = new InitialContext(env);
            }
        } catch (NamingException e) {
            auditLog.logSystemEvent(SystemActionKey.JMS_INIT, Result.FAIL,
                ReasonKey.JMS_UNABLE_TO_CREATE_INITIAL_CONTEXT);

            throw new SystemException(
                    "initial context create failed: " + e.getMessage(), e);
        }

        try {
            // The looked-up object is cast to ConnectionFactory and kept for every context that
            // getObject builds.
            connFactory = (ConnectionFactory) context.lookup(jmsConnFactoryName);
        } catch (NamingException e) {
            auditLog.logSystemEvent(SystemActionKey.JMS_INIT, Result.FAIL,
                    ReasonKey.JMS_JNDI_LOOKUP_FAILED, e);

            throw new SystemException("jndi lookup failed: "
                    + jmsConnFactoryName, e);
        }
    }

    /**
     * Looks up each configured topic name in JNDI, in list order, and appends it to destList
     * wrapped with the config's signature flag.
     */
    private void addToDestList() {
        javax.jms.Destination jmsDest = null;
        String jmsDestName = null;
        Destination destination = null;

        try {
            Iterator itr = messagingConfig.getTopicNamesList().iterator();
            while (itr.hasNext()) {
                jmsDestName = (String) itr.next();
                jmsDest = (javax.jms.Destination) context.lookup(jmsDestName);

                // Only an exact match of DESTINATION_NAME gets the extra true argument, which init
                // later reads through isDestinationRequired.
                if (jmsDestName.equals(DESTINATION_NAME)) {
                    destination = new DestinationImpl(jmsDest, messagingConfig.isSignatureReqd(), true);
                    destList.add(destination);
                } else {
                    destination = new DestinationImpl(jmsDest, messagingConfig.isSignatureReqd());
                    destList.add(destination);
                }
            }
        } catch (NullPointerException e) {
            // Reached, for example, when getTopicNamesList returns null; it is reported as a
            // missing config value for the section.
            auditLog.logSystemEvent(SystemActionKey.JMS_INIT, Result.FAIL,
                    ReasonKey.CONFIG_VALUE_NOT_DEFINED, messagingConfig.getSectionTag());
            throw new FatalBeanException("no topic config value defined"
                    + "s: " + messagingConfig.getSectionTag() + " " + e.getMessage(), e);
        } catch (NamingException e) {
            auditLog.logSystemEvent(SystemActionKey.JMS_INIT, Result.FAIL,
                    ReasonKey.JMS_JNDI_LOOKUP_FAILED, e);
            throw new FatalBeanException("jndi lookup failed: " + jmsDestName
                    + " " + e.getMessage(), e);
        } catch (JMSException e) {
            // Only the DestinationImpl constructors inside the try can throw JMSException, since
            // the JNDI lookup does not.
            auditLog.logSystemEvent(SystemActionKey.JMS_INIT, Result.FAIL,
                    ReasonKey.JMS_OPERATION_FAILED, e);
            throw new FatalBeanException("jms error: " + e.getMessage(), e);
        }

    }

    /**
     * Fetches the message signing key from the key manager; run as the system subject.
     */
    private class GetKey implements PrivilegedExceptionAction<Object> {

        /**
         * GetKey is an inner class, so run reads the enclosing factory's keyManager when it runs,
         * not when it is created.
         */
        private String keyName;

        public GetKey(String keyName) {
            this.keyName = keyName;
        }

        /**
         * Fetches the named key with HMACKey as the requested type and converts it with
         * KeyUtils.cast2CryptoKey; any exception propagates through doAs and out of init.
         */
        public Object run() throws Exception {
            return KeyUtils.cast2CryptoKey(KeyManagerUtils.getKey(keyName, null, keyManager, HMACKey.class.getName()));
        }

    }

}
