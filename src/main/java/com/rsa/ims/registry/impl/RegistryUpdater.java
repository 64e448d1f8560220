/*
 * Once the container reports it is running, reads a patch description file from the properties
 * directory, stores its product patch number for this node, and reconciles each home-instance
 * component's registered patches with the versions the file lists. onApplicationEvent runs
 * updatePatchLevel in the system security context. updatePatchLevel calls readComponentsFromXML,
 * which also fills the productPatch field, then writes that field for the node and calls
 * syncRegistry. The registration service and data source setters need to be called before the
 * event arrives. Any failure is audited and not rethrown.
 */
package com.rsa.ims.registry.impl;

import com.rsa.ims.common.HomeInstanceID;
import com.rsa.ims.components.spring.IMSContainerRunningEvent;
import com.rsa.ims.components.spring.IMSEvent;
import com.rsa.ims.components.spring.IMSEventRegister;
import com.rsa.ims.components.spring.IMSStartStopListener;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.registry.RegistrationService;
import com.rsa.ims.registry.dal.sql.InstanceAccessSQL;
import com.rsa.ims.registry.data.Component;
import com.rsa.security.SecurityContext;

import java.io.File;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * This class will update the registered ims components patch during IMSContainerRunningEvent.
 */
public class RegistryUpdater implements IMSStartStopListener {

    private static final AuditLog AUDIT_LOG = AuditLogFactory.getLog(RegistryUpdater.class);

    private RegistrationService registry;
    private DataSource ds;
    /**
     * Holds the root PatchNum attribute from the last parse; readComponentsFromXML sets it and
     * updatePatchLevel reads it right after.
     */
    private String productPatch;

    /**
     * @param registrationService
     *            the registrationService to set
     */
    public void setRegistrationService(RegistrationService registrationService) {
        registry = registrationService;
    }

    /**
     * @param ds
     *            the ds to set
     */
    public void setDataSource(DataSource ds) {
        this.ds = ds;
    }

    /**
     * Register to an event
     *
     * @param eventRegister
     *            event register
     */
    public void setEventRegister(IMSEventRegister eventRegister) {

        // Subscribes only to IMSContainerRunningEvent, so onApplicationEvent is driven by that
        // event type.
        eventRegister.registerForEvent(this, IMSContainerRunningEvent.class, null);
    }

    /**
     * update all the registered components patch level according to the info
     * in the XML.
     */
    void updatePatchLevel() throws Exception {
        // If the property is unset, getProperty returns null and the path becomes
        // "null/.patch.xml".
        String fileName = System.getProperty("properties.directory") + "/.patch.xml";
        File xmlFile = new File(fileName);
        // A missing file is treated as a warning: the path is audited and neither the node nor the
        // registry is changed.
        if (!xmlFile.exists()) {
        	AUDIT_LOG.logSystemEvent(SystemActionKey.REGISTRY_PATCH_ADD,
                Result.WARN, ReasonKey.NOT_FOUND, new String[] { fileName });
            return;
        }

        // Parsing comes first because it also sets productPatch, which the node update below
        // writes.
        Map<String, List<String>> updatedComponents = readComponentsFromXML(xmlFile);
        // write the patch number of this node
        InstanceAccessSQL instAccess = new InstanceAccessSQL();
        instAccess.setDataSource(ds);
        instAccess.updateNodeProductPatch(registry.getNodeID(), productPatch);

        // Runs after the node patch write, so if that write throws, no component patches change.
        syncRegistry(updatedComponents);
    }

    /**
     * Reads the components list from the XML file
     *
     * @param xmlFile
     *            .patch.xml file
     * @return Map<String, List<String>> : contains list of component, patch id
     *         & version for each component
     */
    @SuppressWarnings("unchecked")
    
    Map<String, List<String>> readComponentsFromXML(File xmlFile) throws Exception {

        // Keyed by upper-cased component code; each list keeps every NAME in file order,
        // duplicates included.
        Map<String, List<String>> updatedComponents = new HashMap<String, List<String>>();

        Document doc = null;
        Element root = null;

        // The false argument turns off validation; parse errors propagate to the caller and abort
        // the update.
        SAXBuilder builder = new SAXBuilder(false);
        doc = builder.build(xmlFile);
        root = doc.getRootElement();

        // If the root has no PatchNum attribute, getAttributeValue returns null and this
        // constructor throws a NullPointerException.
        productPatch = new String(root.getAttributeValue("PatchNum"));

        List<Element> patchList = root.getChildren("Component");
        for (Element componentElement : patchList) {
            String patchVersion = componentElement.getAttributeValue("NAME");

            // The component code is the text before the first hyphen, upper-cased, while the whole
            // NAME is kept as the version: "abc-1.2" gives key "ABC" holding "abc-1.2". A NAME
            // with no hyphen gives index -1 and substring throws.
            int index = patchVersion.indexOf('-');
            String componentCode = patchVersion.substring(0, index).toUpperCase();

            // The first name seen for a code creates its list, so later names for that code append
            // to it.
            if (!updatedComponents.containsKey(componentCode)) {
                updatedComponents.put(componentCode, new ArrayList<String>());
            }

            updatedComponents.get(componentCode).add(patchVersion);

        }
        return updatedComponents;
    }

    /**
     * Synchronize the IMS component registry with the parsed data
     *
     * @param updatedComponents
     *            map of component codes and their patch versions
     * @exception Exception
     *                in case of error
     */
    void syncRegistry(Map<String, List<String>> updatedComponents) throws Exception {

        // get all the components registered on the home instance
        Component[] components = registry.searchComponents(HomeInstanceID.get(), null, null,
            null);

        // Components whose code is not a key in the map keep their patches untouched; the lookup
        // is case sensitive against the upper-cased keys.
        for (final Component component : components) {
            final String componentCode = component.getCode();
            if (updatedComponents.containsKey(componentCode)) {

                Map<String, Date> patches = component.getPatches();
                // A null patch map is treated as empty, so every listed version gets added.
                if (patches == null)
                    patches = new HashMap<String, Date>();

                List<String> updatedPatchVersions = updatedComponents.get(componentCode);

                // Two set differences: listed versions not yet registered are added, and
                // registered versions not listed are removed. With registered {A-1, A-2} and
                // listed [A-2, A-3], A-3 is added and A-1 removed. Duplicate listed versions
                // collapse in the set.
                Set<String> versionsToAdd = new HashSet<String>(updatedPatchVersions);
                versionsToAdd.removeAll(patches.keySet());

                Set<String> versionsToRemove = new HashSet<String>(patches.keySet());
                versionsToRemove.removeAll(updatedPatchVersions);

                for (final String version : versionsToAdd) {
                    PrivilegedExceptionAction<Object> p =
                        new PrivilegedExceptionAction<Object>() {
                            public Object run() throws Exception {
                                registry.addPatch(component.getInstanceGuid(), componentCode,
                                    version);
                                return null;
                            }
                        };

                    // Each add runs on its own as system; an exception stops the loop and
                    // propagates, and additions made before it stay in place.
                    SecurityContext.doAsSystem(p);
                }

                // Removals start only after every addition for this component has succeeded.
                for (final String version : versionsToRemove) {
                    PrivilegedExceptionAction<Object> p =
                        new PrivilegedExceptionAction<Object>() {
                            public Object run() throws Exception {
                                registry.removePatch(component.getInstanceGuid(), componentCode,
                                    version);
                                return null;
                            }
                        };

                    SecurityContext.doAsSystem(p);
                }

            }
        }
    }

    /**
     * Handle events sent by the IMSContainer
     *
     * @param event
     *            the event to handle.
     */
    public void onApplicationEvent(IMSEvent event) {
        try {
            // The whole update runs in the system security context, with syncRegistry's own
            // doAsSystem calls nested inside it.
            SecurityContext.doAsSystem(new PrivilegedExceptionAction<Object>() {
                public Object run() throws Exception {
                    updatePatchLevel();
                    return null;
                }
            });
        } catch (Exception e) {
        	// Any exception, including XML parse and database errors, is audited as a failed
        	// registry initialization and not rethrown.
        	AUDIT_LOG.logSystemEvent(SystemActionKey.REGISTRY_INITIALIZATION,
                Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e, new String[0]);
        }
    }
}
