/*
 * Once per application start, reads a patch description XML file from the properties directory and
 * makes the registry match it. readComponentsFromXML stores the file's product patch number in a
 * field and groups patch names by component code. updatePatchLevel writes that number for this
 * node through InstanceAccessSQL, then calls syncRegistry, which replaces the registered patches
 * of each listed component. onApplicationEvent guards the run with startupDone and resets the flag
 * when the application is destroyed.
 */
package com.rsa.ims.patchutils;

import com.rsa.ims.common.HomeInstanceID;
import com.rsa.ims.components.spring.IMSApplicationDestroyedEvent;
import com.rsa.ims.components.spring.IMSApplicationInitializedEvent;
import com.rsa.ims.connectionpool.manager.ConnectionManager;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.registry.RegistrationService;
import com.rsa.ims.registry.dal.sql.InstanceAccessSQL;
import com.rsa.ims.registry.data.Component;
import com.rsa.security.SecurityContext;

import java.io.File;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

public class RegistryUpdater implements ApplicationListener {

	private static AuditLog systemLog = AuditLogFactory.getLog(RegistryUpdater.class);
	private static TraceLog logger = TraceLog.getTraceLogger(RegistryUpdater.class);
	private RegistrationService registry;
	private ConnectionManager cm;
	private boolean startupDone = false;
	private String productPatch;

    public void setRegistrationService(RegistrationService registry) {
        this.registry = registry;
    }

    public void setConnectionManager(ConnectionManager cm) {
		this.cm = cm;
	}

	void updatePatchLevel()	throws Exception {
		String path = System.getProperty("properties.directory") + "/"+".patch.xml";
		File patchDetailsFile = new File(path);
		if (!patchDetailsFile.exists()) {
			// A missing file is only a warning; the method returns normally, so startupDone still
			// becomes true.
			systemLog.logSystemEvent(SystemActionKey.REGISTRY_PATCH_ADD,
					Result.WARN, ReasonKey.NOT_FOUND, path);
			return;
		}
		// Must run before updateNodeProductPatch, because it sets productPatch.
		Map<String, List<String>> patches = readComponentsFromXML(patchDetailsFile);
		InstanceAccessSQL genSQL = new InstanceAccessSQL();
		genSQL.setDataSource(cm.getDataSource("rsapool"));
		genSQL.updateNodeProductPatch(registry.getNodeID(), productPatch);
		syncRegistry(patches);
	}

	@SuppressWarnings("unchecked")
	Map<String, List<String>> readComponentsFromXML(File patchDetailsFile)
			throws Exception {
		Map<String, List<String>> patches = new HashMap<String, List<String>>();
		String s = null;
		String co = null;
		SAXBuilder saxb = new SAXBuilder(false);
		// do not resolve external entities or DTDs
		saxb.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		saxb.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document doc = saxb.build(patchDetailsFile);
		Element root1 = doc.getRootElement();
		// A missing PatchNum attribute makes this throw NullPointerException, which ends the whole
		// update.
		productPatch = new String(root1.getAttributeValue("PatchNum"));
		List<Element> curl = root1.getChildren("Component");
		for (Element url : curl) {
			s = url.getAttributeValue("DISPLAY");
			if (s == null || s.equals("")) {
				s = url.getAttributeValue("NAME");
			}
			// The component code is the text before the first hyphen, upper-cased, so the name
			// "auth-fix-2" is filed under "AUTH". A name without a hyphen makes substring throw,
			// and an element with neither attribute throws NullPointerException.
			co = s.substring(0, s.indexOf('-')).toUpperCase();
			if (!patches.containsKey(co)) {
				patches.put(co, new ArrayList<String>());
			}
			// Duplicate names stay in the list; syncRegistry collapses them through a set.
			patches.get(co).add(s);
		}
		return patches;
	}

	// replaces the registered patches of each component with those listed in the patch file
	void syncRegistry(Map<String, List<String>> p) throws Exception {
		// Only components of the home instance are considered, and components the file does not
		// mention keep their patches.
		Component[] comps = registry.searchComponents(HomeInstanceID.get(), null, null, null);
		for (final Component c : comps) {
			final String code = c.getCode();
			if (p.containsKey(code)) {
				Map pat = c.getPatches();
				if (pat == null) {
					pat = new HashMap<String, String>();
				}
				List<String> a = p.get(code);
				Set<String> versions = new HashSet<String>(a);
				// Every registered patch is removed first, iterating over a copy of the keys so
				// the loop does not depend on the map staying unchanged.
				for (final String ver : new HashSet<String>(pat.keySet())) {
					// Because run cannot throw checked exceptions, the action returns the
					// exception instead, and it is rethrown after SecurityContext.doAs runs the
					// action with the system subject.
					PrivilegedAction action = new PrivilegedAction() {
						public Object run() {
							try {
								registry.removePatch(c.getInstanceGuid(),code,ver);
							} catch (Exception e) {
								return e;
							}
							return null;
						}
					};
					Object o = SecurityContext.doAs(SecurityContext
							.getSystemSubject(), action);
					// The first failure stops the sync; removals or additions already made are not
					// undone here.
					if (o != null) {
						throw new Exception((Exception) o);

					}
				}
				for (final String version : versions) {					
					PrivilegedAction action = new PrivilegedAction() {
						public Object run() {
							try {
								registry.addPatch(c.getInstanceGuid(),code,version);
							} catch (Exception e) {
								return e;
							}
							return null;
						}
					};
					Object o = SecurityContext.doAs(SecurityContext
							.getSystemSubject(), action);
					if (o != null) {
						throw new Exception((Exception) o);

					}
				}
			}
		}

	}

	public void onApplicationEvent(ApplicationEvent event) {
		if (event instanceof IMSApplicationInitializedEvent) {
			// update the patch level once per startup
			try {
				// startupDone is set only after a successful update, so a failed run is retried on
				// the next initialized event.
				if (!startupDone) {
					updatePatchLevel();
					startupDone = true;
				}
			} catch (Exception e) {
				systemLog.logSystemEvent(
						SystemActionKey.REGISTRY_INITIALIZATION, Result.FAIL,
						ReasonKey.UNEXPECTED_EXCEPTION, e);
			}
		} else if (event instanceof IMSApplicationDestroyedEvent) {
			// Clearing the flag lets a later start of the application update the patch level
			// again.
			startupDone = false;
		}
	}

}
