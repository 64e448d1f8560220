/*
 * Exports one table row per feature across all licenses of the home instance, rebuilt on each
 * refresh. init() needs both setters called first, resolves the home instance ID, fills the table
 * at once and then sets the refresh interval. Each refresh flattens every license's features into
 * one list in order, adding a row per feature, so a row's index equals its list position and the
 * getters read the feature there.
 */
package com.rsa.ims.instrumentation.agent;

import com.ireasoning.protocol.snmp.SnmpOID;
import com.ireasoning.protocol.snmp.SnmpPdu;
import com.ireasoning.protocol.snmp.SnmpTableEntry;
import com.rsa.common.GUID;
import com.rsa.ims.instrumentation.ImsOidTree;
import com.rsa.ims.license.Feature;
import com.rsa.ims.license.License;
import com.rsa.ims.license.dal.LicenseAccess;
import com.rsa.ims.registry.RegistrationService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class FeatureTable extends Table implements FeatureTableMBean
{

    private RegistrationService registrationService;
    private GUID                instanceId;
    private LicenseAccess       licenseAccess;
    /**
     * Replaced with a new list on each refresh; the getters read it by row index.
     */
    private List<Feature>          features;

    /**
     * Constructor
     * 
     * @param tree
     */
    public FeatureTable(ImsOidTree tree, int interval)
    {
        super(tree.getRootNode(), ImsOidTree.FEATURE_TABLE, interval);
    }

    public void setRegistrationService(RegistrationService registrationService)
    {
        this.registrationService = registrationService;
    }

    public void setLicenseAccess(LicenseAccess licenseAccess)
    {
        this.licenseAccess = licenseAccess;
    }

    public void init()
    {
        instanceId = registrationService.getHomeInstanceID();
        update(null, null);
        setUpdateInterval(interval);
    }

    @Override
    public void update(SnmpPdu pdu, SnmpOID oid)
    {
        super.update();

        //Delete all current entries
        deleteAllRows();
        // Restarting at 0 keeps row indexes aligned with positions in the new features list.
        nextIndex = 0;

        features = new ArrayList<Feature>();

        @SuppressWarnings("unchecked")
        List<License> licenses = licenseAccess.getLicenses(instanceId, null);

        // Collect the features of each license
        for (int i = 0; i < licenses.size(); i++)
        {
            Collection<Feature> list = ((License) licenses.get(i)).getFeatures();

            // A license with a null feature collection adds no rows; with two licenses holding 2
            // and 3 features, rows 0 and 1 come from the first and rows 2 to 4 from the second.
            if (list != null)
            {
                Iterator<Feature> li = list.iterator();

                while (li.hasNext())
                {
                    Feature feature = li.next();
                    // make a list of all features
                    features.add(feature);
                    addRow(newEntryInstance());
                }
            }
        }

    }

    public String getFeatureId(SnmpTableEntry entry)
    {
        return getFeature(entry).getId();
    }

    public String getFeatureLicenseId(SnmpTableEntry entry)
    {
        return getFeature(entry).getLicenseId();
    }    
    
    public String getFeatureName(SnmpTableEntry entry)
    {
        return getFeature(entry).getName();
    }

    public String getFeatureVersion(SnmpTableEntry entry)
    {
        return getFeature(entry).getVersion();
    }

    private Feature getFeature(SnmpTableEntry entry)
    {
        return features.get(((DummySnmpTableEntry) entry).getIndex());
    }
}
