/*
 * Exposes a WebLogic server's SSL configuration. Identity and trust keystore details come from
 * WebLogic's keystore configuration helper, and resetSSLState restarts the server's SSL channels.
 * Enabling or disabling SSL sets the Enabled attribute of the named network access point inside a
 * ConfigurationEditor edit session. The editor and channel name must be injected before enableSSL
 * or disableSSL is used.
 */
package com.rsa.ims.container.weblogic;

import com.rsa.ims.container.KeyStoreInformation;
import com.rsa.ims.container.SSLStateManager;

import javax.management.Attribute;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import weblogic.security.utils.KeyStoreConfigurationHelper;
import weblogic.security.utils.KeyStoreInfo;
import weblogic.security.utils.MBeanKeyStoreConfiguration;
import weblogic.t3.srvr.ServerRuntime;

public final class SSLStateManagerImpl implements SSLStateManager {
    private static final String ENABLED_ATTR = "Enabled";
    /**
     * Immutable JMX attribute values shared by every enable or disable call.
     */
    private static final Attribute ENABLED = new Attribute(ENABLED_ATTR, Boolean.TRUE);
    private static final Attribute DISABLED = new Attribute(ENABLED_ATTR, Boolean.FALSE);

    private ConfigurationEditor editor;
    /**
     * Network access point name passed to lookupNetworkAccessPoint.
     */
    private String sslChannelName;

    public void setSslChannelName(String sslChannelName) {
        this.sslChannelName = sslChannelName;
    }

    public void setEditor(ConfigurationEditor editor) {
        this.editor = editor;
    }

    @Override
    public String getConfiguredIdentityAlias() {
        // Each getter builds a fresh helper over MBeanKeyStoreConfiguration rather than caching
        // one.
        return new KeyStoreConfigurationHelper(MBeanKeyStoreConfiguration.getInstance()).getIdentityAlias();
    }

    @Override
    public char[] getConfiguredIdentityPassPhrase() {
        return new KeyStoreConfigurationHelper(MBeanKeyStoreConfiguration.getInstance())
                .getIdentityPrivateKeyPassPhrase();
    }

    @Override
    public KeyStoreInformation getConfiguredIdentityStore() {
        KeyStoreInfo info = new KeyStoreConfigurationHelper(MBeanKeyStoreConfiguration.getInstance())
                .getIdentityKeyStore();
        if (info == null) {
            return null;
        }
        // A null or empty keystore type from WebLogic becomes the "jks" default in
        // KeyStoreInformation.
        return new KeyStoreInformation(info.getFileName(), info.getType(), info.getPassPhrase());
    }

    @Override
    public KeyStoreInformation getConfiguredTrustStore() {
        KeyStoreInfo[] infos = new KeyStoreConfigurationHelper(MBeanKeyStoreConfiguration.getInstance())
                .getTrustKeyStores();
        if (infos == null) {
            return null;
        }
        // Only the first configured trust store is reported.
        return new KeyStoreInformation(infos[0].getFileName(), infos[0].getType(), infos[0].getPassPhrase());
    }

    @Override
    public void resetSSLState() {
        ServerRuntime.theOne().restartSSLChannels();
    }

    @Override
    public void enableSSL() {
        setEnabledState(ENABLED);
    }

    @Override
    public void disableSSL() {
        setEnabledState(DISABLED);
    }

    /**
     * A false result is discarded; toggle errors are rethrown unchecked to the caller.
     */
    private void setEnabledState(Attribute state) {
        // The callback carries the channel name and desired value into the edit session.
        SetEnabledState ss = new SetEnabledState(sslChannelName, state);
        try {
            // A false result means the channel already had the requested state, so the editor
            // undid the empty session instead of activating it.
            if (!editor.doInEditSession(ss)) {
            }
        } catch (ConfigurationEditorException e) {
            throw new IllegalStateException("Failed to set SSL state", e);
        }
    }

    /**
     * Sets one network access point's Enabled attribute, returning true only when the value
     * actually changes, so an unchanged state leads to no save or activation.
     */
    private static final class SetEnabledState implements EditorCallback {
        private final Attribute state;
        private final String channelName;

        public SetEnabledState(String channelName, Attribute state) {
            this.channelName = channelName;
            this.state = state;
        }

        @Override
        public boolean edit(MBeanServerConnection connection, ObjectName editSession, ObjectName server)
                throws ConfigurationEditorException {
            try {
                // The server name comes from the edit session, so this change lands in the pending
                // configuration rather than the live one.
                ObjectName na = (ObjectName) connection.invoke(server, "lookupNetworkAccessPoint",
                        new Object[]{channelName}, new String[]{String.class.getName()});
                Boolean attribute = (Boolean) connection.getAttribute(na, ENABLED_ATTR);
                // Boolean.equals with a null attribute is false, so an unset attribute is still
                // written.
                if (state.getValue().equals(attribute)) {
                    // already in the requested state
                    return false;
                }
                connection.setAttribute(na, state);
                return true;
            } catch (Exception e) {
                // Wrapping as ConfigurationEditorException lets doInEditSession rethrow it
                // unchanged after stopping the session.
                throw new ConfigurationEditorException("Failed to set SSL state", e);
            }
        }
    }
}
