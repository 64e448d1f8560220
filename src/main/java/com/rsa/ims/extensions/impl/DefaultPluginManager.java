package com.rsa.ims.extensions.impl;

import com.rsa.ims.common.timer.TimerEventListener;
import com.rsa.ims.common.timer.TimerInfo;
import com.rsa.ims.common.timer.TimerService;
import com.rsa.ims.common.timer.TimerServiceException;
import com.rsa.ims.extensions.PluginChangeEvent;
import com.rsa.ims.extensions.PluginManager;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.logging.trace.TraceLog;

import groovy.lang.GroovyClassLoader;

import java.io.File;
import java.io.FilenameFilter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.digester.Digester;
import org.codehaus.classworlds.ClassRealm;
import org.codehaus.classworlds.ClassWorld;
import org.codehaus.classworlds.NoSuchRealmException;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.ApplicationEventPublisherAware;

/**
 * Provides a component for loading JAR files as plug-in extensions, discovers
 * instances of the extension classes and returns lists of extension classes
 * against named extension points.
 *
 * The plugin manager scans a directory on the file system for plugin jars and
 * plugin directories.
 *
 * Plugins contain a plugin.xml descriptor, which describes the classes
 * to be published within the plugin.
 *
 * Each plugin is allocated its own class realm, named after the plugin file, whose
 * parent is the current thread's context classloader.
 *
 * The digester is used to parse plugin.xml and describe the system's view on
 * the plugin's classes.
 *
 * Extension point instances are created lazily by the plugin manager and cached
 * against the name of the extension point.
 *
 * A PluginChangeEvent is published when plugins are loaded or updated,
 * allowing dependent systems to refresh cached extension implementations.
 */

public class DefaultPluginManager implements PluginManager, ApplicationEventPublisherAware, TimerEventListener {

    /**
     * Accepts any directory, whatever its name, so a directory can be a plugin as well as a jar
     * file.
     */
    private static final FilenameFilter FILE_FILTER = new FilenameFilter() {
        // The .jar match is case-sensitive, so a file named X.JAR is skipped.
        public boolean accept(File dir, String name) {
            return name.endsWith(".jar") || new File(dir, name).isDirectory();
        }
    };

    private boolean audit;
    private TraceLog log = TraceLog.getTraceLogger(DefaultPluginManager.class);
    private AuditLog systemLog = AuditLogFactory.getLog(DefaultPluginManager.class);

    /**
     * Realms are keyed by bare file name, which is unique only because all plugins come from the
     * one plugin directory.
     */
    private ClassWorld classWorld = new ClassWorld();

    // The spring publisher to publish the plug-in refresh
    private ApplicationEventPublisher publisher;
    /**
     * Zero or less turns off polling; the plugins then load only once, in initialize.
     */
    private long pollingInterval = 0;

    public void setApplicationEventPublisher(ApplicationEventPublisher publisher) {
        this.publisher = publisher;
    }

    private boolean groovyEnabled = true;

    private File pluginDirectory;
    /**
     * Keyed by the File objects from listFiles, which compare by path, so a plugin is matched
     * across refreshes by its path.
     */
    private Map<File, DefaultPluginInfo> plugins = new HashMap<File, DefaultPluginInfo>();

    /**
     * Cache keyed by extension point name; cleared whenever the plugin set changes so stale
     * instances are rebuilt from the new loaders.
     */
    private Map<String, List> extensionPoints = new HashMap<String, List>();

    private TimerService timerService;
    private TimerInfo timer;

    public DefaultPluginManager () {
        super();
    }

    public void setPluginDirectory(File pluginDirectory) {
        this.pluginDirectory = pluginDirectory;
    }

    public void setTimerService (TimerService service) {
        this.timerService = service;
    }

    /**
     * Read only in initialize, so a value set later does not change a timer that is already
     * running.
     */
    public void setPollingInterval (long milliseconds) {
        this.pollingInterval = milliseconds;
    }

    public void setGroovyEnabled (boolean groovyEnabled) {
        this.groovyEnabled = groovyEnabled;
    }

    /**
     * Returns a view backed by the map, not a copy, so it reflects later refreshes.
     */
    public Collection<DefaultPluginInfo> listPluginDescriptors() {
        return plugins.values();
    }

    public void initialize () throws Exception {
        initialize(true);
    }

    /**
     * The first refresh runs before the timer starts, so at least one full load has happened
     * before polling begins.
     */
    public void initialize (boolean audit) throws Exception {
        this.audit = audit;
        // pluginDirectory must be set before this call; with a null directory this line throws
        // before any load.
        log.log (Level.INFO, "Loading plugins from : " + pluginDirectory.getCanonicalPath());
        refresh();

        if (pollingInterval > 0) {
            // The first timer run is one interval after now; the initial load has already happened
            // just above.
            Date startTime = new Date (System.currentTimeMillis() + pollingInterval);
            // timerService must be set whenever the interval is positive. With an interval of
            // 60000, the first timed refresh is scheduled 60 seconds after initialize, and 60000
            // is passed as the period.
            timerService.start();
            timer = timerService.addTimer(this, null, startTime, pollingInterval);
        }
    }

    /**
     * Any timer service error is ignored; the timer reference is cleared either way, so a second
     * destroy does nothing.
     */
    public void destroy () {
        if (timer != null) {
            try {
                timerService.removeTimer(timer);
                // If removeTimer throws, stop is never called.
                timerService.stop();
            } catch (TimerServiceException e) {
                // do nothing
            }
            timer = null;
        }
    }

    public void onTimer (TimerInfo timer) {
        try {
            // Errors are logged rather than thrown, so a failed refresh leaves the loaded plugins
            // as they were.
            refresh();
        } catch (Exception e) {
            log.log (Level.WARN, "Unable to refresh plugins", e);
        }
    }

    /**
     * Only adds or replaces plugins. A file removed from the directory stays in the plugins map
     * and its realm stays in the class world.
     */
    public void refresh() throws Exception {

        Digester digester = null;
        boolean isDirty = false;

        // Retrieve a list of JAR files and directories in the base directory.
        File[] files = pluginDirectory.listFiles(FILE_FILTER);

        // Check the directory actually exists
        if (files == null) {
            // A missing or unreadable directory is not an error; the current plugins stay as they
            // are.
            return;
        }

        // Listing the directory happens outside the lock; the plugin map and cache are only
        // changed while holding it, the same lock getExtensionPoint uses.
        synchronized (this) {

            // listFiles gives no fixed order, so the order in which plugins load, and in which
            // their log and audit entries appear, can differ between runs.
            for (int idx=0; idx<files.length; idx++) {

                // Has the plugin already been deployed?
                if (plugins.containsKey(files[idx])) {

                    // Check the last modified date, unless it has changed do nothing
                    if (plugins.get(files[idx]).getLastModified() == files[idx].lastModified()) {
                        // An unchanged timestamp means the plugin is skipped and keeps its cached
                        // loader and instances.
                        continue;
                    }

                    if (log.isEnabled(Level.INFO))
                        log.log (Level.INFO, "Updating unmodified plugin " + files[idx]);

                    // Remove the plugin, assume it has just changed
                    classWorld.disposeRealm(files[idx].getName());
                } else {
                    // A file seen before without a loaded descriptor may still hold a realm
                    try {
                        classWorld.disposeRealm(files[idx].getName());
                    } catch (NoSuchRealmException e) {
                        // no realm yet
                    }
                }

                // A classloader will be needed for the jar
                ClassRealm classRealm = classWorld.newRealm(files[idx].getName(), Thread.currentThread().getContextClassLoader());

                // A jar or directory without plugin.xml still keeps its realm in the class world,
                // although it is never put in the plugins map.
                classRealm.addConstituent(files[idx].toURL());

                URL descriptor = classRealm.getResource("plugin.xml");
                if (descriptor != null) {

                    // Built lazily so a refresh that finds nothing new never creates a parser.
                    if ( digester == null ) {
                        digester = initDigester();
                    }

                    // Parse the plugin descriptor into a descriptor object
                    DefaultPluginInfo pluginInfo;
                    try {
                        // When parsing fails, the map keeps its old entry or none, so the
                        // timestamps still differ and each later refresh tries this file again.
                        pluginInfo = (DefaultPluginInfo) digester.parse(descriptor.openStream());
                    } catch (Exception e) {
                        log.log (Level.WARN, "Unable to parse plugin descriptor " + files[idx], e);
                        continue;
                    }
                    log.log( Level.INFO, "Loading plugin : " + pluginInfo );
                    // audit stays false until initialize sets it, so a refresh run before
                    // initialize writes no audit events.
                    if (audit)
                        systemLog.logSystemEvent(SystemActionKey.PLUGIN_LOADED, new String[]{pluginInfo.getName(), files[idx].getAbsolutePath()});

                    // Add the classloader for the plugin
                    ClassLoader classLoader = classRealm.getClassLoader();

                    // The Groovy loader wraps the realm loader and adds the plugin file to its
                    // classpath, so Groovy sources there can also be loaded.
                    if (groovyEnabled) {
                        GroovyClassLoader groovyClassLoader = new GroovyClassLoader(classLoader);
                        // The canonical path resolves links and relative parts, so Groovy sees the
                        // same file whatever form the configured directory path took.
                        groovyClassLoader.addClasspath(files[idx].getCanonicalPath());
                        classLoader = groovyClassLoader;
                    }

                    pluginInfo.setLoader(classLoader);
                    pluginInfo.setLastModified(files[idx].lastModified());
                    // Replaces any earlier entry for the same file, dropping its loader and
                    // extension definitions.
                    plugins.put(files[idx], pluginInfo);
                    isDirty = true;
                }
            }

            // Flushed only when something was loaded, so consumers are not told of a change that
            // never happened.
            if (isDirty) {
                // Flush all cached extension points
                extensionPoints.clear();
                // The publisher is optional; without one the cache is still cleared, but no event
                // is sent.
                if (publisher != null)
                    publisher.publishEvent(new PluginChangeEvent(this));
            }
        }
    }

    /**
     * Maps plugin.xml onto DefaultPluginInfo: the root creates the object, its attributes set
     * properties, and each extension-point passes its name and class text to addExtensionPoint.
     */
    protected Digester initDigester() {
        Digester digester = new Digester();
        // No DTD or schema check; descriptors are read only through the rules below, and elements
        // without a rule are ignored.
        digester.setValidating(false);
        // Do not resolve external entities in plugin descriptors
        try {
            // A parser that rejects these features only logs a warning; parsing still goes on.
            digester.setFeature("http://xml.org/sax/features/external-general-entities", false);
            digester.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception e) {
            log.log (Level.WARN, "Unable to disable external entities for plugin descriptors", e);
        }
        // Each parse returns the object created for the root plugin element.
        digester.addObjectCreate("plugin", DefaultPluginInfo.class);
        digester.addSetProperties("plugin");
        digester.addCallMethod("plugin/name", "setName", 0);
        digester.addCallMethod("plugin/description", "setDescription", 0);
        // Called when each extension-point element ends, with the name text as the first argument
        // and the class text as the second.
        digester.addCallMethod("plugin/extension-point", "addExtensionPoint", 2);
        digester.addCallParam("plugin/extension-point/name", 0);
        digester.addCallParam("plugin/extension-point/class", 1);

        return digester;
    }

    /**
     * The returned list is the cached one itself, shared by all callers until the next change
     * clears the cache.
     */
    public List getExtensionPoint (String name) {

        List extensions = null;

        // Instances are created while this lock is held, so refresh and every other lookup wait
        // until all extensions for this name are built.
        synchronized (this) {

            // Attempt to find a cached extension point
            if ((extensions = extensionPoints.get(name)) == null) {

                // A new extension point was requested
                extensions = new ArrayList();
                // Cached before it is filled, so a name that no plugin offers still caches an
                // empty list until the next change.
                extensionPoints.put(name, extensions);

                // Store any available instances
                for (DefaultPluginInfo info : plugins.values()) {
                    for (DefaultPluginInfo.ExtensionPoint extensionPoint : info.getExtensionPoints()) {
                        // name must not be null once any loaded plugin declares an extension
                        // point.
                        if (name.equals(extensionPoint.getName())) {
                            // A failing extension is logged and left out; the others for the same
                            // name are still returned.
                            try {
                                extensions.add(extensionPoint.getInstance());
                                if (audit)
                                    systemLog.logSystemEvent(SystemActionKey.EXTENSION_LOADED, new String[]{info.getName(), name});
                            } catch (Exception e) {
                                log.log (Level.WARN, "Unable to load plugin " + info.getName() + "/" + extensionPoint.getName(), e);
                                if ( audit )
                                    systemLog.logSystemEvent(SystemActionKey.EXTENSION_LOADED, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, e, info.getName(), name);
                            }
                        }
                    }
                }
            }
        }
        return extensions;
    }
}
