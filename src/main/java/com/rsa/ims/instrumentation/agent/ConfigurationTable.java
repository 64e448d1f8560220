/*
 * Exports the merged configuration of the home instance as a table of name and value rows, rebuilt
 * on every refresh. init() reads the home instance ID from the registration service, fills the
 * table at once, then sets the refresh interval; both services must be set before that. Each
 * refresh clears the rows, loads deployment settings overlaid with instance settings under system
 * privileges, and adds one row per resulting pair, so a row's index is also its position in the
 * configuration array. getConfigValue() masks values that metadata marks sensitive or that are too
 * large.
 */
package com.rsa.ims.instrumentation.agent;

import com.ireasoning.protocol.snmp.SnmpOID;
import com.ireasoning.protocol.snmp.SnmpPdu;
import com.ireasoning.protocol.snmp.SnmpTableEntry;
import com.rsa.common.GUID;
import com.rsa.common.NameValuePair;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.ims.instrumentation.ImsOidTree;
import com.rsa.ims.registry.RegistrationService;
import com.rsa.security.SecurityContext;

import java.security.PrivilegedAction;
import java.util.Map;
import java.util.Set;

public class ConfigurationTable extends Table implements ConfigurationTableMBean
{

    private RegistrationService  registrationService;
    private ConfigurationService configService;
    private GUID                 instanceId;
    private NameValuePair[]      configuration;
    /**
     * Instance metadata with deployment metadata copied in; getConfigValue() reads it to decide
     * masking.
     */
    private Map<String, Object> metadata;

    /**
     * Constructor
     * 
     * @param tree
     */
    public ConfigurationTable(ImsOidTree tree, int updateInterval)
    {
        super(tree.getRootNode(), ImsOidTree.CONFIG_TABLE, updateInterval);
    }

    public void setRegistrationService(RegistrationService registrationService)
    {
        this.registrationService = registrationService;
    }

    public void setConfigurationService(ConfigurationService configService)
    {
        this.configService = configService;
    }

    public void init()
    {
        // Must precede update(), which reads instanceId.getId() for the instance configuration and
        // metadata.
        instanceId = registrationService.getHomeInstanceID();
        update(null, null);
        setUpdateInterval(interval);

    }

    @Override
    public void update(SnmpPdu pdu, SnmpOID oid)
    {
        super.update();

        // Delete all current entries
        deleteAllRows();
        // Restarting at 0 keeps each new row's index equal to its position in the configuration
        // array that getConfig() reads.
        nextIndex = 0;

        SecurityContext.doAsSystem(new PrivilegedAction<Object>() {
            public Object run()
            {
                try
                {
                    Map m = configService.getConfiguration(IMSGUID.DEPLOYMENT_ID.getId());
                    Map configMapInstance = configService.getConfiguration(instanceId.getId());
                    Map metadataMapDeployment = configService.getMetadata(IMSGUID.DEPLOYMENT_ID.getId());
                    metadata = configService.getMetadata(instanceId.getId());

                    for (String s : ((Set<String>) configMapInstance.keySet()))
                    {
                        // Instance values overwrite deployment values with the same key, since
                        // both end up in the deployment map m.
                        m.put(s, configMapInstance.get(s));
                    }
                    for (String s : ((Set<String>) metadataMapDeployment.keySet()))
                    {
                        metadata.put(s, metadataMapDeployment.get(s));
                    }

                    configuration = NameValuePair.fromMap(m);

                    // The null check means a null array adds no rows; otherwise configuration[k]
                    // backs the k-th row.
                    for (int k = 0; configuration != null && k < configuration.length; k++)
                    {
                        addRow(newEntryInstance());
                    }
                }
                catch (Exception illegal)
                {

                }

                return null;
            }
        });
    }

    @Override
    public String getConfigName(SnmpTableEntry entry)
    {

        return getConfig(entry).getName().toString();
    }

    @Override
    public String getConfigValue(SnmpTableEntry entry)
    {
        String attType = (String) getConfig(entry).getName();
        Object value = (getConfig(entry).getValue());

        if (value == null)
        {
            return "";
        }
        // Checks run in order: null gives an empty string, a sensitive flag masks even short
        // values, type 509 gives <...>, and a string over 255 characters gives <...>; a
        // 255-character value is returned whole, a 256-character one is not.
        Boolean sensitive = (Boolean) metadata.get(attType + ".sensitive");
        if (sensitive != null && sensitive)
        {
            return "<sensitive>";
        }

        Integer typeNum = (Integer) metadata.get(attType + ".type");
        if (typeNum != null && typeNum == 509)
        {
            return "<...>";
        }

        String strValue = value.toString();
        if (strValue.length() > 255)
        {
            return "<...>";
        }

        return strValue;
    }

    private NameValuePair getConfig(SnmpTableEntry entry)
    {
        return configuration[((DummySnmpTableEntry) entry).getIndex()];
    }
}
